// Stand-in for the host platform's data-set engine (not the real product).
package kd.bos.algo;

public interface GroupbyDataSet {
    GroupbyDataSet sum(String field);

    GroupbyDataSet sum(String field, String alias);

    GroupbyDataSet max(String field);

    GroupbyDataSet count(String alias);

    DataSet finish();
}
