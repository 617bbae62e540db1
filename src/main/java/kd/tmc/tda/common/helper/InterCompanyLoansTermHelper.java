/*
 * Gives the term-distribution DataSet of inter-company loans: the borrowing side when isDebit is
 * true and the lending side when it is false. Data comes from InterCompanyLoansDataHelper and is
 * passed to RepayPlanHelper with form cfm_loanbill or ifm_loanbill. When query caching is on, one
 * set per view, day, side and currency is cached and then filtered by org or creditor. After that,
 * the range string decides the rest. "outgroup" adds merge-offset fields to rows whose
 * creditorinnerorg is not 0, "ingroup" keeps the rows with isoutgroup = 0, and any other value
 * returns the data as it is.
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

/**
 * 处理存借款分布统计公用节点
 *
 */
public class InterCompanyLoansTermHelper {
    /**
     * 查询范围默认为outgroup集团外
     *
     * @param orgId     查询组织，用于集团内抵消
     * @param isDebit   true: 资金往来借款  false: 资金往来贷款
     */
    public static DataSet getInterLoanTermData(String algoKey, List<Long> allOrgIds, Date queryDate,
                                               Long baseCurrency, Long orgViewId, Long orgId, DataSet orgDateSet, boolean isDebit) {
        // Callers that do not give a range get the out-of-group view, with merge-offset handling.
        return getInterLoanTermData(algoKey, allOrgIds, queryDate, baseCurrency, orgViewId, orgId, orgDateSet, isDebit, "outgroup");
    }

    /**
     * 查询范围comLoanRange==outgroup集团外   ingroup集团内
     */
    public static DataSet getInterLoanTermData(String algoKey, List<Long> allOrgIds, Date queryDate,
                                               Long baseCurrency, Long orgViewId, Long orgId, DataSet orgDateSet, boolean isDebit, String comLoanRange) {
        // isDebit is part of the key, so borrowing and lending data for the same view and day are
        // cached apart.
        String cacheKey = getCacheKey(orgViewId, queryDate, isDebit, baseCurrency);
        boolean isQueryDataCache = SysParamHelper.getQueryCacheFlag();
        boolean isNoCache = DataSetCacheManagerHelper.isNoCache(cacheKey);
        //缓存整个视图的数据，再按组织过滤
        DataSet result;
        if (isQueryDataCache && !isNoCache) {
            List<Long> allViewOrgs = TmcOrgDataHelper.getAllOrgIdsByViewId(orgViewId);
            // As in the uncached branch, the side is fixed by isDebit, but here the full org list
            // of the view is loaded.
            result = CacheManager.getCacheOrElseGet(orgViewId, algoKey, cacheKey, () -> getAllViewData(algoKey, allViewOrgs, queryDate, baseCurrency, orgViewId, isDebit));
            // Borrowing rows are matched to the requested orgs by the org field; lending rows are
            // matched by the creditor field.
            if (isDebit) {
                result = result.filter("org in allorgids", Collections.singletonMap("allorgids", allOrgIds));
            } else {
                result = result.filter("creditor in allorgids", Collections.singletonMap("allorgids", allOrgIds));
            }
        } else {
            // Here only the requested orgs are loaded, and no org or creditor filter is applied
            // after the load.
            result = getAllViewData(algoKey, allOrgIds, queryDate, baseCurrency, orgViewId, isDebit);
        }

        // A null orgDateSet is loaded from the view; it is needed only in the outgroup branch but
        // is fetched for every range.
        if (orgDateSet == null) {
            orgDateSet = TmcOrgDataHelper.getOrgDateSet(orgViewId);
        }
        if ("outgroup".equals(comLoanRange)) {
            //集团外-先筛选集团外借款
            DataSet[] splitMergeDataSet = result.splitByFilter(new String[]{"creditorinnerorg = 0"}, true);
            result = splitMergeDataSet[0];
            // The lending side passes "creditor" as an extra argument, so its offset is worked out
            // on that field, while the borrowing side uses the four-argument form.
            DataSet mergeDataSet = isDebit ?
                    MergeOffsetHandler.addMergeOffsetField(splitMergeDataSet[1], orgDateSet, "repayamount", orgId) :
                    MergeOffsetHandler.addMergeOffsetField(splitMergeDataSet[1], orgDateSet, "repayamount", orgId, "creditor");
            // Extra fields added by the offset handler are dropped by selecting the base set's
            // field names before the union.
            result = result.union(mergeDataSet.select(result.getRowMeta().getFieldNames()));
        } else if ("ingroup".equals(comLoanRange)) {
            //集团内-根据是否对外标识筛选
            result = result.filter("isoutgroup = 0");
        }
        return result;
    }

    private static DataSet getAllViewData(String algoKey, List<Long> allOrgIds, Date queryDate,
                                          Long baseCurrency, Long orgViewId, boolean isDebit) {
        DataSet ds;
        if (isDebit) {
            //资金往来借款
            ds = InterCompanyLoansDataHelper.getDebitAllViewData(algoKey, queryDate, baseCurrency, orgViewId, allOrgIds);
        } else {
            //资金往来贷款
            ds = InterCompanyLoansDataHelper.getCreditAllViewData(algoKey, queryDate, baseCurrency, orgViewId, allOrgIds);
        }
        //以还款总额作为还款金额字段
        ds = ds.addField("repayamount", "repayamountsum");
        //处理还款计划
        return RepayPlanHelper.handleRepayPlan(algoKey, queryDate, baseCurrency, orgViewId, ds, isDebit ? "cfm_loanbill" : "ifm_loanbill");
    }

    private static String getCacheKey(Long orgviewId, Date queryDate, boolean isDebit, Long baseCurrency) {
        // Example: view 100 on a given day with isDebit true and currency 1 gives
        // "InterCompanyLoansTermHelper-cachekey-100-<yyyy-MM-dd>-true-1".
        return InterCompanyLoansTermHelper.class.getSimpleName() + "-cachekey-" + orgviewId + "-" + DateUtils.formatString(queryDate, "yyyy-MM-dd") + "-" + isDebit + "-" + baseCurrency;
    }

}
