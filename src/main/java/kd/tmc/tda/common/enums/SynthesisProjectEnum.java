/*
 * Lists the synthesis report items, each pairing a localized label, a short string code and a sort
 * position. Static helpers map a code or a localized label back to a label or constant by scanning
 * values() in declaration order; each helper returns null when nothing matches.
 */
package kd.tmc.tda.common.enums;

import kd.tmc.fbp.common.enums.MultiLangEnumBridge;

public enum SynthesisProjectEnum {
    FD(new MultiLangEnumBridge("货币资金", "SynthesisProjectEnum_0", "tmc-tda-common"), "FD", 1),
    PR(new MultiLangEnumBridge("收益率（年化）", "SynthesisProjectEnum_1", "tmc-tda-common"), "PR", 2),
    IDA(new MultiLangEnumBridge("对外有息负债", "SynthesisProjectEnum_2", "tmc-tda-common"), "IDA", 3),
    FC(new MultiLangEnumBridge("融资成本（年化）", "SynthesisProjectEnum_3", "tmc-tda-common"), "FC", 4),
    NA(new MultiLangEnumBridge("净资产", "SynthesisProjectEnum_4", "tmc-tda-common"), "NA", 5),
    EA(new MultiLangEnumBridge("其中：权益工具", "SynthesisProjectEnum_5", "tmc-tda-common"), "EA", 6),
    ADR(new MultiLangEnumBridge("资产负债率", "SynthesisProjectEnum_6", "tmc-tda-common"), "ADR", 7),
    IDR(new MultiLangEnumBridge("有息负债率", "SynthesisProjectEnum_7", "tmc-tda-common"), "IDR", 8),
    IDER(new MultiLangEnumBridge("有息负债率（含权益工具）", "SynthesisProjectEnum_8", "tmc-tda-common"), "IDER", 9);

    private MultiLangEnumBridge name;
    private String value;
    /**
     * The sort positions run 1 to 9 in declaration order, so sorting by them reproduces the order
     * of values().
     */
    private int sort;

    SynthesisProjectEnum(MultiLangEnumBridge name, String value, int sort) {
        this.name = name;
        this.value = value;
        this.sort = sort;
    }

    /**
     * The label is loaded through MultiLangEnumBridge on every call, so it follows the current
     * language.
     */
    public String getName() {return this.name.loadKDString();}

    public String getValue() {
        return this.value;
    }

    public int getSort() {
        return this.sort;
    }

    /**
     * The loop does not break, so the last match wins; the codes are distinct, so at most one
     * constant matches. A null or unknown value returns null.
     */
    public static String getName(String value) {
        String name = null;
        for (SynthesisProjectEnum project : SynthesisProjectEnum.values()) {
            if (project.getValue().equals(value)) {
                name = project.getName();
            }
        }
        return name;
    }

    public static SynthesisProjectEnum getEnumByValue(String value) {
        SynthesisProjectEnum projectEnum = null;
        for (SynthesisProjectEnum project : SynthesisProjectEnum.values()) {
            if (project.getValue().equals(value)) {
                projectEnum = project;
                break;
            }
        }
        return projectEnum;
    }

    /**
     * Compares against the localized label, so a label in a language other than the current one
     * finds no constant and returns null.
     */
    public static SynthesisProjectEnum getEnumByName(String name) {
        SynthesisProjectEnum projectEnum = null;
        for (SynthesisProjectEnum project : SynthesisProjectEnum.values()) {
            if (project.getName().equals(name)) {
                projectEnum = project;
                break;
            }
        }
        return projectEnum;
    }
}
