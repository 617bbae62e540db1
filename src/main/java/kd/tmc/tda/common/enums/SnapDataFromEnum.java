/*
 * Lists three ways of fetching snapshot data: real-time, cached and from a snapshot. Each has a
 * localized name and a value key. The two static lookups turn a stored value back into its name or
 * its constant.
 */
package kd.tmc.tda.common.enums;

import kd.tmc.fbp.common.enums.MultiLangEnumBridge;

/**                      快照数据取数方式
*/
public enum SnapDataFromEnum{

    REALTIME(new MultiLangEnumBridge("实时取数","SnapDataFromEnum_0","tmc-tda-common"), "realtime"),
    CACHED(new MultiLangEnumBridge("缓存取数","SnapDataFromEnum_1","tmc-tda-common"), "cached"),
    SNAPDATA(new MultiLangEnumBridge("快照取数","SnapDataFromEnum_2","tmc-tda-common"), "snapdata");

    private MultiLangEnumBridge name;
    private String value;

    private SnapDataFromEnum(MultiLangEnumBridge name, String value) {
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
     * Scans every constant without breaking out early. The values are distinct, so at most one
     * matches. Returns null when none matches, and the name is loaded only for the match.
     */
    public static String getName(String value) {
        String name = null;
        for (SnapDataFromEnum status : SnapDataFromEnum.values()) {
            if(status.getValue().equals(value)) {
                name =status.getName();
            }
        }
        return name;
    }

    /**
     * Stops at the first constant whose value equals the argument. Returns null when none matches,
     * including for null input.
     */
    public static SnapDataFromEnum getEnumByValue(String value){
        SnapDataFromEnum result = null;
        for (SnapDataFromEnum status : SnapDataFromEnum.values()) {
            if(status.getValue().equals(value)){
                result = status;
                break;
            }
        }
        return result;
    }
}
