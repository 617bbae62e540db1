// Stand-in for the host platform's save service (not the real product): writes to the in-memory entity store.
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;

public class SaveServiceHelper {
    public static Object[] save(DynamicObject[] objects) {
        throw new UnsupportedOperationException("stand-in: not yet");
    }

    public static void update(DynamicObject[] objects) {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
}
