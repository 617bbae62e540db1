// Stand-in for the host platform's save service (not the real product): writes to the in-memory entity store.
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.EntityStore;

public class SaveServiceHelper {
    /** Stores each object; one without an id gets a new one. */
    public static Object[] save(DynamicObject[] objects) {
        for (DynamicObject object : objects) {
            EntityStore.save(object);
        }
        return objects;
    }

    /** Replaces the stored objects with the same ids. */
    public static void update(DynamicObject[] objects) {
        save(objects);
    }
}
