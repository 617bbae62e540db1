/*
 * Sorts a guarantee term string, such as "2y6m", into one of four ranges by regular expression,
 * with UNKNOWN as the fallback. matchExp tests each constant's pattern in declaration order with
 * full-string matches() and returns the first hit. Because some patterns overlap, that order
 * decides the result. isMatch is true whenever matchExp returns anything other than UNKNOWN.
 * getEnumByIndex looks a constant up by its integer index.
 */
package kd.tmc.tda.common.enums;

import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.tmc.fbp.common.enums.MultiLangEnumBridge;

/**
 * 保证期限枚举类
 */
public enum GuaranteeTermEnum {
    /**
     * Matches an optional month count from 1 to 11 followed by a one- or two-digit day part, such
     * as "11m30d" or "15d". It also matches a bare month count such as "6m", or exactly "1y".
     * "12m" matches none of the range patterns.
     */
    IN_ONEYEAR(1, "inoneyear", Pattern.compile("(^((1[0-1]|[1-9])m)?([0-9]{1,2}d))|(^(1[0-1]|[1-9])m$|1y$)"), new MultiLangEnumBridge("1年以内", "GuaranteeTermEnum_1", "tmc-tda-common")),
    /**
     * Matches 1 or 2 years with optional months from 1 to 12 and days, or exactly "3y". "1y" also
     * fits here, but IN_ONEYEAR is tested first and claims it.
     */
    ONEYEAR_TO_THREEEYEAR(2, "onetothreeyear", Pattern.compile("(^([1-2]y)((1[0-2]|[1-9])m)?([0-9]{1,2}d)?)|3y$"), new MultiLangEnumBridge("1年-3年", "GuaranteeTermEnum_2", "tmc-tda-common")),
    /**
     * Matches 3 or 4 years with optional month and day parts, or exactly "5y". A bare "3y" has
     * already been taken by the range above.
     */
    THREEEYEAR_TO_FIVEYEAR(3, "threetofiveyear", Pattern.compile("(^([3-4]y)((1[0-2]|[1-9])m)?([0-9]{1,2}d)?)|5y$"), new MultiLangEnumBridge("3年-5年", "GuaranteeTermEnum_3", "tmc-tda-common")),
    /**
     * Matches five or more years, including multi-digit counts such as "12y". A bare "5y" has
     * already been taken earlier, so "5y" reaches here only with extra parts, as in "5y1m".
     */
    MORE_THEN_FIVEYEAR(4, "overfiveyear", Pattern.compile("^([5-9]|[1-9][0-9]+)y((1[0-2]|[1-9])m)?([0-9]{1,2}d)?"), new MultiLangEnumBridge("5年以上", "GuaranteeTermEnum_4", "tmc-tda-common")),
    /**
     * Declared last and also the default in orElse, so a term matched by no range pattern ends
     * here.
     */
    UNKNOWN(0, "unknow", Pattern.compile("^"), new MultiLangEnumBridge("未知", "GuaranteeTermEnum_0", "tmc-tda-common"));

    /**
     * 序号
     */
    private Integer index;
    /**
     * 枚举编码
     */
    private String number;

    /**
     * Each pattern is compiled once, when its constant is created, and reused for every match.
     */
    private Pattern rangeExp;
    private MultiLangEnumBridge text;

    public Integer getIndex() {
        return index;
    }

    /**
     * Returns the bridge object itself, not a loaded string, so callers must call loadKDString to
     * get the label.
     */
    public MultiLangEnumBridge getText() {
        return text;
    }

    public String getNumber() {
        return number;
    }

    GuaranteeTermEnum(Integer index, String number, Pattern rangeExp, MultiLangEnumBridge text) {
        this.index = index;
        this.number = number;
        this.rangeExp = rangeExp;
        this.text = text;
    }

    /**
     * 通过序号获枚举
     *
     * @param index 序号
     * @return 枚举
     */
    public static GuaranteeTermEnum getEnumByIndex(Integer index) {
        // Compares with Integer.equals, so a null or unlisted index returns UNKNOWN. Index 0 also
        // returns UNKNOWN.
        return Arrays.stream(GuaranteeTermEnum.values()).filter(guaranteeTermEnum -> guaranteeTermEnum.getIndex().equals(index))
                .findFirst().orElse(GuaranteeTermEnum.UNKNOWN);
    }

    public static boolean isMatch(String termStr) {
        return UNKNOWN != matchExp(termStr);
    }

    public static GuaranteeTermEnum matchExp(String termStr) {
        return Arrays.stream(GuaranteeTermEnum.values()).filter(guaranteeTermEnum -> {
            Pattern compile = guaranteeTermEnum.rangeExp;
            Matcher matcher = compile.matcher(termStr);
            return matcher.matches();
        }).findFirst().orElse(UNKNOWN);
    }
}
