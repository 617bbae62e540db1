// Stand-in for the treasury base library's business base data (not the real product): an org's base currency is the
// currency (bd_currency) set on its bos_org record.
package kd.tmc.fbp.common.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.EntityStore;

public class TmcBusinessBaseHelper {
    /** The stored bd_currency of the org, or null. */
    public static DynamicObject getBaseCurrency(Long orgId) {
        DynamicObject org = orgId == null ? null : EntityStore.get("bos_org", orgId);
        Object currency = org == null ? null : org.get("currency");
        if (currency instanceof DynamicObject) {
            currency = ((DynamicObject) currency).getPkValue();
        }
        return currency == null ? null : EntityStore.get("bd_currency", currency);
    }
}
