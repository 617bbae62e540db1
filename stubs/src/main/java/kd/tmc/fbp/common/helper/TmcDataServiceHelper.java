// Stand-in for the treasury base library's data service (not the real product).
package kd.tmc.fbp.common.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public class TmcDataServiceHelper {
    public static DynamicObject newDynamicObject(String entityName) {
        throw new UnsupportedOperationException("stand-in: not yet");
    }

    public static DynamicObject[] load(String entityName, String selectFields, QFilter[] filters) {
        throw new UnsupportedOperationException("stand-in: not yet");
    }

    public static DynamicObject loadSingleFromCache(String entityName, QFilter[] filters) {
        throw new UnsupportedOperationException("stand-in: not yet");
    }

    public static DynamicObject loadSingleFromCache(String entityName, String selectFields, QFilter[] filters) {
        throw new UnsupportedOperationException("stand-in: not yet");
    }

    public static DynamicObject loadSingleFromCache(Object pk, String entityName) {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
}
