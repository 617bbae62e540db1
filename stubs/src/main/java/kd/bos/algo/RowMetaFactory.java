// Stand-in for the host platform's data-set engine (not the real product).
package kd.bos.algo;

public class RowMetaFactory {
    public static RowMeta createRowMeta(String[] names, DataType[] types) {
        return new RowMeta(names, types);
    }
}
