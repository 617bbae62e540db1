// Stand-in for the host platform's data-set engine (not the real product).
package kd.bos.algo;

public interface DataSetBuilder {
    DataSetBuilder append(Object[] values);

    DataSetBuilder append(Row row);

    DataSet build();
}
