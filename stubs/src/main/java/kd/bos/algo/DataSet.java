// Stand-in for the host platform's data-set engine (not the real product).
package kd.bos.algo;

import java.util.Iterator;
import java.util.Map;

/**
 * A RowMeta and a list of rows. Every operation returns a new DataSet and leaves this one
 * readable; iterator(), hasNext() and next() walk one cursor.
 */
public interface DataSet extends Iterable<Row>, Iterator<Row> {
    RowMeta getRowMeta();

    boolean isEmpty();

    DataSet copy();

    void close();

    DataSet select(String fields);

    DataSet select(String[] fields);

    DataSet filter(String expr);

    DataSet filter(String expr, Map<String, ?> params);

    DataSet filter(FilterFunction function);

    DataSet addField(String expr, String name);

    DataSet addFields(String[] exprs, String[] names);

    DataSet addNullField(String... names);

    DataSet updateField(String name, String expr);

    DataSet updateFields(String[] names, String[] exprs);

    DataSet removeFields(String... names);

    DataSet orderBy(String[] fields);

    DataSet union(DataSet... others);

    JoinDataSet leftJoin(DataSet other);

    JoinDataSet join(DataSet other);

    GroupbyDataSet groupBy(String... fields);

    DataSet[] splitByFilter(String[] filters, boolean rest);

    DataSet map(MapFunction function);
}
