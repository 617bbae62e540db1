/*
 * Produces the JSON that a designer control shows, using a snapshot plugin named by its class.
 * customControlDataForPlugin creates the plugin and hands the parameters to getBizDs. getBizDs
 * turns them into equality filters through getQueryFilters, asks the plugin for data, lets the
 * plugin filter the result and converts amount fields. transDataSetArray then turns the rows into
 * a header row followed by value rows. getParamMap fills the parameters from the form view, or
 * from user or system defaults when the view has no orgview control; the plugin hooks are called
 * by method name through TdaCommonHelper.invokeMethod.
 */
package kd.tmc.tda.common.helper;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;
import kd.bos.util.JSONUtils;
import kd.tmc.fbp.common.helper.AmountTransHelper;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.snap.IDataSnapExecute;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.tda.common.model.DesignDataSet;

/**
 * @Description: 自定义控件utils
 */
public class CustomControlUtil {
    private static final Log logger = LogFactory.getLog(CustomControlUtil.class);
    /**
     * Column key that is filled with a 0-based row counter instead of a value from the data set.
     */
    private static final String QING_SORT = "qingsort";

    /**
     * 根据快照实现类处理并返回设计器控件需要的数据
     * @param pluginName 具体实现插件
     * @param paramMap 根据不同维度扩展的其他参数(Map<String,Object>类型，例如Map<orgview,account_benefitnopay_analys>)
     * @return String json
     */
    public static String customControlDataForPlugin(String pluginName, Map<String,Object> paramMap){
        // ds is declared outside the try so the finally block closes it whether conversion
        // succeeds or throws. The plugin class needs a public no-argument constructor, and any
        // failure, such as a class that is not found or a hook that throws, is logged and yields
        // an empty string.
        DataSet ds = null;
        try{
            IDataSnapExecute pluginInstance = (IDataSnapExecute) Class.forName(pluginName).newInstance();
            ds = getBizDs(paramMap,pluginInstance);
            DesignDataSet designDataSet = transDataSetArray(ds,pluginInstance);
            return JSONUtils.toString(designDataSet);
        }catch (Exception e){
            logger.error(e);
            return "";
        }finally {
            if(ds !=null)
                ds.close();
        }
    }

    /**
     * 组装查询条件
     * @param paramMap 根据不同维度扩展的其他参数(Map<String,Object>类型，例如Map<orgview,account_benefitnopay_analys>)
     * @return 过滤器
     */
    public static QFilter[] getQueryFilters(Map<String, Object> paramMap) {
        List<QFilter> qFilters = new LinkedList<>();
        // These six conditions are added even when a value is null. The map itself must be
        // non-null, because these get calls run before addOtherFilterFromMap checks it.
        qFilters.add(new QFilter("orgview", "=", paramMap.get("orgview")));
        qFilters.add(new QFilter("org", "=", paramMap.get("org")));
        qFilters.add(new QFilter("querydate", "=", paramMap.get("querydate")));
        qFilters.add(new QFilter("amountunit", "=", paramMap.get("amountunit")));
        qFilters.add(new QFilter("currency", "=", paramMap.get("currency")));
        qFilters.add(new QFilter("basecurrency", "=", paramMap.get("basecurrency")));
        // An optional key becomes a condition only when a non-empty value was put in the map, so a
        // filter the user never selected adds nothing.
        addOtherFilterFromMap(qFilters, paramMap,
                "custsupptype", "paymentday",
                "comloanrange", "customtype",
                "date", "termtype",
                "term", "ccrtermtype",
                "ccrdate", "ensuretype","ccrareatype");

        return qFilters.toArray(new QFilter[0]);
    }

    /**
     * 从view上获取其他相关参数
     * @param view
     * @return 参数集合
     */
    public static Map<String, Object> getParamMap(IFormView view) {
        Map<String, Object> paramMap = new HashMap<>(16);
        //组装参数1：组织视图、组织、查询日期、币种、金额单位
        Object orgview;
        Object org;
        Object currency;
        Object amountUnit;
        Object queryDate;
        // A view without an orgview control gets no selection filters. Its base values come from
        // the current user's default setting or, when there is none, from the default view id, the
        // root org, the currency record with id 1 and the default amount unit. The query date is
        // the current time.
        if (null == view.getControl("orgview")) {
            DynamicObject set = TdaCommonHelper.getCurrentUserDefaultSet();
            if (null == set) {
                orgview = TmcDataServiceHelper.loadSingleFromCache(TdaCommonHelper.DEFAULT_FUN_ORG_VIEW_ID, "fbd_companysysviewsch");
                org = TmcDataServiceHelper.loadSingleFromCache(OrgUnitServiceHelper.getRootOrgId(), "bos_org");
                currency = TmcDataServiceHelper.loadSingleFromCache(1L, "bd_currency");
                amountUnit = TdaCommonHelper.DEFAULT_AMOUNT_UNIT;
            } else {
                orgview = set.getDynamicObject("orgview");
                // The org is the root permitted org of the default view, and the currency is that
                // org's default currency.
                Long defaultOrgId = TdaCommonHelper.getRootPermOrgIdByOrgView(((DynamicObject) orgview).getLong("id"));
                org = TmcDataServiceHelper.loadSingleFromCache(defaultOrgId, "bos_org");
                currency = TmcDataServiceHelper.loadSingleFromCache(TdaCommonHelper.getDefaultCurrencyByOrg(defaultOrgId), "bd_currency");
                amountUnit = set.get("amountunit");
            }

            queryDate = new Date();
        } else {
            // Otherwise the form's own fields supply the values, and only this branch collects the
            // optional selection filters.
            IDataModel model = view.getModel();
            orgview = model.getValue("orgview");
            org = model.getValue("org");
            queryDate = model.getValue("querydate");
            currency = model.getValue("currency");
            amountUnit = model.getValue("amountunit");
            //组装参数2：过滤条件
            putOtherSelectedValue(view, paramMap);
        }

        paramMap.put("orgview", orgview);
        paramMap.put("org", org);
        paramMap.put("querydate", queryDate);
        paramMap.put("currency", currency);
        paramMap.put("amountunit", amountUnit);
        // orgview must be a non-null DynamicObject in both branches, because its id is read here
        // to find the base currency used for amount conversion.
        paramMap.put("basecurrency", AmountTransHelper.getBaseCurrency(((DynamicObject) orgview).getLong("id")));
        return paramMap;
    }

    /**
     * 获取其他控件过滤参数
     * @param view
     * @param paramMap
     */
    private static void putOtherSelectedValue(IFormView view,Map<String,Object> paramMap){
        // Single-value filters go through putSelectValue, while customtype/date, termtype/term and
        // ccrtermtype/ccrdate go to putTypeLinkValue as type and linked-value pairs. These are the
        // same keys that getQueryFilters reads.
        TdaCommonHelper.putSelectValue( view,  paramMap,  "custsupptype");
        TdaCommonHelper.putSelectValue( view,  paramMap,  "paymentday");
        TdaCommonHelper.putSelectValue( view,  paramMap,  "comloanrange");
        TdaCommonHelper.putTypeLinkValue( view,  paramMap,  "customtype", "date");
        TdaCommonHelper.putTypeLinkValue( view,  paramMap,  "termtype", "term");
        TdaCommonHelper.putTypeLinkValue( view,  paramMap,  "ccrtermtype", "ccrdate");
        TdaCommonHelper.putSelectValue( view,  paramMap,  "ensuretype");
        TdaCommonHelper.putSelectValue( view,  paramMap,  "ccrareatype");
    }

    /**
     * 根据过滤器获取基准数据集合
     * @param paramMap
     * @return 数据集
     * @throws Exception
     */
    public static DataSet getBizDs(Map<String,Object> paramMap,IDataSnapExecute pluginInstance) throws Exception {
        QFilter[] qFilters = getQueryFilters(paramMap);
        // The plugin's filterResultDataSet runs on the raw data before amounts are handled, and
        // conversion runs only when the plugin reports amount fields.
        DataSet  bizDs = pluginInstance.data(qFilters);
        bizDs = filterResultDataSet(pluginInstance,bizDs, paramMap);
        // 本币和外币处理
        Set<String> amountFields = TdaCommonHelper.getAmountFields(pluginInstance);
        if (EmptyUtil.isNoEmpty(amountFields)) {
            bizDs = AmountTransHelper.dealRowOtherValue(bizDs, paramMap, amountFields);
        }
        return bizDs;
    }

    /**
     * 处理设计器界面需要返回的数据
     * @param ds 公共方法处理后返回的界面可接收的数据
     * @param pluginInstance
     */
    public static DesignDataSet transDataSetArray(DataSet ds,IDataSnapExecute pluginInstance){
        DesignDataSet designDataSet = new DesignDataSet();
        // 没有数据的话
        if (ds == null) {
            return designDataSet;
        }
        // The first row of data holds the titles, followed by one row per record in column order.
        // A null ds returns an object with no columns at all. With three records, a qingsort
        // column reads 0, 1, 2, and every other cell holds whatever translateCellDisplay returns.
        List<Object[]> columns = getColumnItems(pluginInstance);
        designDataSet.setDataindex(columns);
        List<Object[]> data = new LinkedList<>();
        addColumnName(data, columns);
        Iterator<Row> it = ds.iterator();
        int sort = 0;
        while (it.hasNext()) {
            Row rs = it.next();
            Object[] row = new Object[columns.size()];
            for (int index = 0; index < columns.size(); index++) {
                Object[] column = columns.get(index);
                String filed = (String) column[0];
                if (QING_SORT.equals(filed)) {
                    row[index] = sort++;
                    continue;
                }
                Object value = rs.get(filed);
                value = translateCellDisplay(pluginInstance, filed, value,rs);
                row[index] = value;
            }
            data.add(row);
        }
        designDataSet.setRows(data);
        return designDataSet;
    }

    /**
     * 表头行：存放各列的标题
     * @param data
     */
    private static void addColumnName(List<Object[]> data, List<Object[]> columns) {
        // The title is taken from index 1 of each column entry, so this row lines up cell for cell
        // with the value rows.
        Object[] row = new Object[columns.size()];
        for (int i = 0; i < columns.size(); i++) {
            row[i] = columns.get(i)[1];
        }
        data.add(row);
    }

    /**
     * 过滤不同组织查询到的结果
     * @param pluginInstance
     * @param ds 待过滤DataSet
     * @param filterParam 过滤参数
     * @return 过滤后DataSet
     */
    public static DataSet filterResultDataSet (IDataSnapExecute pluginInstance,DataSet ds,Map<String, Object> filterParam){
        // The hook is found on the plugin by name and its result is cast to DataSet, so the
        // plugin's method must return one.
        return (DataSet) TdaCommonHelper.invokeMethod(pluginInstance,"filterResultDataSet",ds,filterParam);
    }

    /**
     * 获取列信息：0列标识，1标题
     * @param pluginInstance
     * @return 列信息
     */
    public static List<Object[]> getColumnItems(IDataSnapExecute pluginInstance) {
        // The returned list fixes both the order and the number of cells in every row that
        // transDataSetArray builds.
        return (List<Object[]>) TdaCommonHelper.invokeMethod(pluginInstance,"getColumnItems");
    }

    /**
     * 处理表格中每个单元格要展示的字串
     * @param pluginInstance
     * @param Field 字段标识
     * @param value 单元格中原始值
     * @param rs row
     * @return 展示值
     */
    public static Object translateCellDisplay (IDataSnapExecute pluginInstance,String Field,Object value,Row rs){
        // Called for every cell except the qingsort column, and its return value is stored in the
        // cell as it is.
        return  TdaCommonHelper.invokeMethod(pluginInstance,"translateCellDisplay",Field,value,rs);
    }

    /**
     * 其他字段，作为过滤条件过滤
     *
     * @param qFilters
     * @param keys
     */
    private static void addOtherFilterFromMap(List<QFilter> qFilters, Map<String, Object> paramMap, String... keys) {
        // A null map or key array adds nothing, and values that EmptyUtil treats as empty are
        // skipped.
        if (paramMap == null || keys == null) {
            return;
        }
        for (String key : keys) {
            Object value = paramMap.get(key);
            if (EmptyUtil.isNoEmpty(value)) {
                qFilters.add(new QFilter(key, "=", value));
            }
        }
    }

}
