/*
 * Lists the financing statistic scopes (existing stock, added this month, added this year) with
 * multilingual names and lowercase keys; getNameByValue resolves a key to its localized name.
 */
package kd.tmc.tda.common.enums;

import kd.tmc.fbp.common.enums.MultiLangEnumBridge;

/**
 <p>
 * 综合分析融资统计类型枚举
 *
 */
public enum FinanceStatisticTypeEnum {
    /**
     * 全部
     */
    ALL(new MultiLangEnumBridge("存量数据", "FinanceStatisticTypeEnum_0", "tmc-tda-common"), "all"),

    /**
     * 本月
     */
    MONTH(new MultiLangEnumBridge("本月新增", "FinanceStatisticTypeEnum_1", "tmc-tda-common"), "month"),
    /**
     * 本年
     */
    YEAR(new MultiLangEnumBridge("本年新增", "FinanceStatisticTypeEnum_2", "tmc-tda-common"), "year");
    private MultiLangEnumBridge name;
    private String value;

    FinanceStatisticTypeEnum(MultiLangEnumBridge name, String value) {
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
     * Keys are lowercase here, so "all" matches ALL. "ALL", the form FinanceNatureTypeEnum uses,
     * returns null, as do null and any unlisted key.
     */
    public static String getNameByValue(String value) {
        String result = null;
        for (FinanceStatisticTypeEnum typeEnum : FinanceStatisticTypeEnum.values()) {
            if (typeEnum.getValue().equals(value)) {
                result = typeEnum.getName();
                break;
            }
        }
        return result;
    }
}
