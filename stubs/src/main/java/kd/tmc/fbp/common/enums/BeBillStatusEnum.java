// Stand-in for the treasury base library's bank-side bill status enum (not the real product).
package kd.tmc.fbp.common.enums;

public enum BeBillStatusEnum {
    TS("TS");

    private final String value;

    BeBillStatusEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
