/*
 * Lists four states of a snapshot data load, each with a localized name and a value key. Two
 * static lookups turn a stored value back into its name or its constant. The resource keys do not
 * follow declaration order: HOLD uses suffix _3 and HISTORY uses _2.
 */
package kd.tmc.tda.common.enums;

import kd.tmc.fbp.common.enums.MultiLangEnumBridge;

/**
 * 快照取数状态枚举 
 */
public enum SnapDataStateEnum {

    LOADING(new MultiLangEnumBridge("加载中","SnapDataStateEnum_0","tmc-tda-common"), "loading"),
    ACTIVE(new MultiLangEnumBridge("可用","SnapDataStateEnum_1","tmc-tda-common"), "active"),
    HOLD(new MultiLangEnumBridge("挂起","SnapDataStateEnum_3","tmc-tda-common"), "hold"),
    HISTORY(new MultiLangEnumBridge("历史","SnapDataStateEnum_2","tmc-tda-common"), "history");

    private MultiLangEnumBridge name;
    private String value;

    private SnapDataStateEnum(MultiLangEnumBridge name, String value) {
        this.name = name;
        this.value = value;
    }

    /**
     * Loads the localized name on each call.
     */
    public String getName() {
        return name.loadKDString();
    }

    public String getValue() {
        return value;
    }

    /**
     * Checks every constant without breaking out early. Since the values are distinct, the result
     * is the single match, or null when none matches.
     */
    public static String getName(String value) {
        String name = null;
        for (SnapDataStateEnum status : SnapDataStateEnum.values()) {
            if(status.getValue().equals(value)) {
                name =status.getName();
            }
        }
        return name;
    }

    /**
     * Returns the first constant whose value equals the argument, or null when none does,
     * including for null input.
     */
    public static SnapDataStateEnum getEnumByValue(String value){
        SnapDataStateEnum result = null;
        for (SnapDataStateEnum status : SnapDataStateEnum.values()) {
            if(status.getValue().equals(value)){
                result = status;
                break;
            }
        }
        return result;
    }
}
