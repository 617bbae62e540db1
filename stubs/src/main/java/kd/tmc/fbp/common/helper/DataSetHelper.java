// Stand-in for the treasury base library's DataSet utilities (not the real product).
package kd.tmc.fbp.common.helper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;

public class DataSetHelper {
    /** One DataSet per filter with every row that matches it, and with rest one more with the rows that match none. */
    public static DataSet[] splitByFilter(DataSet ds, String[] filters, Map<String, ?> params, boolean rest) {
        DataSet[] result = new DataSet[filters.length + (rest ? 1 : 0)];
        List<String> any = new ArrayList<>();
        for (int i = 0; i < filters.length; i++) {
            result[i] = ds.filter(filters[i], params);
            any.add("(" + filters[i] + ")");
        }
        if (rest) {
            result[filters.length] = filters.length == 0 ? ds.copy() : ds.filter("not (" + String.join(" or ", any) + ")", params);
        }
        return result;
    }

    public static DataSet[] copy(DataSet ds, int count) {
        DataSet[] copies = new DataSet[count];
        for (int i = 0; i < count; i++) {
            copies[i] = ds.copy();
        }
        return copies;
    }
}
