// Stand-in for the treasury base library's business base data (not the real product).
package kd.tmc.fbp.common.helper;

import kd.bos.dataentity.entity.DynamicObject;

public class TmcBusinessBaseHelper {
    public static DynamicObject getBaseCurrency(Long orgId) {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
}
