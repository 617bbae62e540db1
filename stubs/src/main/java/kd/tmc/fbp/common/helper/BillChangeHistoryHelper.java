// Stand-in for the treasury base library's bill change history (not the real product): a change-history record keeps the bill as
// it was in billinfo_tag, written with SerializationUtils.serializeToBase64.
package kd.tmc.fbp.common.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;

public class BillChangeHistoryHelper {
    public static DynamicObject deserializeBillInfo(DynamicObject changeHistory) {
        return (DynamicObject) SerializationUtils.deSerializeFromBase64(changeHistory.getString("billinfo_tag"));
    }
}
