// Stand-in for the treasury base library's DataSet utilities (not the real product).
package kd.tmc.fbp.common.helper;

import java.util.Map;

import kd.bos.algo.DataSet;

public class DataSetHelper {
    public static DataSet[] splitByFilter(DataSet ds, String[] filters, Map<String, ?> params, boolean rest) {
        throw new UnsupportedOperationException("stand-in: not yet");
    }

    public static DataSet[] copy(DataSet ds, int count) {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
}
