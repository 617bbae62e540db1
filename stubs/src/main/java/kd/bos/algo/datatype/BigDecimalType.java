// Stand-in for the host platform's data-set engine (not the real product).
package kd.bos.algo.datatype;

import kd.bos.algo.DataType;

public class BigDecimalType extends DataType {
    public BigDecimalType() {
        super("BigDecimal", java.math.BigDecimal.class);
    }
}
