// Stand-in for the treasury base library's app parameters (not the real product): read from the store's entity tmc_appparameter
// (appid, org, name, value); a record for the org wins over one without an org.
package kd.tmc.fbp.common.helper;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.EntityStore;

public class TmcParameterHelper {
    private static Object value(String appId, long orgId, String key) {
        QFilter filter = new QFilter("appid", "=", appId).and("name", "=", key);
        List<DynamicObject> found = EntityStore.find("tmc_appparameter", filter.toArray());
        Object value = null;
        for (DynamicObject param : found) {
            long org = param.getLong("org");
            if (org == orgId) {
                return param.get("value");
            }
            if (org == 0) {
                value = param.get("value");
            }
        }
        return value;
    }

    public static boolean getAppBoolParameter(String appId, long orgId, String key) {
        Object value = value(appId, orgId, key);
        return value != null && ("1".equals(value.toString()) || Boolean.parseBoolean(value.toString()));
    }

    public static int getAppIntParameter(String appId, long orgId, String key) {
        Object value = value(appId, orgId, key);
        return value == null ? 0 : Integer.parseInt(value.toString());
    }

    public static String getAppStringParameter(String appId, long orgId, String key) {
        Object value = value(appId, orgId, key);
        return value == null ? null : value.toString();
    }
}
