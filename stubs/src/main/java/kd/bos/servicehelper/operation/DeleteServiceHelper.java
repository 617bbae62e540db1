// Stand-in for the host platform's delete service (not the real product): removes from the in-memory entity store.
package kd.bos.servicehelper.operation;

import kd.bos.entity.MainEntityType;
import kd.bos.servicehelper.EntityStore;

public class DeleteServiceHelper {
    public static int delete(MainEntityType type, Object[] ids) {
        int deleted = 0;
        for (Object id : ids) {
            deleted += EntityStore.delete(type.getName(), id) ? 1 : 0;
        }
        return deleted;
    }
}
