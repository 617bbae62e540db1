/*
 * Reads TDA basic parameters, stored as serialized entities in tda_param_basic, and applies
 * application-scenario account conditions to bank-account data. The private loader
 * getSrcDataEntities backs every public method. accountConfig turns a scenario condition tag into
 * a set of bank account ids through CtrlConditionHelper. includeOverseasFunds and
 * excludePositionFilter use that set to mark or drop rows.
 */
package kd.tmc.tda.common.helper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.MapFunction;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.serialization.DataEntitySerializer;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;

public class BasicParamHelper {

    //银行账户维护常量
    private static final String ISDOMESTIC = "isdomestic";
    private static final String ISDOMESTIC_FUND = "isdomestic_fund";

    public static DataSet includeOverseasFunds(DataSet ds, List<Long> orgIds) {
        // Adds isdomestic_fund as a copy of isdomestic before anything else, so the column is
        // present even when no restricted accounts exist.
        ds = ds.addField(ISDOMESTIC, ISDOMESTIC_FUND);
        Set<Long> accountIds = accountConfig("abroadapplyconditiontag", orgIds);// 获取海外受限
        if (EmptyUtil.isEmpty(accountIds)) {
            return ds;
        }
        RowMeta rowMetas = ds.getRowMeta();
        return ds.map(new MapFunction() {
            @Override
            public RowMeta getResultRowMeta() {
                return rowMetas;
            }

            @Override
            public Object[] map(Row row) {
                List<Object> rowInfo = new ArrayList<>(64);
                Integer fundType = row.getInteger("fundtype");
                Long accountBank = row.getLong("accountbank");
                for (String fieldName : rowMetas.getFieldNames()) {
                    // Only rows with fundtype 0 whose accountbank is in the overseas-restricted
                    // set get "0"; all other values are copied unchanged.
                    if (ISDOMESTIC_FUND.equals(fieldName) && fundType != null && fundType == 0 && accountIds.contains(accountBank)) {
                        rowInfo.add("0");
                    } else {
                        rowInfo.add(row.get(fieldName));
                    }
                }
                return rowInfo.toArray();
            }
        });
    }

    public static DataSet excludePositionFilter(DataSet ds, List<Long> orgIds) {
        // With an empty set the DataSet is returned unfiltered. Otherwise rows of other fund types
        // stay, and fundtype 0 rows stay only if their account is outside the position set.
        Set<Long> accountIds = accountConfig("positionapplyconditiontag", orgIds);// 排除头寸
        if (EmptyUtil.isNoEmpty(accountIds)) {
            ds = ds.filter("fundtype != 0 or (fundtype = 0 and accountbank not in accountIds)", Collections.singletonMap("accountIds", accountIds));
        }
        return ds;
    }

    /**
     * 获取应用场景中按条件配置的银行账户id集合（如海外受限资金、排除头寸账户）
     *
     * @param contentKey 应用场景条件字段
     * @param orgIds 组织id，非空时按公司过滤
     * @return 满足条件的账户id集合
     */
    public static Set<Long> accountConfig(String contentKey, List<Long> orgIds) {
        // An empty set comes back when the scenario parameter is not stored or the requested tag
        // is empty.
        DynamicObject dynamicObjectTag = getSrcDataEntities("tda_application_scenarios");
        if (dynamicObjectTag == null) {
            return Collections.emptySet();
        } else {
            String filterTag = (String) dynamicObjectTag.get(contentKey);
            if (EmptyUtil.isEmpty(filterTag)) {
                return Collections.emptySet();
            } else {
                QFilter filter = CtrlConditionHelper.getFilterFromTag("bd_accountbanks", filterTag);
                // The company restriction is added only when a filter was built and orgIds is not
                // empty, so an empty orgIds searches across all companies.
                if (filter != null && EmptyUtil.isNoEmpty(orgIds)) {
                    filter.and("company", "in", orgIds);
                }
                return CtrlConditionHelper.getBankAcctSet(filter);
            }
        }
    }

    /**
     * 按应用场景条件筛选掉满足条件的账户
     *
     * @param bankAcctSet 银行账户数据集
     * @param contentKey 应用场景条件字段
     * @return 筛选后的账户数据集
     */
    public static DataSet getBasicParamApplicationConfigs(DataSet bankAcctSet, String contentKey) {
        //获取系统参数
        DynamicObject dynamicObjectTag = getSrcDataEntities("tda_application_scenarios");
        if (dynamicObjectTag == null) {
            return bankAcctSet;
        }
        String filterTag = (String) dynamicObjectTag.get(contentKey);
        if (EmptyUtil.isEmpty(filterTag)) {
            return bankAcctSet;
        }
        QFilter acctFilter = CtrlConditionHelper.getFilterFromTag("bd_accountbanks", filterTag);
        if (acctFilter != null) {
            DynamicObjectCollection dynamicObjects = QueryServiceHelper.query("bd_accountbanks", "id", new QFilter[]{acctFilter});
            if (EmptyUtil.isNoEmpty(dynamicObjects)) {
                // Matching ids are joined into the filter expression itself; for example, ids 1
                // and 2 give "id not in (1,2)". Unlike accountConfig, no company restriction is
                // applied.
                String idSet = dynamicObjects.stream().map(s -> s.get("id").toString()).collect(Collectors.joining(","));
                return bankAcctSet.filter("id not in (" + idSet + ")");
            } else {
                return bankAcctSet;
            }
        } else {
            return bankAcctSet;
        }

    }


    /**
     * Returns the field's toString, or null when the parameter entity is not stored or the field
     * is null.
     */
    public static String getBasicParamGenericConfigs(String entityKey, String contentKey) {
        DynamicObject dynamicObjectContent = getSrcDataEntities(entityKey);
        if (dynamicObjectContent != null && dynamicObjectContent.get(contentKey) != null) {
            return dynamicObjectContent.get(contentKey).toString();
        }
        return null;
    }

    public static boolean getAppBooleamParameter(String entityKey, String contentKey) {
        DynamicObject dynamicObjectContent = getSrcDataEntities(entityKey);
        if (dynamicObjectContent != null && dynamicObjectContent.get(contentKey) != null) {
            // The stored value is cast to boolean, so the field must hold a Boolean. A missing
            // entity or a null value gives false.
            return (boolean) dynamicObjectContent.get(contentKey);
        }
        return false;
    }

    /**
     * 按实体名称读取基础参数并反序列化。
     *
     * @param entityKey 实体名称
     * @return 参数对象，未配置时为null
     */
    private static DynamicObject getSrcDataEntities(String entityKey) {
        // Loads the single tda_param_basic row whose name equals entityKey and deserializes its
        // params_tag JSON against the entity type of that name. For every entity except
        // tda_application_scenarios, the JSON first passes through checkBuildJsonParamStr. When no
        // row is found the method returns null.
        QFilter qFilter = new QFilter("name", "=", entityKey);
        DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingle("tda_param_basic", "id,nodeid,params_tag", qFilter.toArray());
        if (EmptyUtil.isNoEmpty(dynamicObject)) {
            String jsonString = (String) dynamicObject.get("params_tag");
            MainEntityType subMainType = EntityMetadataCache.getDataEntityType(entityKey);
            DataEntityPropertyCollection dataEntityProperties = subMainType.getProperties();
            if (jsonString != null && !entityKey.equals("tda_application_scenarios")) {
                jsonString = BasicParamSetFormDataHelper.checkBuildJsonParamStr(jsonString, dataEntityProperties, dynamicObject, 0);
            }
            return (DynamicObject) DataEntitySerializer.deSerializerFromString(jsonString, subMainType);
        }
        return null;
    }

}
