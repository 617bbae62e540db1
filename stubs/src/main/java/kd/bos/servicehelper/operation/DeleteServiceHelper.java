// Stand-in for the host platform's delete service (not the real product): removes from the in-memory entity store.
package kd.bos.servicehelper.operation;

import kd.bos.entity.MainEntityType;

public class DeleteServiceHelper {
    public static int delete(MainEntityType type, Object[] ids) {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
}
