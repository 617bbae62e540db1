/*
 * Enumerates twelve kinds of financial institution, from bank and settlement centre through trust,
 * securities and insurance companies to a catch-all. Each is keyed by a numeric string from "0" to
 * "11". Its only derived output is finorgTypeEnumItemList, which flattens the constants into
 * alternating code and localized-label entries.
 */
package kd.tmc.tda.common.enums;

import kd.tmc.fbp.common.enums.MultiLangEnumBridge;

/**
 * 银行类别
 *
 *
 */
public enum CashFinOrgTypeEnum {
    BANK(new MultiLangEnumBridge("银行", "CashFinOrgTypeEnum_0", "tmc-tda-common"), "0"),
    CLEARING_HOUSE(new MultiLangEnumBridge( "结算中心", "CashFinOrgTypeEnum_1", "tmc-tda-common"), "1"),
    OTHER_FIN_ORG(new MultiLangEnumBridge( "其他金融机构", "CashFinOrgTypeEnum_2", "tmc-tda-common"), "2"),
    FIN_COMP(new MultiLangEnumBridge("财务公司", "CashFinOrgTypeEnum_3", "tmc-tda-common"), "3"),
    TRD_PART_PAY(new MultiLangEnumBridge("第三方支付机构", "CashFinOrgTypeEnum_4", "tmc-tda-common"), "4"),
    TRUST_COMPANY(new MultiLangEnumBridge("信托公司", "CashFinOrgTypeEnum_5", "tmc-tda-common"), "5"),
    ASSET_MANAGEMENT(new MultiLangEnumBridge("金融资产管理公司", "CashFinOrgTypeEnum_6", "tmc-tda-common"), "6"),
    FINANCIAL_LEASING(new MultiLangEnumBridge("金融租赁公司", "CashFinOrgTypeEnum_7", "tmc-tda-common"), "7"),
    SECURITIES_COMPANY(new MultiLangEnumBridge("证券公司", "CashFinOrgTypeEnum_8", "tmc-tda-common"), "8"),
    FUND_MANAGEMENT_COMPANY(new MultiLangEnumBridge("基金管理公司", "CashFinOrgTypeEnum_9", "tmc-tda-common"), "9"),
    INSURANCE_COMPANY(new MultiLangEnumBridge("保险公司", "CashFinOrgTypeEnum_10", "tmc-tda-common"), "10"),
    OTHER(new MultiLangEnumBridge( "其他", "CashFinOrgTypeEnum_11", "tmc-tda-common"), "11");


    /**
     * Label bridge whose text is loaded on each getText call rather than kept as a plain string.
     */
    private MultiLangEnumBridge text;
    /**
     * Codes are strings, so "10" and "11" compare as text, and this enum offers no lookup from
     * code to constant.
     */
    private String value;

    CashFinOrgTypeEnum(MultiLangEnumBridge text, String value) {
        this.text = text;
        this.value = value;
    }

    /**
     * text
     **/
    public String getText() {
        return text.loadKDString();
    }

    /**
     * value
     **/
    public String getValue() {
        return value;
    }

    /**
     * Walks values() in declaration order, writing the code and then the text into consecutive
     * slots. With twelve constants the array has 24 entries: index 0 holds "0" and index 23 the
     * loaded text of OTHER. The length is derived from values(), so adding a constant grows the
     * array with no other change.
     */
    public static String[] finorgTypeEnumItemList() {
        CashFinOrgTypeEnum[] entityEnums = CashFinOrgTypeEnum.values();
        String[] array = new String[entityEnums.length * 2];
        int i = 0;
        for (CashFinOrgTypeEnum aEnum : entityEnums) {
            array[i] = aEnum.getValue();
            array[i + 1] = aEnum.getText();
            i += 2;
        }
        return array;
    }

}
