/*
 * Builds a DataSet of audited bank credit limits for an org view as of a given day, with each
 * credit's used amount and its totals converted to a base currency. getAllCreditLimit moves the
 * day to the next midnight, then takes the set from CacheManager or builds it through
 * queryCreditLimitSet. That method queries cfm_creditlimit with the filter from getCreditFilter,
 * which an extension plugin may replace, and keeps only the newest credit of each extension chain.
 * It then joins the usage totals that computeUsedAmount sums from audited cfm_credituse bills and
 * their return entries. One queryDate bounds every date condition along this path.
 */
package kd.tmc.tda.common.helper;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.extplugin.PluginProxy;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.sdk.tmc.tda.extpoint.credit.ICreditGetDataInterface;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.helper.AmountTransHelper;
import kd.tmc.fbp.common.helper.DataSetCacheManagerHelper;
import kd.tmc.fbp.common.helper.TmcOrgDataHelper;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.tda.common.cache.CacheManager;

/**
 * @Description: 授信数据辅助类
 */
public class CreditDataHelper {

    /**
     * The key varies only by org view, day and base currency, so callers passing different org
     * lists for the same view, day and currency share one cached set.
     */
    public static String getCacheKey(Long orgviewId, Date queryDate, Long baseCurrency) {
        return "creditDataHelper-cachekey-" + orgviewId + "-" + DateUtils.formatString(queryDate,"yyyy-MM-dd") + "-" + baseCurrency;
    }

    /**
     * Returns the credits of the orgs in allorgids as of the end of date. The date is truncated
     * and moved one day on, so a call for day D queries with midnight of D+1, and date fields must
     * fall strictly before that. When query caching is on and the key is not marked no-cache, the
     * cached set covers the whole view and is narrowed here to allorgids; otherwise the supplier
     * queried only allorgids and no filter is applied.
     */
    public static DataSet getAllCreditLimit(String algoKey, Long orgview, List<Long> allorgids, Date date, Long basecurrency) {
        Date queryDate = DateUtils.getNextDay(DateUtils.truncateDate(date), 1);
        String cacheKey = getCacheKey(orgview, queryDate, basecurrency);
        boolean noCache = DataSetCacheManagerHelper.isNoCache(cacheKey);
        boolean isQueryCache = SysParamHelper.getQueryCacheFlag();
        // Both flags are read before the supplier runs, so the supplier and the narrowing filter
        // below agree on whether the set covers the whole view.
        DataSet cacheOrElseGet = CacheManager.getCacheOrElseGet(orgview, algoKey, cacheKey, () -> queryCreditLimitSet(orgview, allorgids, basecurrency, queryDate, noCache, isQueryCache));
        if (isQueryCache && !noCache) {
            cacheOrElseGet = cacheOrElseGet.filter("org in ids", Collections.singletonMap("ids", allorgids));
        }
        return cacheOrElseGet;
    }

    private static DataSet queryCreditLimitSet(Long orgview, List<Long> allorgids, Long basecurrency, Date queryDate, boolean noCache, boolean isQueryCache) {
        List<Long> quaryOrgIds = allorgids;
        if (isQueryCache && !noCache) {
            // 启用查询缓存时按组织视图取全部组织，缓存结果再按传入组织过滤
            quaryOrgIds = TmcOrgDataHelper.getAllOrgIdsByViewId(orgview);
        }
        QFilter creditFilter = getCreditFilter(quaryOrgIds, queryDate);
        // isdomestic is '1' when the bank's country has two-letter code CN or three-letter code
        // CHN, when the country id is 0, or when both codes are blank; otherwise it is '0'.
        String selectColField = "id,number,org,sourcebillids.fbasedataid sourceid,totalamt,currency,currency.name currencyname,"
                + "bank.finorgtype.type as finorgtype,bank.name bankorgname, bank.bank_cate as bankcate,bank.bank_cate.name as bankname,"
                + "case when bank.country.twocountrycode = 'CN' then '1' else case when bank.country.threecountrycode = 'CHN' then '1' else "
                + "case when bank.country = 0 or (TRIM(bank.country.twocountrycode) = '' and TRIM(bank.country.threecountrycode) = '') then '1' else '0' end end end isdomestic,"
                + "closedate,creditprop,number creditno,contractno,banktype,credittype.name credittypename,startdate,enddate,guartype";
        DataSet allCreditLimitSet = QueryServiceHelper.queryDataSet("DecisionAnlsHelper.getAllCreditLimit", "cfm_creditlimit", selectColField,
                new QFilter[]{creditFilter}, null);

        // 展期生成的授信只保留最新的一条，并排除已关闭的授信
        String sic = "id,number,org,sourceid,totalamt,currency,currencyname,finorgtype,bankorgname,bankcate,bankname,isdomestic,closedate,creditprop,creditno,contractno,banktype,credittypename,startdate,enddate,guartype";
        // A self left join on id = sourceid marks every credit that a later extension points back
        // to; dropping those keeps only the newest credit in each chain. The right side is a copy,
        // as a DataSet is read only once.
        allCreditLimitSet = allCreditLimitSet.leftJoin(allCreditLimitSet.copy()).on("id", "sourceid")
                .select(sic.split(","), new String[]{"id as assrcid"})
                .finish()
                .filter("assrcid is null")
                .filter("closedate >= queryDate or closedate is null", Collections.singletonMap("queryDate", queryDate));
        // 授信使用情况信息汇总
        DataSet creditLimitUse = computeUsedAmount(allCreditLimitSet, queryDate);

        // Credits without usage bills get nulls from this left join; updateFields turns null or
        // negative useamount and returnamount into 0.0 so that the subtraction below stays
        // numeric.
        allCreditLimitSet = allCreditLimitSet.leftJoin(creditLimitUse).on("id", "creditlimit")
                .select(sic.split(","), new String[]{"useamount", "returnamount"})
                .finish()
                .updateFields(new String[]{"useamount", "returnamount"}, new String[]{"case when useamount is null or useamount<0 then 0.0 else useamount end",
                        "case when returnamount is null or returnamount<0 then 0.0 else returnamount end"});
        // 循环授信的已用额度需扣减归还金额
        String props = sic + ",totalamt originaltotalamt,case when creditprop='circle' then useamount-returnamount else useamount end useamt";
        // A 'circle' credit with useamount 100 and returnamount 30 gets useamt 70, while any other
        // creditprop keeps 100. originaltotalamt and originaluseamt keep the amounts in the
        // credit's own currency, because only totalamt and useamt are converted next.
        allCreditLimitSet = allCreditLimitSet.select(props).addField("useamt", "originaluseamt");
        // 按查询日期的前一天（即传入日期）取汇率
        Date transDate = DateUtils.getDataFormat(DateUtils.getNextDay(queryDate, -1), false);
        allCreditLimitSet = AmountTransHelper.tranDataSetRate(allCreditLimitSet, orgview, basecurrency, "currency",
                Arrays.asList("totalamt", "useamt").stream().collect(Collectors.toSet()), transDate);
        return allCreditLimitSet;
    }

    /**
     * Returns one row per credit id, where useamount is the sum of its bill amounts and
     * returnamount is the sum of their return entries. The ids are read from a copy so that the
     * caller can still use allCreditLimitSet.
     */
    private static DataSet computeUsedAmount(DataSet allCreditLimitSet, Date queryDate) {
        // 只取 creditlimit in (...) 数据
        Set<Long> ids = DecisionCommonHelper.getFieldValues(allCreditLimitSet.copy(), "id", Long.class);
        QFilter creditUseFilter = new QFilter("creditlimit", "in", ids).and("amount", ">", BigDecimal.ZERO)
                .and("createtime", "<", queryDate)
                .and("sourcetype", "!=", "cfm_loan_apply")
                .and("billstatus", "=", BillStatusEnum.AUDIT.getValue());
        DataSet creditLimitUse = QueryServiceHelper.queryDataSet("DecisionAnlsHelper.getAllCreditLimit", "cfm_credituse", "id,creditlimit,amount", new QFilter[]{creditUseFilter}, null);
        // 使用单的归还信息从归还分录中获取
        creditUseFilter.and("returnentry.e_returntime", "<", queryDate);
        // The return-time condition is added only after the first query has run, so bill amounts
        // are not limited by it; this second query reads only return entries dated before
        // queryDate.
        DataSet creditLimitUseEntry = QueryServiceHelper.queryDataSet("DecisionAnlsHelper.getAllCreditLimit", "cfm_credituse", "id,creditlimit,returnentry.e_amount returnamount", new QFilter[]{creditUseFilter}, null);
        // Each return entry gives its own joined row, so a bill of 100 with returns of 20 and 30
        // yields (100,20) and (100,30). Grouping by id, creditlimit and amount turns this into
        // (100,50), so the amount is counted once. Grouping per credit then adds a bill of 40 with
        // no returns to give useamount 140 and returnamount 50.
        creditLimitUse = creditLimitUse.leftJoin(creditLimitUseEntry).on("id", "id").select(new String[]{"id", "creditlimit", "amount"}, new String[]{"returnamount"})
                .finish()
                .select("id,creditlimit,amount,case when returnamount is null then 0 else returnamount end returnamount");
        // 保留 id,creditlimit,amount,returnamount,其中 id,creditlimit,amount 是唯一的
        creditLimitUse = creditLimitUse.select(new String[]{"id","creditlimit","amount","returnamount"})
                .groupBy(new String[]{"id","creditlimit","amount"})
                .sum("returnamount").finish()
                .select(new String[]{"creditlimit","amount", "returnamount"})
                .groupBy(new String[]{"creditlimit"})
                .sum("amount","useamount").sum("returnamount").finish();
        return creditLimitUse;
    }

    /**
     * With queryDate = D+1, a credit passes when startdate is before D+1 and enddate is on or
     * after D. The result goes through getExtendFilter, so a plugin can replace the whole filter,
     * org condition included.
     */
    private static QFilter getCreditFilter(List<Long> allOrgIds, Date queryDate) {
        QFilter filter = new QFilter("org", "in", allOrgIds);
        filter.and("status", "=", BillStatusEnum.AUDIT.getValue()).and("banktype", "=", "bd_finorginfo");
        // 开始日期 < 查询日期，结束日期 >= 查询日期前一天
        Date endDate = DateUtils.getNextDay(queryDate, -1);
        filter.and("startdate", "<", queryDate).and("enddate", ">=", endDate);
        return getExtendFilter(filter);
    }

    // 通过扩展插件替换授信过滤条件
    public static QFilter getExtendFilter(QFilter qFilter) {
        PluginProxy<ICreditGetDataInterface> pluginProxy = PluginProxy.create(ICreditGetDataInterface.class, "kd.sdk.tmc.tda.extpoint.credit.ICreditGetDataInterface");
        List<Object> lists = pluginProxy.callReplace(plugin -> plugin.getTdaCreditExtendFilter(qFilter));
        // Only the first callReplace result is used, and only when it is non-empty; otherwise the
        // filter passed in is returned unchanged.
        if (EmptyUtil.isNoEmpty(lists) && EmptyUtil.isNoEmpty(lists.get(0))) {
            return (QFilter)lists.get(0);
        }
        return qFilter;
    }

}
