// Stand-in for the host platform's query service (not the real product): queries on the in-memory entity store.
package kd.bos.servicehelper;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;

public class QueryServiceHelper {
    public static DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters, String orderBy) {
        return EntityStore.query(entityName, selectFields, filters, orderBy);
    }

    /** The selected values of each row, keyed by the selected names. */
    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters) {
        DynamicObjectCollection result = new DynamicObjectCollection();
        DataSet ds = EntityStore.query(entityName, selectFields, filters, null);
        String[] names = ds.getRowMeta().getFieldNames();
        for (Row row : ds) {
            DynamicObject object = new DynamicObject();
            for (String name : names) {
                object.set(name, row.get(name));
            }
            result.add(object);
        }
        return result;
    }

    public static DynamicObject queryOne(String entityName, String selectFields, QFilter[] filters) {
        DynamicObjectCollection result = query(entityName, selectFields, filters);
        return result.isEmpty() ? null : result.get(0);
    }
}
