// Stand-in for the host platform's business data service (not the real product): the in-memory entity store.
package kd.bos.servicehelper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;

public class BusinessDataServiceHelper {
    public static DynamicObject newDynamicObject(String entityName) {
        throw new UnsupportedOperationException("stand-in: not yet");
    }

    public static DynamicObject loadSingle(String entityName, String selectFields, QFilter[] filters) {
        throw new UnsupportedOperationException("stand-in: not yet");
    }

    public static DynamicObject[] load(Object[] ids, MainEntityType type) {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
}
