/*
 * Builds the interest-bearing liability distribution DataSet for a list of orgs on a query date in
 * a base currency. Raw rows come from FinanceDataHelper. Lease rows (sourcetype=3) and all other
 * rows are each run through RepayPlanHelper and then joined again. If query caching is on, the
 * whole org view is cached and then filtered to the requested orgs. Rows whose creditorinnerorg is
 * not 0 then get merge-offset fields before being joined back.
 */
package kd.tmc.tda.common.helper;

import java.util.Collections;
import java.util.Date;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.tmc.fbp.common.helper.DataSetCacheManagerHelper;
import kd.tmc.fbp.common.helper.TmcOrgDataHelper;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.tda.common.cache.CacheManager;

public class FinanceInterestBearLiaDisDatahelper {
    public static DataSet getInterstBearLiaDisDataSet(String algoKey, List<Long> allorgids, Date queryDate,
                                                      Long baseCurrency, Long orgViewId, Long orgId, DataSet orgDateSet) {
        // The cache key depends only on the org view, the query day and the base currency, so one
        // cached entry serves every org subset of that view.
        String cacheKey = getCacheKey(orgViewId, queryDate, baseCurrency);
        // Caching is used only when the system query-cache flag is on and this key is not marked
        // no-cache; both checks run on every call.
        boolean isQueryDataCache = SysParamHelper.getQueryCacheFlag();
        boolean isNoCache = DataSetCacheManagerHelper.isNoCache(cacheKey);
        DataSet result;
        if (isQueryDataCache && !isNoCache) {
            List<Long> allViewOrgs = TmcOrgDataHelper.getAllOrgIdsByViewId(orgViewId);
            // The loader is given every org of the view, not only allorgids, so one cached set can
            // be reused for any org subset and must then be filtered.
            result = CacheManager.getCacheOrElseGet(orgViewId, algoKey, cacheKey, () -> getAllViewData(algoKey, queryDate, baseCurrency, orgViewId, allViewOrgs));
            result = result.filter("org in allorgids", Collections.singletonMap("allorgids", allorgids));
        } else {
            // This path loads only the requested orgs, so it needs no org filter afterwards.
            result = getAllViewData(algoKey, queryDate, baseCurrency, orgViewId, allorgids);
        }

        // The caller may pass its org date set to skip this extra load.
        if (orgDateSet == null) {
            orgDateSet = TmcOrgDataHelper.getOrgDateSet(orgViewId);
        }

        // With the second argument true, index 0 holds the rows matching the filter and index 1
        // holds all remaining rows.
        DataSet[] splitMergeDataSet = result.splitByFilter(new String[]{"creditorinnerorg = 0"}, true);
        result = splitMergeDataSet[0];
        DataSet mergeDataSet = MergeOffsetHandler.addMergeOffsetField(splitMergeDataSet[1], orgDateSet, "repayamount", orgId);
        // The merge-offset set carries extra fields, so it is projected onto the first set's field
        // names to make the union's columns line up.
        result = result.union(mergeDataSet.select(result.getRowMeta().getFieldNames()));

        return result;
    }

    private static DataSet getAllViewData(String algoKey, Date queryDate, Long baseCurrency, Long orgViewId, List<Long> allViewOrgs) {
        DataSet ds = FinanceDataHelper.getAllViewData(algoKey, queryDate, baseCurrency, orgViewId, allViewOrgs);
        // 按 sourcetype=3 拆分租赁数据与其他数据
        DataSet[] dataSets = ds.splitByFilter(new String[]{"sourcetype=3"}, true);
        // 处理租赁还款场景金额
        DataSet leaseDs = RepayPlanHelper.handleRepayPlan(algoKey, queryDate, baseCurrency, orgViewId, dataSets[0], FinanceDataHelper.getLeaseFormId());
        // 处理非租赁还款场景金额
        DataSet loanDs = RepayPlanHelper.handleRepayPlan(algoKey, queryDate, baseCurrency, orgViewId, dataSets[1]);
        // The union needs both sets to have the same fields in the same order.
        return leaseDs.union(loanDs);
    }

    public static String getCacheKey(Long orgviewId, Date queryDate, Long baseCurrency) {
        // Day granularity: two queries on the same day for the same view and currency share the key.
        return "financeInterestBearLiaDisDatahelper-cachekey-" + orgviewId + "-" + DateUtils.formatString(queryDate, "yyyy-MM-dd") + "-" + baseCurrency;
    }
}
