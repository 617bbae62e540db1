// Stand-in for the treasury base library's application enum (not the real product): app id and app number.
package kd.tmc.fbp.common.enums;

public enum TmcAppEnum {
    TMC("tmc", "tmc"),
    TDA("2MJROQZDFGEK", "tda");

    private final String id;
    private final String value;

    TmcAppEnum(String id, String value) {
        this.id = id;
        this.value = value;
    }

    public String getId() {
        return id;
    }

    public String getValue() {
        return value;
    }
}
