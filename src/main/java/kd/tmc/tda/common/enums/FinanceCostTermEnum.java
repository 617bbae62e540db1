/*
 * Sorts financing term strings written in years, months and days (such as "6m", "1y6m" or "15d")
 * into six cost-term buckets, each tested by a regular expression. matchExp tries the buckets in
 * declaration order and takes the first whose pattern matches the whole string, so the order
 * settles overlaps. isMatch reports whether any real bucket matched, and getEnumByIndex maps a
 * bucket index back to its constant.
 */
package kd.tmc.tda.common.enums;

import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.tmc.fbp.common.enums.MultiLangEnumBridge;

/**
 <p>
 * 综合分析融资成本时间区间枚举
 *
 */
public enum FinanceCostTermEnum {
    /**
     * 6个月以内
     */
    WITHIN_SIX_MONTHS(1, Pattern.compile("(^([1-5]m)?([0-9]{1,2}d))|(^[1-6]m$)"), new MultiLangEnumBridge("6个月以内", "FinanceCostTermEnum_1", "tmc-tda-common")),

    /**
     * 6个月-1年
     */
    SIX_MONTH_TO_ONEYERA(2, Pattern.compile("(^(1[0-1]|[6-9])m[0-9]{1,2}d)|^(1[0-2]|[7-9])m$|1y$"), new MultiLangEnumBridge("6个月-1年", "FinanceCostTermEnum_2", "tmc-tda-common")),

    /**
     * 1-3年
     */
    ONEYEAR_TO_THREE(3, Pattern.compile("(^([1-2]y)((1[0-2]|[1-9])m)?([0-9]{1,2}d)?)|3y$"), new MultiLangEnumBridge("1-3年", "FinanceCostTermEnum_7", "tmc-tda-common")),

    /**
     * 3-5年
     */
    THREE_TO_FIVEYEAR(4, Pattern.compile("(^([3-4]y)((1[0-2]|[1-9])m)?([0-9]{1,2}d)?)|5y$"), new MultiLangEnumBridge("3-5年", "FinanceCostTermEnum_8", "tmc-tda-common")),

    /**
     * 5-10年
     */
    FIVEYEAR_TO_TENYEAR(5, Pattern.compile("(^([5-9]y)((1[0-2]|[1-9])m)?([0-9]{1,2}d)?)|10y$"), new MultiLangEnumBridge("5-10年", "FinanceCostTermEnum_4", "tmc-tda-common")),

    /**
     * 10年以上
     */
    MORE_THEN_TENYEARS(6, Pattern.compile("^(1[0-9]|[2-9][0-9]+)y((1[0-2]|[1-9])m)?([0-9]{1,2}d)?"), new MultiLangEnumBridge("10年以上", "FinanceCostTermEnum_5", "tmc-tda-common")),

    /**
     * 未知
     */
    UNKNOWN(0, Pattern.compile("^"), new MultiLangEnumBridge("未知", "FinanceCostTermEnum_0", "tmc-tda-common"));


    public Integer getIndex() {
        return index;
    }

    public Pattern getRangeExp() {
        return rangeExp;
    }

    /**
     * Returns the bridge itself rather than loaded text, unlike the other enums' getText, so
     * callers must call loadKDString to get the label.
     */
    public MultiLangEnumBridge getText() {
        return text;
    }

    private Integer index;
    private Pattern rangeExp;
    private MultiLangEnumBridge text;

    FinanceCostTermEnum(Integer index, Pattern rangeExp, MultiLangEnumBridge text) {
        this.index = index;
        this.rangeExp = rangeExp;
        this.text = text;
    }

    /**
     * Index 0 returns UNKNOWN, as do null and any index outside 1 to 6.
     */
    public static FinanceCostTermEnum getEnumByIndex(Integer index) {
        return Arrays.stream(FinanceCostTermEnum.values()).filter(
                financeCostTermEnum -> financeCostTermEnum.getIndex().equals(index)
        ).findFirst().orElse(FinanceCostTermEnum.UNKNOWN);
    }

    /**
     * Returns false when no bucket matches, and also for the empty string, which only UNKNOWN's
     * "^" can match in full.
     */
    public static boolean isMatch(String termStr) {
        return FinanceCostTermEnum.UNKNOWN != matchExp(termStr);
    }

    /**
     * matches() needs the whole string, so boundary values go to the earlier bucket. "1y" fits
     * both SIX_MONTH_TO_ONEYERA, through its "1y$" branch, and ONEYEAR_TO_THREE, but the former
     * comes first. Likewise "3y" lands in ONEYEAR_TO_THREE, "10y" in FIVEYEAR_TO_TENYEAR, and "6m"
     * in WITHIN_SIX_MONTHS, while "6m15d" goes to SIX_MONTH_TO_ONEYERA. A string such as "2w"
     * matches nothing and returns UNKNOWN.
     */
    public static FinanceCostTermEnum matchExp(String termStr) {
        return Arrays.stream(FinanceCostTermEnum.values()).filter(
                financeCostTermEnum -> {
                    Pattern compile = financeCostTermEnum.rangeExp;
                    Matcher matcher = compile.matcher(termStr);
                    return matcher.matches();
                }
        ).findFirst().orElse(FinanceCostTermEnum.UNKNOWN);
    }

}
