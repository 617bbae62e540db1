// Stand-in for the treasury base library's data service (not the real product): reads and creates objects of the host's entity store.
package kd.tmc.fbp.common.helper;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.EntityStore;

public class TmcDataServiceHelper {
    public static DynamicObject newDynamicObject(String entityName) {
        return BusinessDataServiceHelper.newDynamicObject(entityName);
    }

    public static DynamicObject[] load(String entityName, String selectFields, QFilter[] filters) {
        List<DynamicObject> found = EntityStore.find(entityName, filters);
        return found.toArray(new DynamicObject[0]);
    }

    public static DynamicObject loadSingleFromCache(String entityName, QFilter[] filters) {
        return BusinessDataServiceHelper.loadSingle(entityName, null, filters);
    }

    public static DynamicObject loadSingleFromCache(String entityName, String selectFields, QFilter[] filters) {
        return BusinessDataServiceHelper.loadSingle(entityName, selectFields, filters);
    }

    public static DynamicObject loadSingleFromCache(Object pk, String entityName) {
        return EntityStore.get(entityName, pk);
    }
}
