/*
 * Builds cash-fund DataSets for a list of orgs and applies shared post-processing. getFundDataSet
 * reads through CacheManager under a key of org view, day, last-year flag and base currency, then
 * may narrow the cached rows to the requested orgs. getFundDataSet and getTrendFundDataSet drop
 * rows with finorgtype '1' unless settlement-center mode is on. All three builders can mark
 * isoffset as '1' for rows whose businessunit is among the requested orgs and whose finorgtype is
 * '3', or also '1' in settlement-center mode. getTrendFundDataSet goes straight to
 * CashFundsCommonHelper without the cache.
 */
package kd.tmc.tda.common.helper;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.cache.ThreadCache;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.CollectionUtils;
import kd.tmc.fbp.common.helper.CashFundsCommonHelper;
import kd.tmc.fbp.common.helper.DataSetCacheManagerHelper;
import kd.tmc.fbp.common.helper.TmcOrgDataHelper;
import kd.tmc.fbp.common.model.cash.CashFundsRequest;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.tda.common.cache.CacheManager;

import org.apache.commons.lang.StringUtils;

public class CashFundsDataHelper {

    private static final Log logger = LogFactory.getLog(CashFundsDataHelper.class);

    /**
     * paramMap must hold an "orgview" DynamicObject and a Long "basecurrency". The order is fetch,
     * optional narrowing, position exclusion, settlement filter, overseas step, then isoffset
     * marking.
     */
    public static DataSet getFundDataSet(String algoKey, List<Long> orgIds, Date queryDate,
                                         Map<String, Object> paramMap, boolean includeLastYear,
                                         boolean usePositionAccSet) {
        long start = System.currentTimeMillis();
        Long orgViewId = ((DynamicObject) paramMap.get("orgview")).getLong("id");

        //查询缓存开启  根据操作组织查询全部组织下的数据，从缓存中获取需要的数据
        //1.获取当前组织树的集团id
        String orgRootId = TmcOrgDataHelper.getOrgRootId(orgViewId);
        // A missing group root becomes 0, which is then passed as the only root when collecting
        // subordinate orgs.
        Long rootId = orgRootId == null ? 0L : Long.parseLong(orgRootId);
        //查询集团下的所有下级组织
        List<Long> allOrgIds = TmcOrgDataHelper.getAllSubordinateOrgs(orgViewId, Collections.singletonList(rootId), true, true);

        boolean isQueryCache = SysParamHelper.getQueryCacheFlag();
        // The key has no org list, so different org selections under one org view, day and
        // currency share one cache entry.
        String cachekey = getCacheKey(orgViewId, queryDate, includeLastYear, (Long) paramMap.get("basecurrency"));

        //1.判断是否存在缓存数据
        boolean isNoCache = DataSetCacheManagerHelper.isNoCache(cachekey);
        // With the query cache on and a key the cache holds, the loader covers every org under the
        // group root so one cached set serves any org selection. The result is narrowed to orgIds
        // below.
        List<Long> allIds = isQueryCache && !isNoCache ? allOrgIds : orgIds;
        Long baseCurrency = (Long) paramMap.get("basecurrency");

        // Puts the org view id, as a string, in the thread cache so code later on this thread can
        // read it.
        ThreadCache.put("orgViewId", orgViewId.toString());

        //2,不存在则加入缓存
        DataSet allDs = CacheManager.getCacheOrElseGet(orgViewId, algoKey, cachekey,
                () -> {
                    // Runs only when CacheManager has nothing stored for the key, and fetches the
                    // ids chosen in allIds.
                    return CashFundsCommonHelper.getFundDatas(new CashFundsRequest(algoKey, allIds, includeLastYear,
                            queryDate, baseCurrency, orgViewId));
                });

        // Uses the same condition as allIds, so narrowing to orgIds happens exactly when the wider
        // org list was chosen.
        if (isQueryCache && !isNoCache) {
            allDs = allDs.filter("company in ids", Collections.singletonMap("ids", orgIds));
        }

        // 1.获取座位账户参数中职位账户是否排除 2.在现金头寸中过滤职位账户
        if (usePositionAccSet) {
            // Position accounts are removed before the settlement-center filter and the isoffset
            // marking.
            allDs = BasicParamHelper.excludePositionFilter(allDs, orgIds);
        }

        // 是否结算中心模式
        boolean isSettlementCenter = BasicParamHelper.getAppBooleamParameter("tda_acct_queryparamset", "issettlementcenter");
        if (!isSettlementCenter) {
            allDs = allDs.filter("finorgtype != '1'");
        }
        // Only this builder applies the overseas-funds step; the trend builder does not.
        allDs = BasicParamHelper.includeOverseasFunds(allDs, orgIds);

        // An empty orgIds skips the marking, so an empty "in ()" list is never built.
        if (usePositionAccSet && CollectionUtils.isNotEmpty(orgIds)) {
            StringBuilder offSetSb = new StringBuilder("case when finorgtype = '3' and businessunit in (");
            if (isSettlementCenter) {
                offSetSb = new StringBuilder("case when (finorgtype = '3' or finorgtype = '1')  and businessunit in (");
            }
            // Example: orgIds [101, 102] outside settlement-center mode gives "case when
            // finorgtype = '3' and businessunit in (101,102) then '1' else '0' end ".
            offSetSb.append(StringUtils.join(orgIds, ",")).append(") then '1' else '0' end ");
            allDs = allDs.updateField("isoffset", offSetSb.toString());
        }
        logger.info("CashFundsDataHelper.getFundDataSet取数耗时" + algoKey + "cost : " + (System.currentTimeMillis() - start));
        return allDs;
    }


    /**
     * Applies the same position, settlement and isoffset steps as getFundDataSet, but with no
     * cache and no overseas step; its log line reuses the getFundDataSet label.
     */
    public static DataSet getTrendFundDataSet(String algoKey, List<Long> orgIds, Date queryDate,
                                              Map<String, Object> paramMap, boolean includeLastYear,
                                              boolean usePositionAccSet) {
        long start = System.currentTimeMillis();
        Long orgViewId = ((DynamicObject) paramMap.get("orgview")).getLong("id");
        Long baseCurrency = (Long) paramMap.get("basecurrency");
        DataSet allDs = CashFundsCommonHelper.getTrendFundDatas(new CashFundsRequest(algoKey, orgIds, includeLastYear,
                queryDate, baseCurrency, orgViewId));


        //1.获取座位账户参数中职位账户是否排除 2.在现金头寸中过滤职位账户
        if (usePositionAccSet) {
            allDs = BasicParamHelper.excludePositionFilter(allDs, orgIds);
        }
        // 是否结算中心模式
        boolean isSettlementCenter = BasicParamHelper.getAppBooleamParameter("tda_acct_queryparamset", "issettlementcenter");
        if (!isSettlementCenter) {
            allDs = allDs.filter("finorgtype != '1'");
        }
        if (usePositionAccSet && CollectionUtils.isNotEmpty(orgIds)) {
            StringBuilder offSetSb = new StringBuilder("case when finorgtype = '3' and businessunit in (");
            if (isSettlementCenter) {
                offSetSb = new StringBuilder("case when (finorgtype = '3' or finorgtype = '1')  and businessunit in (");
            }
            offSetSb.append(StringUtils.join(orgIds, ",")).append(") then '1' else '0' end ");
            allDs = allDs.updateField("isoffset", offSetSb.toString());
        }
        logger.info("CashFundsDataHelper.getFundDataSet取数耗时" + algoKey + "cost : " + (System.currentTimeMillis() - start));
        return allDs;
    }

    /**
     * Always excludes position accounts, keeps finorgtype '1' rows in either mode, and marks
     * isoffset only when orgIds is not empty.
     */
    public static DataSet getFundConcentrateDs(DataSet allDs, List<Long> orgIds) {
        //1.获取座位账户参数中职位账户是否排除 2.在现金头寸中过滤职位账户
        allDs = BasicParamHelper.excludePositionFilter(allDs, orgIds);
        // 是否结算中心模式
        boolean isSettlementCenter = BasicParamHelper.getAppBooleamParameter("tda_acct_queryparamset", "issettlementcenter");
        if (CollectionUtils.isNotEmpty(orgIds)) {
            StringBuilder offSetSb = new StringBuilder("case when finorgtype = '3' and businessunit in (");
            if (isSettlementCenter) {
                offSetSb = new StringBuilder("case when (finorgtype = '3' or finorgtype = '1')  and businessunit in (");
            }
            offSetSb.append(StringUtils.join(orgIds, ",")).append(") then '1' else '0' end ");
            allDs = allDs.updateField("isoffset", offSetSb.toString());
        }
        return allDs;
    }

    /**
     * The key holds the org view, the day, includeLastYear and the base currency, but not the org
     * list.
     */
    public static String getCacheKey(Long orgviewId, Date queryDate, boolean includeLastYear, Long baseCurrency) {
        // The day is formatted as yyyy-MM-dd, so every queryDate within the same day maps to the
        // same key.
        return "CashFundsDataHelper-cachekey-" + orgviewId + "-" + DateUtils.formatString(queryDate, "yyyy-MM-dd") + "-" + includeLastYear + "-" + baseCurrency;
    }

}
