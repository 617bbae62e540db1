/*
 * Turns a control's saved JSON condition into a query filter for a named entity, and uses such a
 * filter to look up bank account ids.
 */
package kd.tmc.tda.common.helper;

import java.util.Collections;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.botp.CRCondition;
import kd.bos.entity.filter.FilterBuilder;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.util.StringUtils;

/**
 * @Description: 控件条件
 */
public class CtrlConditionHelper {

    /**
     * 根据控件配置条件获取过滤器
     *
     * @param filterTag 列表框tag
     * @return 过滤器，tag为空时返回null
     */
    public static QFilter getFilterFromTag(String entryName, String filterTag) {
        if (StringUtils.isEmpty(filterTag)) {
            return null;
        }
        // filterTag holds a serialized CRCondition whose filter is built against the metadata of
        // entryName, so the field names in the tag must exist on that entity.
        CRCondition condition = SerializationUtils.fromJsonString(filterTag, CRCondition.class);
        FilterCondition filterCondition = condition.getFilterCondition();
        MainEntityType dataType = EntityMetadataCache.getDataEntityType(entryName);
        FilterBuilder fb = new FilterBuilder(dataType, filterCondition,true);
        fb.buildFilter(true);
        return fb.getQFilter();
    }

    /**
     * 根据过滤条件获取银行账户id
     * @param filter
     * @return 银行账户id集合
     */
    public static Set<Long> getBankAcctSet(QFilter filter){
        if(filter==null){
            return Collections.emptySet();
        }
        // Only the id field of bd_accountbanks is read; duplicate ids collapse in the set, and a
        // filter that matches nothing gives an empty set.
        DynamicObjectCollection bankActs = QueryServiceHelper.query("bd_accountbanks", "id", filter.toArray());
        return bankActs.stream().map(e->e.getLong("id")).collect(Collectors.toSet());
    }
}
