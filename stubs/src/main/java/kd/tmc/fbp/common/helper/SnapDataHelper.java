// Stand-in for the treasury base library's snapshot versions (not the real product).
package kd.tmc.fbp.common.helper;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;

public class SnapDataHelper {
    public static DynamicObject getSnapVersion(Long orgViewId, Date queryDate) {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
}
