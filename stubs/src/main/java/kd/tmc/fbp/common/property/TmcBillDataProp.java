// Stand-in for the treasury base library's bill property keys (not the real product).
package kd.tmc.fbp.common.property;

public class TmcBillDataProp {
}
