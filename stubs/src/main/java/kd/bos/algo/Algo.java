// Stand-in for the host platform's data-set engine (not the real product).
package kd.bos.algo;

import java.util.ArrayList;
import java.util.List;

import kd.bos.algo.input.CollectionInput;

/** The entry to the engine: builders of DataSets. */
public class Algo {
    public static Algo create(String key) {
        return new Algo();
    }

    public DataSetBuilder createDataSetBuilder(RowMeta rowMeta) {
        List<Object[]> rows = new ArrayList<>();
        return new DataSetBuilder() {
            public DataSetBuilder append(Object[] values) {
                rows.add(values.clone());
                return this;
            }

            public DataSetBuilder append(Row row) {
                return append(RowUtil.toArray(row));
            }

            public DataSet build() {
                return new ListDataSet(rowMeta, new ArrayList<>(rows));
            }
        };
    }

    public CachedDataSet.Builder createCachedDataSetBuilder(RowMeta rowMeta, CacheHint hint) {
        DataSetBuilder builder = createDataSetBuilder(rowMeta);
        return new CachedDataSet.Builder() {
            public CachedDataSet.Builder append(Row row) {
                builder.append(row);
                return this;
            }

            public CachedDataSet build() {
                DataSet ds = builder.build();
                return (algo, closeAfterRead) -> ds.copy();
            }
        };
    }

    public DataSet createDataSet(Input[] inputs) {
        CollectionInput first = (CollectionInput) inputs[0];
        List<Object[]> rows = new ArrayList<>();
        for (Input input : inputs) {
            rows.addAll(((CollectionInput) input).getRows());
        }
        return new ListDataSet(first.getRowMeta(), rows);
    }
}
