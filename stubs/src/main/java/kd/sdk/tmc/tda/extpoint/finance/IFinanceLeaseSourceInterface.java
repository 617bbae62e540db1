// Stand-in for an extension-point interface that customers implement (not the real product).
package kd.sdk.tmc.tda.extpoint.finance;

public interface IFinanceLeaseSourceInterface {
    /** The entity that holds the lease contracts. */
    String getFormId();
}
