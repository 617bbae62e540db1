// Stand-in for the treasury base library's operation service (not the real product): the save operation on the host's entity store.
package kd.tmc.fbp.common.helper;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class TmcOperateServiceHelper {
    public static void execOperate(String operation, String entityName, DynamicObject[] objects, OperateOption option) {
        if (!"save".equals(operation)) {
            throw new UnsupportedOperationException("operation " + operation);
        }
        SaveServiceHelper.save(objects);
    }
}
