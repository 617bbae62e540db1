// Stand-in for the host platform's data-set engine (not the real product).
package kd.bos.algo;

public interface JoinDataSet {
    JoinDataSet on(String leftField, String rightField);

    JoinDataSet select(String[] leftFields, String[] rightFields);

    JoinDataSet select(String[] fields);

    DataSet finish();
}
