/*
 * Sorts an investment term string into seven buckets with codes from "1" to "7". An empty term
 * maps to DATELESS and "-1d" maps to null. Any term with a year part is split only at the exact
 * string "1y". A month-only term is bucketed by its month count, and a day part moves it to the
 * next bucket up.
 */
package kd.tmc.tda.common.enums;

import kd.tmc.fbp.common.enums.MultiLangEnumBridge;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * 投资期限
 */
public enum InvestTermEnum {


    /**
     * 1个月以内
     */
    WITHIN_ONE_MONTH(new MultiLangEnumBridge("1个月以内", "InvestTermEnum_0", "tmc-tda-common"), "1"),
    /**
     * 1个月-2个月
     */
    ONE_TWO_MONTH(new MultiLangEnumBridge("1个月-2个月", "InvestTermEnum_1", "tmc-tda-common"), "2"),
    /**
     * 2个月-3个月
     */
    TWO_THREE_MONTH(new MultiLangEnumBridge("2个月-3个月", "InvestTermEnum_2", "tmc-tda-common"), "3"),
    /**
     * 3个月-6个月
     */
    THREE_SIX_MONTH(new MultiLangEnumBridge("3个月-6个月", "InvestTermEnum_3", "tmc-tda-common"), "4"),
    /**
     * 6个月-1年
     */
    SIX_MONTH_ONE_YEAR(new MultiLangEnumBridge("6个月-1年", "InvestTermEnum_4", "tmc-tda-common"), "5"),

    /**
     * 1年以上
     */
    MORE_THEN_ONE_YEAR(new MultiLangEnumBridge("1年以上", "InvestTermEnum_5", "tmc-tda-common"), "6"),

    /**
     * 无固定期限
     */
    DATELESS(new MultiLangEnumBridge("无固定期限", "InvestTermEnum_6", "tmc-tda-common"), "7");
    ;
    private final MultiLangEnumBridge text;
    private final String number;

    InvestTermEnum(MultiLangEnumBridge text, String number) {
        this.text = text;
        this.number = number;
    }

    /**
     * Expects the term as digits followed by a unit letter. A prefix before "m" that is not a
     * number makes Integer.parseInt throw NumberFormatException.
     */
    public static InvestTermEnum getInvestTermEnum(String term) {
        if (EmptyUtil.isEmpty(term)) {
            return DATELESS;
        }

        // "-1d" returns null rather than a bucket, so callers must handle null.
        if ("-1d".equals(term)) {
            return null;
        } else {
            int yearIndex = term.indexOf("y");
            // Only the exact string "1y" lands in SIX_MONTH_ONE_YEAR. "1y15d" and "2y" both give
            // MORE_THEN_ONE_YEAR.
            if (yearIndex > 0) {
                if ("1y".equals(term)) {
                    return SIX_MONTH_ONE_YEAR;
                }else{
                    return MORE_THEN_ONE_YEAR;
                }
            } else {
                int monthIndex = term.indexOf("m");

                // 没有月份，按1个月以内处理
                if (monthIndex <= 0) {
                    return WITHIN_ONE_MONTH;
                } else {
                    int month = Integer.parseInt(term.substring(0, monthIndex));
                    InvestTermEnum termEnum;
                    // 是否包含天信息
                    boolean isContainDay = term.contains("d");

                    // Examples: "1m" gives WITHIN_ONE_MONTH and "1m5d" gives ONE_TWO_MONTH. In the
                    // same way, "3m10d" gives THREE_SIX_MONTH.
                    if (month == 1) {
                        termEnum = WITHIN_ONE_MONTH;
                        if (isContainDay) {
                            termEnum = ONE_TWO_MONTH;
                        }
                    } else if (month == 2) {
                        termEnum = ONE_TWO_MONTH;
                        if (isContainDay) {
                            termEnum = TWO_THREE_MONTH;
                        }
                    } else if (month == 3) {
                        termEnum = TWO_THREE_MONTH;
                        if (isContainDay) {
                            termEnum = THREE_SIX_MONTH;
                        }
                    } else if (month > 3 && month <= 6) {
                        termEnum = THREE_SIX_MONTH;
                        if (month ==6 && isContainDay) {
                            termEnum = SIX_MONTH_ONE_YEAR;
                        }
                    } else {
                        termEnum = SIX_MONTH_ONE_YEAR;
                    }
                    return termEnum;
                }
            }
        }
    }

    /**
     * Loads the label through the bridge on every call.
     */
    public String getText() {
        return text.loadKDString();
    }

    public String getNumber() {
        return this.number;
    }

}
