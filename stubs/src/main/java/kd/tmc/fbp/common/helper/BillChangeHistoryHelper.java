// Stand-in for the treasury base library's bill change history (not the real product).
package kd.tmc.fbp.common.helper;

import kd.bos.dataentity.entity.DynamicObject;

public class BillChangeHistoryHelper {
    public static DynamicObject deserializeBillInfo(DynamicObject changeHistory) {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
}
