/*
 * Lists the three bank-dimension display modes (all, domestic, overseas), each pairing a
 * multilingual label with a lowercase key string; callers turn a stored key back into a constant
 * with getEnumByValue and show its text through getName.
 */
package kd.tmc.tda.common.enums;

import kd.tmc.fbp.common.enums.MultiLangEnumBridge;

/**
 * @Description 依据银行维度划分展示方式
 */
public enum AcctDisplayByBankTypeEnum {
    ALL(new MultiLangEnumBridge("全部", "AcctDisplayByBankTypeEnum_0", "tmc-tda-common"), "all"),
    DOMESTIC(new MultiLangEnumBridge("境内", "AcctDisplayByBankTypeEnum_1", "tmc-tda-common"), "domestic"),
    OVERSEAS(new MultiLangEnumBridge( "境外", "AcctDisplayByBankTypeEnum_2", "tmc-tda-common"), "overseas");

    /**
     * The label is resolved through loadKDString on every getName call, so the returned text
     * follows the language in effect at call time.
     */
    private MultiLangEnumBridge name;
    private String value;

    AcctDisplayByBankTypeEnum(MultiLangEnumBridge name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name.loadKDString();
    }

    public String getValue() {
        return value;
    }

    /**
     * Exact, case-sensitive match on the key: "Domestic" or null finds nothing, and the method
     * then returns null rather than a default constant.
     */
    public static AcctDisplayByBankTypeEnum getEnumByValue(String value) {
        AcctDisplayByBankTypeEnum result = null;
        for (AcctDisplayByBankTypeEnum status : AcctDisplayByBankTypeEnum.values()) {
            if (status.getValue().equals(value)) {
                result = status;
                break;
            }
        }
        return result;
    }
}
