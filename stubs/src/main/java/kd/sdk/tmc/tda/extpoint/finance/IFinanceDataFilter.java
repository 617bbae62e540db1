// Stand-in for an extension-point interface that customers implement (not the real product).
package kd.sdk.tmc.tda.extpoint.finance;

public interface IFinanceDataFilter {
    /** A filter expression applied to the debt rows. */
    String getFilter();
}
