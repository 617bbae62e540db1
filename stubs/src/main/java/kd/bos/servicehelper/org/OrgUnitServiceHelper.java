// Stand-in for the host platform's org unit service (not the real product): the root of the stored orgs (bos_org).
package kd.bos.servicehelper.org;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.EntityStore;

public class OrgUnitServiceHelper {
    /** The stored org without a parent. */
    public static long getRootOrgId() {
        DynamicObject root = EntityStore.find("bos_org", new QFilter[]{QFilter.isNull("parent")}).get(0);
        return ((Number) root.getPkValue()).longValue();
    }
}
