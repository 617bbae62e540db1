// Stand-in for the host platform's data-set engine (not the real product).
package kd.bos.algo;

/** The entry to the engine: builders of DataSets. */
public class Algo {
    private final String key;

    private Algo(String key) {
        this.key = key;
    }

    public static Algo create(String key) {
        return new Algo(key);
    }

    public DataSetBuilder createDataSetBuilder(RowMeta rowMeta) {
        throw new UnsupportedOperationException("stand-in: not yet");
    }

    public CachedDataSet.Builder createCachedDataSetBuilder(RowMeta rowMeta, CacheHint hint) {
        throw new UnsupportedOperationException("stand-in: not yet");
    }

    public DataSet createDataSet(Input[] inputs) {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
}
