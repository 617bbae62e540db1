/*
 * Loads investment data, from financial product subscriptions and fixed deposits, for a list of
 * orgs. It gives either balances on the query date or data for the interest periods of a date
 * range. Both entry points build a cache key and an optional period list, then call
 * doGetInvestDataSet. That method either caches the whole view and filters it to the requested
 * companies, or queries only those orgs. Either way the bills are limited to audited bills that
 * match the channel rules and overlap the queried period. Afterwards, finorgtype '1' rows are
 * dropped unless the settlement-center parameter is on, and isoffset is set again for the
 * requested orgs.
 */
package kd.tmc.tda.common.helper;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.orm.query.QFilter;
import kd.bos.util.CollectionUtils;
import kd.tmc.fbp.common.enums.BeBillStatusEnum;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.enums.InvestTypeEnum;
import kd.tmc.fbp.common.helper.DataSetCacheManagerHelper;
import kd.tmc.fbp.common.helper.InvestCommonHelper;
import kd.tmc.fbp.common.helper.TmcOrgDataHelper;
import kd.tmc.fbp.common.model.tda.invest.InvestRequest;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.tda.common.cache.CacheManager;
import kd.tmc.tda.common.enums.DateRangeEnum;

import org.apache.commons.lang.StringUtils;

public class InvestDataHelper {

    /**
     * These four investment types are the only ones the deposit filter accepts.
     */
    private static final List<String> INVEST_TYPE_LIST = Arrays.asList(InvestTypeEnum.notice.getValue(),
            InvestTypeEnum.fixed.getValue(),
            InvestTypeEnum.structure.getValue(),
            InvestTypeEnum.huge.getValue()
    );

    public static DataSet getInvestBalanceDataSet(String algoKey, List<Long> orgIds, Date queryDate,
                                                  Long baseCurrency, Long orgViewId) {
        return getInvestDataSet(algoKey, orgIds, queryDate, baseCurrency, orgViewId, null);
    }

    public static DataSet getInvestDataSet(String algoKey, List<Long> orgIds,
                                           Date queryDate, Long baseCurrency, Long orgViewId, DateRangeEnum dateRange) {
        boolean isBalanceOnly = dateRange == null;
        // A balance query uses the suffix "amount", and a range query uses the range value plus
        // "principle". The detail method builds the same key for the same range, so the two share
        // one cached set.
        String cacheKey = getCacheKey(orgViewId, queryDate, isBalanceOnly ? "amount" : dateRange.getValue() + "principle", baseCurrency);
        List<Object[]> dateList = isBalanceOnly ? null : getDateList(dateRange, queryDate);
        DataSet result = doGetInvestDataSet(algoKey, cacheKey, orgIds, queryDate, baseCurrency, orgViewId, dateList);
        if (isBalanceOnly) {
            return result;
        } else {
            // Range queries keep only rows not marked for offset; balance queries return offset
            // rows too.
            return result.filter("isoffset='0'");
        }
    }

    public static DataSet getInvestDetailDataSet(String algoKey, List<Long> orgIds,
                                                 Date queryDate, Long baseCurrency, Long orgViewId, DateRangeEnum dateRange) {
        // dateRange must not be null here, because getValue is called on it. Unlike
        // getInvestDataSet, offset rows are not removed.
        String cacheKey = getCacheKey(orgViewId, queryDate, dateRange.getValue() + "principle", baseCurrency);
        List<Object[]> dateList = getDateList(dateRange, queryDate);
        return doGetInvestDataSet(algoKey, cacheKey, orgIds, queryDate, baseCurrency, orgViewId, dateList);
    }

    private static DataSet doGetInvestDataSet(String algoKey, String cacheKey, List<Long> orgIds,
                                              Date queryDate, Long baseCurrency, Long orgViewId, List<Object[]> dateList) {
        DataSet result;
        boolean isQueryDataCache = SysParamHelper.getQueryCacheFlag();
        boolean isNoCache = DataSetCacheManagerHelper.isNoCache(cacheKey);
        //缓存整个视图的数据，再按组织过滤
        if (isQueryDataCache && !isNoCache) {
            List<Long> allOrgIds = TmcOrgDataHelper.getAllOrgIdsByViewId(orgViewId);
            boolean isBalanceOnly = dateList == null;
            // A range query spans from the start of the first period to the end of the last
            // period. A balance query uses the query date for both ends.
            Date queryStartDate = isBalanceOnly ? queryDate : (Date) dateList.get(0)[0];
            Date queryEndDate = isBalanceOnly ? queryDate : (Date) dateList.get(dateList.size() - 1)[1];
            // The filters are built from every org of the view, so the cached set holds the whole
            // view and is then narrowed by company.
            result = CacheManager.getCacheOrElseGet(orgViewId, algoKey, cacheKey, () -> InvestCommonHelper
                    .getAllViewData(new InvestRequest(algoKey, queryDate, baseCurrency, orgViewId, dateList,
                            getFinsubScribeFilter(allOrgIds, queryStartDate, queryEndDate),
                            getDepositFilter(allOrgIds, queryStartDate, queryEndDate)
                    )));
            // The requested orgs are matched on the company field of the returned rows.
            result = result.filter("company in orgIds", Collections.singletonMap("orgIds",orgIds));
        } else {
            boolean isBalanceOnly = dateList == null;
            Date queryStartDate = isBalanceOnly ? queryDate : (Date) dateList.get(0)[0];
            Date queryEndDate = isBalanceOnly ? queryDate : (Date) dateList.get(dateList.size() - 1)[1];
            // Without caching, the bill filters are built from the requested orgs directly, so no
            // company filter follows.
            QFilter filter = getFinsubScribeFilter(orgIds, queryStartDate, queryEndDate);
            QFilter depositFilter = getDepositFilter(orgIds, queryStartDate, queryEndDate);
            InvestRequest request = new InvestRequest(algoKey, queryDate, baseCurrency, orgViewId, dateList, filter, depositFilter);
            result = InvestCommonHelper.getAllViewData(request);
        }

        //判断是否资金结算中心，如果不是则过滤掉finorgtype为1的数据
        boolean isSettlementCenter = BasicParamHelper.getAppBooleamParameter("tda_acct_queryparamset", "issettlementcenter");
        // This drop happens before isoffset is set, so the case expression only sees rows that are
        // still kept.
        if (!isSettlementCenter) {
            result = result.filter("finorgtype != '1'");
        }

        //按查询组织标记需抵消的数据
        if (CollectionUtils.isNotEmpty(orgIds)) {
            StringBuilder offSetSb = new StringBuilder("case when finorgtype = '3' and businessunit in (");
            if (isSettlementCenter) {
                // Example: with orgs 10 and 20 and no settlement center, the expression is "case
                // when finorgtype = '3' and businessunit in (10,20) then '1' else '0' end". With a
                // settlement center, type '1' rows are matched too.
                offSetSb = new StringBuilder("case when (finorgtype = '3' or finorgtype = '1')  and businessunit in (");
            }
            offSetSb.append(StringUtils.join(orgIds, ","))
                    .append(") then '1' else '0' end ");
            result = result.updateField("isoffset", offSetSb.toString());
        }
        return result;
    }

    /**
     * 理财申购过滤条件
     */
    private static QFilter getFinsubScribeFilter(List<Long> orgIds, Date beginDate, Date endDate) {
        QFilter filter = new QFilter("billstatus", "=", BillStatusEnum.AUDIT.getValue());
        filter.and("finservicestatus", "!=", "subscribe_ing");
        // A bill passes if it is online with bank status TS, if it is offline, or if it is a
        // renewal, whatever its channel.
        QFilter channelFilter = QFilter.of("((tradechannel = ? AND bebankstatus = ?) OR tradechannel = ? OR isrenewal='1')",
                "online", BeBillStatusEnum.TS.getValue(), "offline");
        filter.and(channelFilter);
        filter.and(getDateFilter(beginDate, endDate, "valuedate", "cleardate"));
        // Subscriptions are matched on org.id, while deposits below are matched on org.
        filter.and("org.id", "in", orgIds);
        return filter;
    }

    /**
     * 定期存款过滤条件
     */
    private static QFilter getDepositFilter(List<Long> orgIds, Date beginDate, Date endDate) {
        QFilter filter = new QFilter("billstatus", "=", BillStatusEnum.AUDIT.getValue());
        filter.and("investvarieties.investtype", "in", INVEST_TYPE_LIST);
        filter.and("bizstatus", "!=", "subscribe_ing");
        QFilter channelFilter = QFilter.of("((tradechannel = ? AND bebankstatus = ?) OR tradechannel = ? OR isredepositgenerate='1')",
                "online", BeBillStatusEnum.TS.getValue(), "offline");
        filter.and(channelFilter);
        // Deposits use intdate as the start field, while subscriptions use valuedate.
        filter.and(getDateFilter(beginDate, endDate, "intdate", "cleardate"));
        filter.and("org", "in", orgIds);
        return filter;
    }

    /**
     * Keeps bills that overlap the period. The bill must start on or before the period end, and
     * its clear date must be empty or later than the period start. A bill cleared exactly on the
     * start day is left out, because the comparison is strict.
     */
    private static QFilter getDateFilter(Date queryStartDate, Date queryEndDate, String intdateName, String cleardateName) {
        QFilter dateFilter = new QFilter(intdateName, "<=", queryEndDate);
        QFilter clearDateFilter = QFilter.isNull(cleardateName).or(new QFilter(cleardateName, ">", queryStartDate));
        return dateFilter.and(clearDateFilter);
    }


    /**
     * 按查询范围获取计息起始区间列表
     */
    private static List<Object[]> getDateList(DateRangeEnum dateRange, Date queryDate) {
        // A null range gives an empty list; callers that query balances pass no range at all and
        // never reach this.
        if (EmptyUtil.isEmpty(dateRange)) {
            return Collections.emptyList();
        }
        List<Object[]> dateList;
        // Each named range asks for its own periods; any other range value gets the full list from
        // getAllInvestQueryDateList.
        switch (dateRange) {
            case YEAR:
                dateList = FinanceCostDateHelper.getInvestQueryDateList(queryDate, DateRangeEnum.YEAR.getValue());
                break;
            case HALF_YEAR:
                dateList = FinanceCostDateHelper.getInvestQueryDateList(queryDate, DateRangeEnum.HALF_YEAR.getValue());
                break;
            case SEASON:
                dateList = FinanceCostDateHelper.getInvestQueryDateList(queryDate, DateRangeEnum.SEASON.getValue());
                break;
            case MONTH:
                dateList = FinanceCostDateHelper.getInvestQueryDateList(queryDate, DateRangeEnum.MONTH.getValue());
                break;
            default:
                dateList = FinanceCostDateHelper.getAllInvestQueryDateList(queryDate);
                break;
        }
        return dateList;
    }

    private static String getCacheKey(Long orgViewId, Date queryDate, String amountOrPrinciple, Long baseCurrency) {
        // There is no separator between the date and the suffix, giving for example
        // "InvestDataHelper-cachekey-100-<yyyy-MM-dd>amount-1".
        return InvestDataHelper.class.getSimpleName() + "-cachekey-" + orgViewId + "-" + DateUtils.formatString(queryDate, "yyyy-MM-dd") + amountOrPrinciple + "-" + baseCurrency;
    }
}
