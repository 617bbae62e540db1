/*
 * Sorts a financing term string, such as "2y3m", into one of six term buckets. Each bucket carries
 * a localized label and a number from 1 to 6 that rises with term length. getTermYearNumber reads
 * the count before the first "y", or before "m" when there is no year part. A count that sits
 * exactly on a bucket's upper edge moves up one bucket when month or day parts follow it.
 */
package kd.tmc.tda.common.enums;

import kd.tmc.fbp.common.enums.MultiLangEnumBridge;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * 融资期限（年）
 */
public enum FinanceTermYearEnum {

    /**
     * 6个月以内
     */
    WITHIN_SIX_MONTH(new MultiLangEnumBridge("6个月以内","FinanceTermYearEnum_0","tmc-tda-common"), 1),
    /**
     * 6个月-1年
     */
    SIX_MONTH_ONE_YEAR(new MultiLangEnumBridge("6个月-1年","FinanceTermYearEnum_5","tmc-tda-common"), 2),
    /**
     * 1年-3年
     */
    ONE_THREE_YEAR(new MultiLangEnumBridge("1年-3年","FinanceTermYearEnum_1","tmc-tda-common"), 3),
    /**
     * 3年-5年
     */
    THREE_FIVE_YEAR(new MultiLangEnumBridge("3年-5年","FinanceTermYearEnum_2","tmc-tda-common"), 4),
    /**
     * 5年-10年
     */
    FIVE_TEN_YEAR(new MultiLangEnumBridge("5年-10年","FinanceTermYearEnum_3","tmc-tda-common"), 5),
    /**
     * 10年以上
     */
    MORE_THEN_TEN_YEAR(new MultiLangEnumBridge("10年以上","FinanceTermYearEnum_4","tmc-tda-common"), 6);


    private MultiLangEnumBridge text;
    private int number;

    FinanceTermYearEnum(MultiLangEnumBridge text, int number) {
        this.text = text;
        this.number = number;
    }

    /**
     * Expects the term as digits followed by a unit letter. A null or empty term returns
     * MORE_THEN_TEN_YEAR. A prefix before "y" or "m" that is not a number makes Integer.parseInt
     * throw NumberFormatException.
     */
    public static FinanceTermYearEnum getTermYearNumber(String term) {
        if (EmptyUtil.isEmpty(term)) {
            return MORE_THEN_TEN_YEAR;
        }
        int indexYear = term.indexOf("y");
        int indexMonth = term.indexOf("m");

        // A result of 0 or less means the term has no usable year part, either because "y" is
        // absent or because the string starts with it.
        if (indexYear <= 0) {
            if (indexMonth > 0) {
                // Examples: "6m" gives 6 with no "d", so WITHIN_SIX_MONTH. "6m10d" and "8m" both
                // give SIX_MONTH_ONE_YEAR.
                int month = Integer.parseInt(term.substring(0, indexMonth));
                if (month <= 5) {
                    return WITHIN_SIX_MONTH;
                } else if(month == 6 && !term.contains("d")){
                    return WITHIN_SIX_MONTH;
                }
                return SIX_MONTH_ONE_YEAR;

            } else {
                // A term with neither a year nor a month prefix, such as "20d", counts as under
                // six months.
                return WITHIN_SIX_MONTH;
            }
        } else {
            FinanceTermYearEnum yearEnum;
            int year = Integer.parseInt(term.substring(0, indexYear));
            // 是否包含月和天信息
            boolean isContainMonthDay = term.contains("m") || term.contains("d");
            // Examples: "0y..." and "1y" give SIX_MONTH_ONE_YEAR, while "1y2m" moves to
            // ONE_THREE_YEAR. The same edge rule applies at 3, 5 and 10: "3y6m" gives
            // THREE_FIVE_YEAR, "10y" gives FIVE_TEN_YEAR and "12y" gives MORE_THEN_TEN_YEAR.
            if (year <= 1) {
                yearEnum = SIX_MONTH_ONE_YEAR;
                if (year == 1 && isContainMonthDay) {
                    yearEnum = ONE_THREE_YEAR;
                }
            } else if (year > 1 && year <= 3) {
                yearEnum = ONE_THREE_YEAR;
                if (year == 3 && isContainMonthDay) {
                    yearEnum = THREE_FIVE_YEAR;
                }
            } else if (year > 3 && year <= 5) {
                yearEnum = THREE_FIVE_YEAR;
                if (year == 5 && isContainMonthDay) {
                    yearEnum = FIVE_TEN_YEAR;
                }

            } else if (year > 5 && year <= 10) {
                yearEnum = FIVE_TEN_YEAR;
                if (year == 10 && isContainMonthDay) {
                    yearEnum = MORE_THEN_TEN_YEAR;
                }
            } else {
                yearEnum = MORE_THEN_TEN_YEAR;
            }
            return yearEnum;
        }
    }


    /**
     * Loads the label through MultiLangEnumBridge on each call, so it follows the current
     * language.
     */
    public String getText() {
        return text.loadKDString();
    }

    public int getNumber() {
        return this.number;
    }
}
