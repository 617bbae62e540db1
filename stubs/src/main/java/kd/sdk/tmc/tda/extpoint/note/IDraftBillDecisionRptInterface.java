// Stand-in for an extension-point interface that customers implement (not the real product).
package kd.sdk.tmc.tda.extpoint.note;

public interface IDraftBillDecisionRptInterface {
    /** The entity to read instead of the given draft bill entity. */
    String getDraftBillEntityName(String entityName);
}
