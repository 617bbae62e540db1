// Stand-in for the host platform's data-set engine (not the real product).
package kd.bos.algo;

public interface CachedDataSet {
    DataSet toDataSet(Algo algo, boolean closeAfterRead);

    interface Builder {
        Builder append(Row row);

        CachedDataSet build();
    }
}
