/*
 * Lists financial institution types, each with a localized label, a stored code, an abbreviation
 * and a number. The getName(String) helper maps a code to its label, and finorgTypeEnumItemList
 * flattens all types into value/label pairs.
 */
package kd.tmc.tda.common.enums;

import kd.tmc.fbp.common.enums.MultiLangEnumBridge;

//金融机构类型
public enum TdaFinOrgTypeEnum {
    /**
     * The codes are not consecutive ("0", "1", "3", "4", "999"), so a code cannot be derived from
     * ordinal().
     */
    BANK(new MultiLangEnumBridge("银行", "TdaFinOrgTypeEnum_0", "tmc-tda-common"), "0", "bank", "FI-014"),
    CLEARINGHOUSE(new MultiLangEnumBridge("结算中心", "TdaFinOrgTypeEnum_1", "tmc-tda-common"), "1", "settle", "FI-015"),
    FINCOMP(new MultiLangEnumBridge("财务公司", "TdaFinOrgTypeEnum_2", "tmc-tda-common"), "3", "fincom", "FI-031"),
    TRDPARTPAY(new MultiLangEnumBridge("第三方账户", "TdaFinOrgTypeEnum_3", "tmc-tda-common"), "4", "trdacct", "FI-019"),
    OTHERACCT(new MultiLangEnumBridge("其他金融机构", "TdaFinOrgTypeEnum_4", "tmc-tda-common"), "999", "othacct", "FI-999");


    private MultiLangEnumBridge name;
    private String value;
    private String abbr;
    private String number;

    private TdaFinOrgTypeEnum(MultiLangEnumBridge name, String value, String abbr, String number) {
        this.name = name;
        this.value = value;
        this.abbr = abbr;
        this.number = number;
    }

    /**
     * Stops at the first constant whose code equals value and returns null for an unknown or null
     * code.
     */
    public static String getName(final String value) {
        String name = null;
        for (final TdaFinOrgTypeEnum finOrgTypeEnum : values()) {
            if (finOrgTypeEnum.getValue().equals(value)) {
                name = finOrgTypeEnum.getName();
                break;
            }
        }
        return name;
    }

    public String getName() {
        return this.name.loadKDString();
    }

    public String getValue() {
        return this.value;
    }

    public String getAbbr() {
        return this.abbr;
    }

    public String getNumber() {
        return this.number;
    }

    /**
     * Builds a flat array of two entries per type, with the code at even indexes and the label at
     * odd ones; five types give ten entries, for example array[0] = "0" and array[1] = the bank
     * label.
     */
    public static String[] finorgTypeEnumItemList() {
        final TdaFinOrgTypeEnum[] entityEnums = values();
        final String[] array = new String[entityEnums.length * 2];
        int i = 0;
        for (final TdaFinOrgTypeEnum aEnum : entityEnums) {
            array[i] = aEnum.getValue();
            array[i + 1] = aEnum.getName();
            i += 2;
        }
        return array;
    }

}
