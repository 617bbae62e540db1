// Stand-in for the treasury base library's financial org type enum (not the real product).
package kd.tmc.fbp.common.enums;

public enum FinOrgTypeEnum {
    BANK("0"),
    CLEARINGHOUSE("1");

    private final String value;

    FinOrgTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
