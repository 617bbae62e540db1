// Stand-in for the host platform's data-set engine (not the real product).
package kd.bos.algo;

public interface MapFunction {
    Object[] map(Row row);

    RowMeta getResultRowMeta();
}
