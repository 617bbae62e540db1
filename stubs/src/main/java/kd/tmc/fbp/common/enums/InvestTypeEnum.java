// Stand-in for the treasury base library's investment type enum (not the real product).
package kd.tmc.fbp.common.enums;

public enum InvestTypeEnum {
    notice("notice"),
    fixed("fixed"),
    structure("structure"),
    huge("huge");

    private final String value;

    InvestTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
