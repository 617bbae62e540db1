/*
 * Collects financing records (bank loans, bonds, entrusted loans and finance leases) for an
 * organization view as of a query date, converts their amounts into a base currency and marks each
 * row as inside or outside the group. getFinanceDataSet is the entry point: it either reads a
 * per-view cached set built by getAllViewData and narrows it to the requested organizations, or
 * builds the set for those organizations directly. It then sends rows with an inner creditor
 * organization through merge-offset handling and applies any extension-plugin filter.
 * getAllViewData queries loan bills with getQFilter and lease contracts with getLeaseQfilter,
 * converts each through its own handler, and unions them on the loan column list.
 */
package kd.tmc.tda.common.helper;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.extplugin.PluginProxy;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.sdk.tmc.tda.extpoint.finance.IFinanceDataFilter;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.helper.AmountTransHelper;
import kd.tmc.fbp.common.helper.DataSetCacheManagerHelper;
import kd.tmc.fbp.common.helper.DataSetHelper;
import kd.tmc.fbp.common.helper.TmcOrgDataHelper;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.tda.common.cache.CacheManager;

public class FinanceDataHelper {
    private static final Log logger = LogFactory.getLog(FinanceDataHelper.class);

    /**
     * 所有融资类型：sourcetype(来源类型)、financetype(融资类型：0-银行贷款、1-债券、2-委托贷款、3-其他)、
     * org(记账组织)、company(公司)、billno(合同编号)、contractno(贷款合同号)、contractname(合同名称)
     * finproduct(融资产品)、isequity（是否权益工具）、perpetualbond（是否永续债券）、creditortype(信用类型)、textcreditor(对手)
     * region(地区)、realregion(实际地区)、currency(币种)、currencynumber（币种编码）、currencyname(币种名称)、drawamount(提款金额),
     * startintdate(起息日期)、expiredate(到期日期)、bizdate(业务日期)、firstredeemdate(第一个行权日期)、firstredeemterm(第一行权到期)、
     * term(融资期限)、interesttype(利率类型)、basis(计息基础)、loanrate(融资利率)、repayedamount(已归还金额)、residueterm(剩余期限)、
     * repayamount(到期还款金额)、repayamountsum(到期还款金额之和)、creditor(债权人)、creditorinnerorg(债权人内部组织)、loantype('loan':贷款,'ec':商业承诺汇票,'bond':债券,'entrust':委托贷款,'finlease':融资租赁)、
     * cleardate(结清时间)、ratefloatpoint(利率浮动点)、rateadjustcycletype(利率调整周期类型)、rateadjustcycle(利率调整周期)、startloanrate(首期利率)、
     * repaymentway(还款方式)、settleintmode(结息方式)、guarantee(担保类型)、drawway(提款方式)、renewalexpiredate(最晚可展期日期)、rateadjustdate(利率调整日期)、
     * referencerate(参考利率)、referenceratevalue(参考利率数值)、isrenewal(是否可展期)、ebankcate(银团机构分类) 、ebankname(银团成员银行)、
     * edrawamount(银团银行提款金额)、ebankorg(银团成员记账组织)、ebanktype(银团机构类型)、id(单据id)
     **/
    private static final String selectfields = "0 as sourcetype,"
            + "case when loantype = 'entrust' or loantype = 'ec' then 2 else "
            + "case when loantype = 'bond' then 1 else "
            + "case when ( loantype = 'loan' or loantype = 'sl' ) and creditortype = 'bank' then 0 else 3 end "
            + "end end as financetype,"
            + "org,org as company,billno,contractno,contractname,"
            + "finproduct.id as finproduct,finproduct.name as finproductname,finproduct.equitytool as isequity,creditortype,textcreditor,"
            + "case when region = 'R1' then 1 else 0 end as region,"
            + "region as realregion,"
            + "currency.id as currency,currency.number as currencynumber,currency.name as currencyname,drawamount,startintdate,expiredate,bizdate,firstredeemdate,firstredeemterm,"
            + "term,case when interesttype = 'fixed' or interesttype = 'agree' then 'fixed' else 'float' end as interesttype,basis,loanrate,0 as repayedamount,'' as residueterm,0 as repayamount,"
            + "0 as repayamountsum,finproduct.perpetualbond as perpetualbond,creditor,0L as creditorinnerorg,"
            + "loantype,cleardate,ratefloatpoint,rateadjustcycletype,rateadjustcycle,startloanrate,repaymentway,settleintmode,loancontractbill.guarantee as guarantee,drawway,renewalexpiredate,rateadjustdate,"
            + "referencerate,0.0 as referenceratevalue,case when renewalexpiredate is null then 0 else 1 end as isrenewal,banksyndicate_entry.e_bank.bank_cate.id as ebankcate,banksyndicate_entry.e_bank.bank_cate.name as ebankcatename,"
            + "banksyndicate_entry.e_bank.name as ebankname,banksyndicate_entry.e_shareamount as edrawamount,"
            + "banksyndicate_entry.e_bank.org as ebankorg,banksyndicate_entry.e_bank.finorgtype.type as ebanktype,"
            + "id";

    /**
     * Lease rows get fixed sourcetype 3, financetype 3 and loantype 'lease'. Columns that only
     * loan bills carry are filled with nulls, empty strings or zeros, so the lease set can later
     * be selected onto the loan column list and unioned with it.
     */
    private static final String leaseselectfields = "3 as sourcetype,3 as financetype,"
            + "org,org as company,billno,contractno,contractname,"
            + "finproduct.id as finproduct,finproduct.name as finproductname,creditortype,textcreditor,"
            + "case when region = 'R1' then 1 else 0 end as region,"
            + "region as realregion,"
            + "currency.id as currency,currency.number as currencynumber,currency.name as currencyname,amount as drawamount,startdate as startintdate,enddate as expiredate,bizdate,"
            + "null as firstredeemdate,'' as firstredeemterm,term,"
            + "case when interesttype = 'fixed' or interesttype = 'agree' then 'fixed' else 'float' end as interesttype,basis,"
            + "0.0 as loanrate,0 as financemode,0 as repayedamount,'' as residueterm,0 as repayamount,"
            + "0 as repayamountsum,creditor,0L as creditorinnerorg,"
            + "'lease' as loantype,null as cleardate,ratefloatpoint,rateadjustcycletype,rateadjustcycle,startinterestrate as startloanrate,repaymentway,settleintmode,guarantee,'' as drawway,null as renewalexpiredate,null as rateadjustdate,"
            + "referencerate,0.0 as referenceratevalue,0 as isrenewal,id";

    /**
     * Rows whose creditorinnerorg is 0 pass through unchanged. All other rows go through
     * MergeOffsetHandler.addMergeOffsetField and are then reselected onto the first set's columns
     * before the union, because union needs matching columns.
     */
    public static DataSet getFinanceDataSet(String algoKey, List<Long> allorgids, Date queryDate, Long baseCurrency, Long orgViewId, Long orgId) {
        // The elapsed time is measured from this point and logged before returning.
        long start = System.currentTimeMillis();
        DataSet result;
        // The same key drives both the cache lookup and the isNoCache check, so a cleared entry
        // for one view, day and currency disables the cache only for that key.
        String cacheKey = getCacheKey(orgViewId,queryDate, baseCurrency);
        boolean isQueryDataCache = SysParamHelper.getQueryCacheFlag();
        // 判断修改后是否清楚过缓存
        boolean isNoCache = DataSetCacheManagerHelper.isNoCache(cacheKey);
        // The cache is read only when the system parameter allows it and the key has not been
        // flagged as cleared.
        if(isQueryDataCache && !isNoCache){
            // The cached set is built for every organization in the view, not just allorgids, so
            // that one entry can serve any subset of the view.
            List<Long> allViewOrgs = TmcOrgDataHelper.getAllOrgIdsByViewId(orgViewId);
            result = CacheManager.getCacheOrElseGet(orgViewId, algoKey, cacheKey,() ->
                    getAllViewData(algoKey,queryDate,baseCurrency,orgViewId,allViewOrgs));
            // The cached set is built for every organization in the view, because the cache key
            // holds only the view, the date and the currency, so it must be narrowed here to the organizations
            // asked for.
            result = result.filter("org in allorgids", Collections.singletonMap("allorgids", allorgids));
        } else {
            // Without the cache, only the requested organizations are queried, so no narrowing
            // filter is needed here.
            result = getAllViewData(algoKey,queryDate,baseCurrency,orgViewId,allorgids);
        }

        // 按组织视角构建的组织树结构
        DataSet orgDateSet = TmcOrgDataHelper.getOrgDateSet(orgViewId);
        // 合并内部抵销
        DataSet[] splitMergeDataSet = result.splitByFilter(new String[]{"creditorinnerorg = 0"}, true);
        // 非集团内部数据
        result = splitMergeDataSet[0];
        // 集团内部数据
        DataSet mergeDataSet = MergeOffsetHandler.addMergeOffsetField(splitMergeDataSet[1], orgDateSet, "repayamount", orgId);
        // 合并结果
        result = result.union(mergeDataSet.select(result.getRowMeta().getFieldNames()));
        // 根据插件过滤数据
        result = filterData(result);

        logger.info("融资取数耗时" + algoKey + "cost : " + (System.currentTimeMillis() - start));
        return result;
    }

    /**
     * The organizations passed in limit only the two database queries. The inner-group split at
     * the end always uses every organization in the view, read again from orgViewId.
     */
    public static DataSet getAllViewData(String algoKey,Date queryDate, Long baseCurrency, Long orgViewId ,List<Long> allViewOrgs){
        // Both flags are passed to getQFilter: the first adds entrusted loans and commercial
        // acceptances, and the second keeps loans whose creditor is a settlement center.
        boolean containCompany = TdaParameterHelper.getFinCompanyFlag();
        boolean containSettleData = TdaParameterHelper.getFinSettleFinFlag();//融资是否含结算中心融资
        QFilter filter = getQFilter(allViewOrgs, queryDate, containCompany, containSettleData);
        // The column list comes from selectfields, so financetype is already mapped here: entrust
        // or ec give 2, bond gives 1, loan or sl with a bank creditor give 0, and anything else
        // gives 3.
        DataSet result = QueryServiceHelper.queryDataSet(algoKey + "getFinanceDataSet", "cfm_loanbill", FinanceDataHelper.selectfields, new QFilter[]{filter}, null);
        // 按借款单头
        result = new FinanceDataHandle(result,queryDate).handleConvert();
        //待融资转换完毕，移除银团字段
        result = result.removeFields(new String[]{"edrawamount","ebankcate","ebankcatename","ebankname","ebankorg","ebanktype"});
        // 融资租赁
        QFilter leaseFilter = getLeaseQfilter(allViewOrgs, queryDate);
        // The lease form id comes from a method so other callers can build queries against the
        // same form.
        String leaseFormId = getLeaseFormId();
        DataSet leaseDataSet = QueryServiceHelper.queryDataSet(algoKey + "getFinanceDataSet", leaseFormId, leaseselectfields, new QFilter[]{leaseFilter},null);
        leaseDataSet = new FinanceFieldLeaseConvert(leaseDataSet,queryDate).convertSource();
        // These names are read after the syndicate columns are removed, so the lease set is
        // projected onto the converted loan columns in the same order.
        String[] fieldNames = result.getRowMeta().getFieldNames();
        // 合并融资数据
        result = result.union(leaseDataSet.select(fieldNames));
        // This copies the original-currency amounts into src-prefixed fields before
        // tranDataSetRate replaces the originals. For example, a repayamount of 100 in the bill
        // currency stays 100 in srcrepayamount while repayamount is converted.
        result = result.addFields(
                new String[]{"repayamount", "drawamount", "repayedamount"},
                new String[]{"srcrepayamount", "srcdrawamount", "srcrepayedamount"}
        );

        // 外币转换
        result = AmountTransHelper.tranDataSetRate(result, orgViewId, baseCurrency,
                "currency", Arrays.asList("repayamount", "drawamount", "repayedamount", "repayamountsum").stream().collect(Collectors.toSet()), queryDate);
        //增加行列偏移
        result =  result.addFields(new String[]{"0.0","0.0"},
                    new String[]{MergeOffsetHandler.ROW_OFFSETFILENAME, MergeOffsetHandler.COL_OFFSETFILENAME});
        // 判断是否是跨组织
        List<Long> allViewOrgIds = TmcOrgDataHelper.getAllOrgIdsByViewId(orgViewId);
        // The offset fields are added first so both halves of the split share the same row
        // metadata.
        return handleGroup(result, allViewOrgIds);
    }

    /**
     * The filter string has its quotes removed so that innerorg is read as a parameter name bound
     * through paramMap, not as a literal. The first split set holds rows whose creditorinnerorg is
     * in the view and is marked isoutgroup "0". The remaining rows are marked "1", and the two
     * sets are unioned back together.
     */
    private static DataSet handleGroup(DataSet result, List<Long> allViewOrgs) {
        Map<String, Object> paramMap = new HashMap<>(4);
        paramMap.put("innerorg", allViewOrgs);
        QFilter isOutGroupFilter = new QFilter("creditorinnerorg", QCP.in, "innerorg");
        String[] exprArr = new String[]{isOutGroupFilter.toString().replace("'", "")};
        DataSet[] dataSets = DataSetHelper.splitByFilter(result, exprArr, paramMap, true);
        dataSets[0] = dataSets[0].updateField("isoutgroup", "0");
        dataSets[1] = dataSets[1].updateField("isoutgroup", "1");
        return dataSets[0].union(dataSets[1]);
    }


    /**
     * This method is public so that the lease query here and any caller outside this class use the
     * same form id.
     */
    public static String getLeaseFormId() {
        return "fl_leasecontractbill";
    }

    /**
     * 获取融资公用过滤条件
     */
    public static QFilter getQFilter(List<Long> allorgids, Date queryDate, boolean containCompany, boolean containSettleData) {
        // Loan bills qualify when they are audited, started accruing interest on or before the
        // query day, and are not yet cleared on that day. For example, a bill whose cleardate
        // equals the query day fails the large_than test and is excluded.
        QFilter qFilter = new QFilter("org", QCP.in, allorgids);
        qFilter.and("billstatus", QCP.equals, BillStatusEnum.AUDIT.getValue());//审核通过
        qFilter.and("startintdate", QCP.less_equals, DateUtils.getDataFormat(queryDate, false));
        qFilter.and(new QFilter("cleardate", QCP.large_than, DateUtils.getDataFormat(queryDate, false)).or(new QFilter("cleardate", QCP.is_null, null)));

        // Loan and sl bills are always eligible. Their settlement-center creditors are dropped
        // unless containSettleData is true.
        QFilter bankFilter = new QFilter("loantype", QCP.in, Arrays.asList("loan", "sl"));
        if (!containSettleData) {
            bankFilter.and("creditortype", QCP.not_equals, "settlecenter");
        }


        // Entrusted loans and commercial acceptances are added only when containCompany is true.
        // Bonds are always added.
        QFilter companyFilter = new QFilter("loantype", QCP.in, Arrays.asList("entrust", "ec"));
        QFilter bonfFilter = new QFilter("loantype", QCP.equals, "bond");

        QFilter loadTypeFilter;

        if (containCompany) {
            // 包括非银行
            loadTypeFilter = bankFilter.or(companyFilter).or(bonfFilter);
        } else {
            // 不包括委托贷款
            loadTypeFilter = bankFilter.or(bonfFilter);
        }
        // The loan-type alternatives are joined with OR among themselves and then ANDed onto the
        // organization, status and date conditions.
        return qFilter.and(loadTypeFilter);
    }


    /**
     * 获取融资租赁公用过滤条件
     */
    public static QFilter getLeaseQfilter(List<Long> allorgids, Date queryDate) {
        // Lease contracts qualify when they are audited, not in contract status A or B, of
        // loantype finlease, and active on the query day. Active means startdate is on or before
        // that day and enddate is strictly after it.
        QFilter qFilter = new QFilter("org", QCP.in, allorgids);
        qFilter.and("billstatus", QCP.equals, BillStatusEnum.AUDIT.getValue());//审核通过

        qFilter.and("contractstatus", QCP.not_in, Arrays.asList("A", "B"));//合同状态
        qFilter.and("loantype", QCP.equals, "finlease");
        qFilter.and("startdate", QCP.less_equals, DateUtils.getDataFormat(queryDate, false));
        qFilter.and("enddate", QCP.large_than, DateUtils.getDataFormat(queryDate, false));


        return qFilter;
    }

    /**
     * The key is built from the view, the query day and the base currency only. The organization
     * subset is not part of it, which is why getFinanceDataSet filters cached results afterwards.
     */
    public static String getCacheKey(Long orgviewId,Date queryDate, Long baseCurrency) {
        // Only the day of queryDate is in the key, so all queries for one view on the same day in
        // the same base currency share one cache entry.
        return "financeDataHelper-cachekey-" + orgviewId +"-" + DateUtils.formatString(queryDate, "yyyy-MM-dd") + "-" + baseCurrency;
    }


    /**
     * All registered IFinanceDataFilter extensions are called, but only the first returned
     * expression is used. If no extension responds, or the first expression is empty, the data set
     * is returned unchanged.
     */
    private static DataSet filterData(DataSet result) {
        String filter = "";
        PluginProxy<IFinanceDataFilter> pluginProxy = PluginProxy.create(IFinanceDataFilter.class, "kd.sdk.tmc.tda.extpoint.finance.IFinanceDataFilter");
        List<String> resultList = pluginProxy.callReplace(p -> p.getFilter());
        if (EmptyUtil.isNoEmpty(resultList)) {
            filter = resultList.get(0);
        }
        if (EmptyUtil.isEmpty(filter)) return result;
        // The plugin's string is applied as a DataSet filter expression, so it must name fields
        // present in the unioned result.
        return result.filter(filter);
    }


}
