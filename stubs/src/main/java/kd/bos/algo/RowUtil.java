// Stand-in for the host platform's data-set engine (not the real product).
package kd.bos.algo;

public class RowUtil {
    /** A copy of the row's values in column order. */
    public static Object[] toArray(Row row) {
        Object[] values = new Object[row.getRowMeta().getFieldCount()];
        for (int i = 0; i < values.length; i++) {
            values[i] = row.get(i);
        }
        return values;
    }
}
