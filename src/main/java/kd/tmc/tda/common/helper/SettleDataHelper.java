/*
 * Loads settlement datasets for a financial org view: the day's transaction details, monthly
 * summaries from the last twelve months and large-amount bills. Each loads through CacheManager
 * under a key of view, query date and business key. When query caching is on and the key is not
 * marked no-cache, the loader queries every org of the view, and the result is then filtered down
 * to the caller's orgs, so one cached set serves any org scope. Amount fields are converted to the
 * base currency. The date helpers build bizdate range conditions and their parameter maps.
 */
package kd.tmc.tda.common.helper;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.extplugin.PluginProxy;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.sdk.tmc.tda.extpoint.transdetail.ITransDetailGetDataInterface;
import kd.tmc.fbp.common.enums.FinOrgTypeEnum;
import kd.tmc.fbp.common.helper.AmountTransHelper;
import kd.tmc.fbp.common.helper.DataSetCacheManagerHelper;
import kd.tmc.fbp.common.helper.TmcOrgDataHelper;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.tda.common.cache.CacheManager;

/**
 * @description 结算数据模版转换所需过滤条件
 *
 */
public class SettleDataHelper {
    private static final String BIZ_DATE = "bizdate";
    private static final String ENTITY_TRANSDETAILSUMMARY = "tda_transdetailsummary";
    /**
     * Number of months the summary query reaches back.
     */
    private static int dateOffset = 12;
    private static String MONTH_DATE = "monthdate";
    public static final String COMPANY = "company";
    /**
     * Range expressions over bizdate whose names last7Day, lastMonth, last2Month, last6Month and
     * queryDate must be bound as parameters by whoever evaluates them.
     */
    public static final String[] FILTER_EXPRS = {BIZ_DATE + " >= last7Day and " + BIZ_DATE + " <= queryDate",
            BIZ_DATE + " >= lastMonth and " + BIZ_DATE + " <= queryDate",
            BIZ_DATE + " >= last2Month and " + BIZ_DATE + " <= queryDate",
            BIZ_DATE + " >= last6Month and " + BIZ_DATE + " <= queryDate" };

    /**
     * @description     查询日间收支(bei_transdetail)
     *
     * @param algoKey   算法key
     * @param orgViewId 财务组织视图
     * @param baseCurrency  取数币别
     * @param date      查询日期
     * @param allOrgIds     组织范围
     * @return DataSet
     */
    public static DataSet queryTransDetail(String algoKey, Long orgViewId, Long baseCurrency,
                                           Date date, List<Long> allOrgIds, String businessKey) {
        // The base currency is part of the key because the cached amounts are already converted
        // into it.
        String cacheKey = getCacheKey(orgViewId, date, businessKey + "-" + baseCurrency);
        // Both flags are read before the loader runs, and the same values decide both widening the
        // org scope inside it and narrowing the result afterwards.
        boolean isQueryCache = SysParamHelper.getQueryCacheFlag();
        boolean noCache = DataSetCacheManagerHelper.isNoCache(cacheKey);
        DataSet cacheOrElseGet = CacheManager.getCacheOrElseGet(orgViewId, algoKey, cacheKey, () -> {
            List<Long> quaryOrgIds = allOrgIds;
            if (isQueryCache && !noCache) {
                // Widening to the whole view keeps the cached set valid for any later org subset.
                quaryOrgIds = TmcOrgDataHelper.getAllOrgIdsByViewId(orgViewId);
            }
            // areaRange is "domestic" when the bank country has the two-letter code CN, the
            // three-letter code CHN, a country id of 0, or both codes set to a single space.
            // Otherwise it is "overseas".
            String currDaySic = "company, currency, creditamount, debitamount, "
                    + "case when bank.country.twocountrycode = 'CN' then 'domestic' else case "
                    + "when bank.country.threecountrycode = 'CHN' then 'domestic' else case "
                    + "when bank.country = 0 or (bank.country.twocountrycode = ' ' and bank.country.threecountrycode = ' ') then 'domestic' else 'overseas' end end end as areaRange";
            QFilter transDetailsFilter = getTransDetailsFilter(quaryOrgIds, date);
            DataSet  dataSet = QueryServiceHelper.queryDataSet(algoKey, "bei_transdetail",
                    currDaySic, transDetailsFilter.toArray(), null);
            // 按汇率设置转换币别
            dataSet = AmountTransHelper.tranDataSetRate(
                    dataSet, orgViewId, baseCurrency, "currency", new HashSet<>(Arrays.asList("creditamount", "debitamount")), date);
            return dataSet;
        });
        // 使用缓存时按组织范围过滤
        if(isQueryCache && !noCache) {
            // Narrows the view-wide cached set back to the requested orgs.
            cacheOrElseGet = cacheOrElseGet.filter("company in ids", Collections.singletonMap("ids", allOrgIds));
        }

        return cacheOrElseGet;
    }

    private static QFilter getTransDetailsFilter(List<Long> allOrgIds, Date date) {
        // The bizdate range [date, next day) covers the whole query day at any time of day,
        // provided date itself is at midnight.
        Date nextDay = DateUtils.getNextDay(date, 1);
        QFilter filter = new QFilter(COMPANY, "in", allOrgIds).and(BIZ_DATE, ">=", date)
                .and(BIZ_DATE, "<", nextDay)
                .and("bank.finorgtype.type", "!=", FinOrgTypeEnum.CLEARINGHOUSE.getValue());
        // Bank accounts whose financial institution type is clearing house are excluded, and any
        // extension filter is added last.
        return filter.and(getExtendFilter());
    }

    /**
     * @description 可通过扩展插件追加交易明细过滤条件
     *
     * @return QFilter
     */
    public static QFilter getExtendFilter() {
        PluginProxy<ITransDetailGetDataInterface> pluginProxy = PluginProxy
                .create(ITransDetailGetDataInterface.class, "kd.sdk.tmc.tda.extpoint.transdetail.ITransDetailGetDataInterface");
        // Only the first plugin result is used. With no plugin or an empty result, "1=1" matches
        // every row, so the and-ed filter is unchanged.
        List<Object> lists = pluginProxy.callReplace(plugin -> plugin.getExtendFilter());
        if(EmptyUtil.isNoEmpty(lists) && EmptyUtil.isNoEmpty(lists.get(0))){
            return (QFilter)lists.get(0);
        }else{
            return QFilter.of("1=1");
        }
    }

    /**
     * @description     查询historyTransDetail(tda_transdetailsummary)
     *
     * @param algoKey   算法key
     * @param orgViewId 财务组织视图
     * @param baseCurrency 取值币别
     * @param allOrgIds   组织范围
     * @param date      查询日期
     * @return DataSet
     */
    public static DataSet queryTransDetailsSummary(String algoKey, Long orgViewId, Long baseCurrency,
                                           List<Long> allOrgIds, Date date) {
        // As with the daily details, the key carries the base currency because the cached amounts
        // are converted.
        String cacheKey = getCacheKey(orgViewId, date, "transDetailsSummary-" + baseCurrency);
        boolean isQueryCache = SysParamHelper.getQueryCacheFlag();
        boolean noCache = DataSetCacheManagerHelper.isNoCache(cacheKey);
        DataSet cacheOrElseGet = CacheManager.getCacheOrElseGet(orgViewId, algoKey, cacheKey, () -> {
            List<Long> quaryOrgIds = allOrgIds;
            if (isQueryCache && !noCache) {
                quaryOrgIds = TmcOrgDataHelper.getAllOrgIdsByViewId(orgViewId);
            }
            QFilter transDetailFilter = getTransDetailsSummaryFilter(quaryOrgIds, date);
            // One row per summary entry, keeping org and month with each entry's currency,
            // amounts, counts and area.
            String selectTransDetailsSummary =
                    "org, org.name org_name, monthdate, entry.currency currency, entry.creditamount creditamount, entry.debitamount debitamount," +
                            "entry.creditcount creditcount, entry.debitcount debitcount, entry.area as areaRange";
            // 查询历史汇总数据
            DataSet transDetailDataSet = QueryServiceHelper.queryDataSet("SettleDataHelper", ENTITY_TRANSDETAILSUMMARY, selectTransDetailsSummary, transDetailFilter.toArray(), null);
            // 按汇率设置转换币别
            return AmountTransHelper.tranDataSetRate(
                    transDetailDataSet, orgViewId, baseCurrency, "currency", new HashSet<>(Arrays.asList("creditamount", "debitamount")), date);
        });
        // 使用缓存时按组织范围过滤
        if(isQueryCache && !noCache) {
            cacheOrElseGet = cacheOrElseGet.filter("org in ids", Collections.singletonMap("ids", allOrgIds));
        }
        return cacheOrElseGet;
    }


    private static QFilter getTransDetailsSummaryFilter(List<Long> allOrgIds, Date date) {
        // A query date in month M gives the first day of month M-12, and rows from that month
        // onward are kept with no upper bound.
        Date starDate = DateUtils.getFirstDateOfAnyMonth(date, -dateOffset);
        QFilter qFilter = new QFilter("org.id", "in", allOrgIds);
        qFilter.and(MONTH_DATE, ">=", starDate);
        return qFilter;
    }

    /**
     * @description     查询大额账单(tda_bigamountbill)
     *
     * @param algoKey   算法key
     * @param orgViewId 财务组织视图
     * @param allOrgIds   组织范围
     * @param date      查询日期
     * @return DataSet
     */
    public static DataSet queryBigAmtSet(String algoKey, Long orgViewId, List<Long> allOrgIds, Date date) {
        // No currency in the key, since these bill amounts are not converted.
        String cacheKey = getCacheKey(orgViewId, date, "queryBigAmt");
        boolean isQueryCache = SysParamHelper.getQueryCacheFlag();
        boolean noCache = DataSetCacheManagerHelper.isNoCache(cacheKey);
        DataSet cacheOrElseGetSet = CacheManager.getCacheOrElseGet(orgViewId, algoKey, cacheKey, () -> {
            List<Long> quaryOrgIds = allOrgIds;
            if (isQueryCache && !noCache) {
                quaryOrgIds = TmcOrgDataHelper.getAllOrgIdsByViewId(orgViewId);
            }
            QFilter filter = getBigAmtFilter(quaryOrgIds, date);
            // org.id is selected as orgid, which the post-cache filter uses, and again as rowid.
            String selectFields = "billno, bizdate, creditamount, debitamount, org.id as orgid, org.id as rowid" +
                    ", org.name as orgname, currency, currency.id, currency.name as currencyname" +
                    ", accountbank.bankaccountnumber as accountbank, bank.name as bankname, entityname" +
                    ", moneyflow, oppname, region, usage";
            return QueryServiceHelper.queryDataSet("SettleDataHelper", "tda_bigamountbill", selectFields, filter.toArray(), null);
        });
        // 使用缓存时按组织范围过滤
        if(isQueryCache && !noCache) {
            // Narrows the view-wide cached bills to the requested orgs.
            cacheOrElseGetSet = cacheOrElseGetSet.filter("orgid in ids", Collections.singletonMap("ids", allOrgIds));
        }
        return cacheOrElseGetSet;
    }

    protected static QFilter getBigAmtFilter(List<Long> allOrgIds, Date date) {
        QFilter filter = new QFilter("org.id", "in", allOrgIds);
        // The upper bound is inclusive of date.
        filter.and(new QFilter(BIZ_DATE, "<=", date));
        // 近六个月（含当月）
        Date startDate = DateUtils.getDataFormat(date, true);
        // Stepping back five months from the normalised date gives six months, including the
        // current one.
        filter.and(new QFilter(BIZ_DATE, ">=", DateUtils.getFirstDateOfAnyMonth(startDate, -5)));
        return filter;
    }

    /**
     * Returns "bizdate>=" followed by a parameter name and stores the start date under that same
     * name in dateParamsMap, so both must be used together. A null range means six_month, and any
     * unknown range falls to seven_day. For example, "two_month" gives "bizdate>=two_month" with
     * the first day of the previous month at midnight.
     */
    public static String getFilterDateStr(Date queryDate, String dateRange, Map<String, Object> dateParamsMap) {
        String filterDateStr="bizdate>=";
        if(dateRange == null)  dateRange="six_month";
        switch (dateRange){
            case "one_month":
                Date last1Month = getFirstDayTimeOfAnyMonth(queryDate, 0);
                filterDateStr += "one_month";
                dateParamsMap.put("one_month", last1Month);
                break;
            case "two_month":
                Date last2Month = getFirstDayTimeOfAnyMonth(queryDate, -1);
                filterDateStr += "two_month";
                dateParamsMap.put("two_month", last2Month);
                break;
            case "six_month":
                Date last6Month = getFirstDayTimeOfAnyMonth(queryDate, -5);
                filterDateStr += "six_month";
                dateParamsMap.put("six_month", last6Month);
                break;
            case "seven_day":
            default:
                // Seven days before queryDate per DateUtils.getLastDay, truncated by
                // DateUtils.truncateDate.
                Date last7Day = DateUtils.truncateDate(DateUtils.getLastDay(queryDate, 7));
                filterDateStr += "seven_day";
                dateParamsMap.put("seven_day", last7Day);
        }
        return filterDateStr;

    }

    /**
     * Calls for the same view, business key and calendar day share one entry. A view of 100 with
     * "queryBigAmt" gives "settleDataHelper-queryBigAmt-cachekey-100-" followed by the yyyy-MM-dd
     * date. The queries that convert amounts put their base currency into the business key.
     */
    public static String getCacheKey(Long orgviewId, Date queryDate, String businessKey) {
        return "settleDataHelper-" + businessKey + "-cachekey-" + orgviewId + "-" +
                DateUtils.formatString(queryDate, "yyyy-MM-dd");
    }

    /**
     * An offset of 0 gives the first day of the date's month, and -5 gives the first day five
     * months earlier, at midnight.
     */
    public static Date getFirstDayTimeOfAnyMonth(Date date, int offset) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Calendar.add carries into the year, so offset -5 from the third month lands on the tenth
        // month of the previous year. The day is set to 1 only after the month shift.
        calendar.add(Calendar.MONTH, offset);
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMinimum(Calendar.DAY_OF_MONTH));
        // Time fields are reset in the JVM's default time zone, which Calendar.getInstance uses.
        calendar.set(Calendar.HOUR_OF_DAY, calendar.getActualMinimum(Calendar.HOUR_OF_DAY));
        calendar.set(Calendar.MINUTE,calendar.getActualMinimum(Calendar.MINUTE));
        calendar.set(Calendar.SECOND, calendar.getActualMinimum(Calendar.SECOND));
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

}
