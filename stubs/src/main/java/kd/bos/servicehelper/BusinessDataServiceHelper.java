// Stand-in for the host platform's business data service (not the real product): objects of the in-memory entity store.
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;

public class BusinessDataServiceHelper {
    public static DynamicObject newDynamicObject(String entityName) {
        return new DynamicObject(EntityMetadataCache.getDataEntityType(entityName));
    }

    /** The first stored object that passes the filters, or null. */
    public static DynamicObject loadSingle(String entityName, String selectFields, QFilter[] filters) {
        List<DynamicObject> found = EntityStore.find(entityName, filters);
        return found.isEmpty() ? null : found.get(0);
    }

    /** The stored objects, copies as the store hands them out: a change counts once it is saved. */
    public static DynamicObject[] load(Object[] ids, MainEntityType type) {
        List<DynamicObject> found = new ArrayList<>();
        for (Object id : ids) {
            DynamicObject object = EntityStore.get(type.getName(), id);
            if (object != null) {
                found.add(object);
            }
        }
        return found.toArray(new DynamicObject[0]);
    }
}
