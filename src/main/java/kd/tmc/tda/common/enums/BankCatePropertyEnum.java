/*
 * Enumerates the three bank category property options with codes "1" to "3"; itemList flattens
 * them into one array of alternating code and localized label for callers needing a code-to-label
 * list.
 */
package kd.tmc.tda.common.enums;

import kd.tmc.fbp.common.enums.MultiLangEnumBridge;

/**
 * <p>Title:BankCatePropertyEnum.java</p>
 * <p>Description: 银行类别属性</p>
 */
public enum BankCatePropertyEnum {
    NORMAL(new MultiLangEnumBridge("中资", "BankCatePropertyEnum_0", "tmc-fbp-common"), "1"),
    CLOSING(new MultiLangEnumBridge("外资", "BankCatePropertyEnum_1", "tmc-fbp-common"), "2"),
    FREEZE(new MultiLangEnumBridge("合资", "BankCatePropertyEnum_2", "tmc-fbp-common"), "3");

    private MultiLangEnumBridge text;
    private String value;

    BankCatePropertyEnum(MultiLangEnumBridge text, String value) {
        this.text = text;
        this.value = value;
    }

    public String getText() {
        return text.loadKDString();
    }

    public String getValue() {
        return value;
    }

    /**
     * Fills pairs in declaration order, with slot 2k holding the code and slot 2k+1 the localized
     * text. This gives six entries: "1", the text of NORMAL, "2", and so on.
     */
    public static String[] itemList() {
        BankCatePropertyEnum[] entityEnums = BankCatePropertyEnum.values();
        String[] array = new String[entityEnums.length * 2];
        int i = 0;
        for (BankCatePropertyEnum aEnum : entityEnums) {
            array[i] = aEnum.getValue();
            array[i + 1] = aEnum.getText();
            i += 2;
        }
        return array;
    }
}
