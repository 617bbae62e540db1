// Stand-in for the treasury base library's snapshot versions (not the real product): a view's snapshot batch of a day is the
// latest stored tda_decisanlsversion record with that orgview and querydate; its number is the
// batch.
package kd.tmc.fbp.common.helper;

import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.EntityStore;
import kd.tmc.fbp.common.util.DateUtils;

public class SnapDataHelper {
    public static DynamicObject getSnapVersion(Long orgViewId, Date queryDate) {
        QFilter filter = new QFilter("orgview", "=", orgViewId)
                .and("querydate", ">=", DateUtils.truncateDate(queryDate))
                .and("querydate", "<=", DateUtils.getDataFormat(queryDate, true));
        List<DynamicObject> versions = EntityStore.find("tda_decisanlsversion", filter.toArray());
        return versions.isEmpty() ? null : versions.get(versions.size() - 1);
    }
}
