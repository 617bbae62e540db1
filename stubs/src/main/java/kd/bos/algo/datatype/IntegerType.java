// Stand-in for the host platform's data-set engine (not the real product).
package kd.bos.algo.datatype;

import kd.bos.algo.DataType;

public class IntegerType extends DataType {
    public IntegerType() {
        super("Integer", Integer.class);
    }
}
