/*
 * Describes time-granularity choices (year, half year, season, month) plus UNKNOWN and ALL. Each
 * carries an integer start and end, a lowercase key, multilingual text, a one-letter short name
 * and an index. Lookups by key or index resolve unknown input to UNKNOWN rather than null.
 * valueMapItemList flattens every constant into key/text pairs, and getCommonEnums filters down to
 * the four concrete granularities.
 */
package kd.tmc.tda.common.enums;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.tmc.fbp.common.enums.MultiLangEnumBridge;

/**
 * Description: 时间范围
 */
public enum DateRangeEnum {

    /**
     * 年
     */
    YEAR(0, 5, "year", new MultiLangEnumBridge("年", "DateRangeEnum_0", "tmc-tda-common"), "Y", 0),
    /**
     * 半年
     */
    HALF_YEAR(6, 17, "half", new MultiLangEnumBridge("半年", "DateRangeEnum_1", "tmc-tda-common"), "H", 1),
    /**
     * 季
     */
    SEASON(18, 29, "season", new MultiLangEnumBridge("季", "DateRangeEnum_2", "tmc-tda-common"), "Q", 2),
    /**
     * 月
     */
    MONTH(30, 41, "month", new MultiLangEnumBridge("月", "DateRangeEnum_3", "tmc-tda-common"), "M", 3),
    /**
     * 未知
     */
    UNKNOWN(-1, -1, "unknown", new MultiLangEnumBridge("未知", "DateRangeEnum_4", "tmc-tda-common"), "U", -1),

    /**
     * 全部
     */
    ALL(0, 41, "all", new MultiLangEnumBridge("全部", "DateRangeEnum_5", "tmc-tda-common"), "A", 4);

    /**
     * The four concrete constants take contiguous, non-overlapping start/end spans (0–5, 6–17,
     * 18–29, 30–41). ALL spans 0–41, the union of them, and UNKNOWN uses -1 for both.
     */
    private Integer start;
    private Integer end;
    private String value;
    private MultiLangEnumBridge text;
    private String shortName;
    /**
     * Indexes run 0 to 4 over the constants other than UNKNOWN, in declaration order, and UNKNOWN
     * takes -1.
     */
    private Integer index;

    public Integer getStart() {
        return start;
    }

    public Integer getEnd() {
        return end;
    }

    public String getValue() {
        return value;
    }

    public String getText() {
        return text.loadKDString();
    }

    public String getShortName() {
        return shortName;
    }

    public Integer getIndex() {
        return index;
    }

    DateRangeEnum(Integer start, Integer end, String value, MultiLangEnumBridge text, String shortName, Integer index) {
        this.start = start;
        this.end = end;
        this.value = value;
        this.text = text;
        this.shortName = shortName;
        this.index = index;
    }

    /**
     * "season" returns SEASON. A key with no match, including null because equals(null) is false,
     * returns UNKNOWN.
     */
    public static DateRangeEnum getEnumByValue(String value) {
        return Arrays.stream(DateRangeEnum.values()).filter(dateRangeEnum -> {
            return dateRangeEnum.getValue().equals(value);
        }).findFirst().orElse(DateRangeEnum.UNKNOWN);
    }

    /**
     * Integer.equals compares values, so getEnumByIndex(3) gives MONTH. getEnumByIndex(-1) finds
     * UNKNOWN itself, and null or 7 fall back to UNKNOWN.
     */
    public static DateRangeEnum getEnumByIndex(Integer index) {
        return Arrays.stream(DateRangeEnum.values()).filter(dateRangeEnum -> {
            return dateRangeEnum.getIndex().equals(index);
        }).findFirst().orElse(DateRangeEnum.UNKNOWN);
    }

    /**
     * Includes UNKNOWN and ALL, so the six constants yield twelve entries: "year", its text,
     * "half", its text, and so on up to "all" and its text.
     */
    public static String[] valueMapItemList() {
        DateRangeEnum[] dateRangeEnums = DateRangeEnum.values();
        String[] array = new String[dateRangeEnums.length * 2];
        int i = 0;
        for (DateRangeEnum dateRangeEnum : dateRangeEnums) {
            array[i] = dateRangeEnum.getValue();
            array[i + 1] = dateRangeEnum.getText();
            i += 2;
        }
        return array;
    }

    /**
     * Keeps YEAR, HALF_YEAR, SEASON and MONTH in declaration order.
     */
    public static List<DateRangeEnum> getCommonEnums() {
        return Arrays.stream(DateRangeEnum.values()).filter(dateRangeEnum -> {
            return dateRangeEnum != DateRangeEnum.UNKNOWN && dateRangeEnum != DateRangeEnum.ALL;
        }).collect(Collectors.toList());
    }
}
