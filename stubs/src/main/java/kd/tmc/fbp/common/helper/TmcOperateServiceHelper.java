// Stand-in for the treasury base library's operation service (not the real product).
package kd.tmc.fbp.common.helper;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;

public class TmcOperateServiceHelper {
    public static void execOperate(String operation, String entityName, DynamicObject[] objects, OperateOption option) {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
}
