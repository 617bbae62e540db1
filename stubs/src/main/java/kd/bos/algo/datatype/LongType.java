// Stand-in for the host platform's data-set engine (not the real product).
package kd.bos.algo.datatype;

import kd.bos.algo.DataType;

public class LongType extends DataType {
    public LongType() {
        super("Long", Long.class);
    }
}
