/*
 * Lists the financing-nature filters (all, inside the group, outside the group), each with a
 * multilingual name and an upper-case key; getNameByValue turns a stored key into the localized
 * name.
 */
package kd.tmc.tda.common.enums;

import kd.tmc.fbp.common.enums.MultiLangEnumBridge;

/**
 * <p>
 * 综合分析融资性质类型枚举
 *
 */
public enum FinanceNatureTypeEnum {
    /**
     * 全部
     */
    ALL(new MultiLangEnumBridge("全部", "FinanceNatureTypeEnum_0", "tmc-tda-common"), "ALL"),
    /**
     * 集团内
     */
    IN(new MultiLangEnumBridge("集团内", "FinanceNatureTypeEnum_1", "tmc-tda-common"), "IN"),
    /**
     * 集团外
     */
    OUT(new MultiLangEnumBridge("集团外", "FinanceNatureTypeEnum_2", "tmc-tda-common"), "OUT"),
    ;
    private MultiLangEnumBridge name;
    private String value;

    FinanceNatureTypeEnum(MultiLangEnumBridge name, String value) {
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
     * Exact, case-sensitive match: "IN" gives the loaded in-group name, whereas "in", null or an
     * unknown key give null.
     */
    public static String getNameByValue(String value) {
        String result = null;
        for (FinanceNatureTypeEnum typeEnum : FinanceNatureTypeEnum.values()) {
            if (typeEnum.getValue().equals(value)) {
                result = typeEnum.getName();
                break;
            }
        }
        return result;
    }
}
