/*
 * Lists four value types for fund concentration, each with a string code from "1" to "4" and a
 * localized label. getEnumByNumber turns a stored code back into its constant.
 */
package kd.tmc.tda.common.enums;

import kd.tmc.fbp.common.enums.MultiLangEnumBridge;

/**
 * 资金集中度取值类型(1-财司归集资金;2-集团归集资金;3-资金头寸总额;4-可归集资金)
 */
public enum FundFocusRateEnum {
    /**
     * 财司归集资金
     */
    FINANCE_COLLECTION("1", new MultiLangEnumBridge("财司归集资金", "FundFocusRateEnum_01", "tmc-tda-common")),
    /**
     * 集团归集资金
     */
    GROUP_COLLECTION("2", new MultiLangEnumBridge("集团归集资金", "FundFocusRateEnum_02", "tmc-tda-common")),

    /**
     * 资金头寸总额
     */
    FUND_CASH("3", new MultiLangEnumBridge("资金头寸总额", "FundFocusRateEnum_03", "tmc-tda-common")),

    /**
     * 可归集资金
     */
    COLLECTION("4", new MultiLangEnumBridge("可归集资金", "FundFocusRateEnum_04", "tmc-tda-common"));


    private final MultiLangEnumBridge text;
    private final String number;

    FundFocusRateEnum(String number, MultiLangEnumBridge text) {
        this.text = text;
        this.number = number;
    }

    /**
     * Scans values() in declaration order and calls equals on each constant's code, so a null
     * argument matches nothing. Returns null when no code matches, for example "5", so callers
     * must check for null.
     */
    public static FundFocusRateEnum getEnumByNumber(String number) {
        FundFocusRateEnum result = null;
        for (FundFocusRateEnum ffEnum : FundFocusRateEnum.values()) {
            if (ffEnum.getNumber().equals(number)) {
                result = ffEnum;
                break;
            }
        }
        return result;
    }


    /**
     * Resolves the localized label on each call.
     */
    public String getText() {
        return text.loadKDString();
    }

    public String getNumber() {
        return this.number;
    }
}
