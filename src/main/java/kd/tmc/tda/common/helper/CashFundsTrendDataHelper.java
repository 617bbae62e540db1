/*
 * Builds a twelve-month cash balance series: the month of queryDate plus the eleven months before
 * it. Each month is fetched through CashFundsDataHelper.getFundDataSet with includeLastYear false,
 * tagged with a yyyyMM bizdate, and summed by isoffset, company and month. The months are unioned
 * into one DataSet, and the whole series is cached under a key of org view, selected org, day and
 * base currency.
 */
package kd.tmc.tda.common.helper;

import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.cache.ThreadCache;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.tda.common.cache.CacheManager;

public class CashFundsTrendDataHelper {

    private static final Log logger = LogFactory.getLog(CashFundsTrendDataHelper.class);

    public static DataSet getFundDataSet(String algoKey, List<Long> orgIds, Date queryDate,
                                         Map<String, Object> paramMap,
                                         boolean usePositionAccSet) {
        Long orgViewId = ((DynamicObject) paramMap.get("orgview")).getLong("id");
        // paramMap also needs an "org" DynamicObject; its id goes into the cache key.
        Long orgId = ((DynamicObject) paramMap.get("org")).getLong("id");
        String cachekey = getCacheKey(orgViewId, orgId, queryDate, (Long) paramMap.get("basecurrency"));
        ThreadCache.put("orgViewId", orgViewId.toString());
        // The series is cached under CashFundsDataHelper's class name rather than algoKey, while
        // the monthly fetches inside still use algoKey.
        return CacheManager.getCacheOrElseGet(orgViewId, CashFundsDataHelper.class.getName(), cachekey,
                () -> {
                    DataSet currencyMonth = CashFundsDataHelper.getFundDataSet(algoKey, orgIds, queryDate, paramMap, false, usePositionAccSet)
                            .updateField("bizdate", "'" + DateUtils.formatString(queryDate, "yyyyMM") + "'")
                            .select("isoffset,company,bizdate,realvalibalance,realrestrictedamt")
                            .groupBy(new String[]{"isoffset", "company", "bizdate"})
                            .sum("realvalibalance")
                            .sum("realrestrictedamt")
                            .finish();
                    String[] fieldNames = currencyMonth.getRowMeta().getFieldNames();
                    // Offsets run from -1 to -11, so with the current month the union holds twelve
                    // monthly groups.
                    for (int i = 0; i < 11; i++) {
                        Date lastMonthDate = DateUtils.getLastDateOfAnyMonth(queryDate, -(i + 1));
                        DataSet tempLastMonth = CashFundsDataHelper.getFundDataSet(algoKey, orgIds, lastMonthDate, paramMap, false, usePositionAccSet)
                                .updateField("bizdate", "'" + DateUtils.formatString(lastMonthDate, "yyyyMM") + "'")
                                .select("isoffset,company,bizdate,realvalibalance,realrestrictedamt")
                                .groupBy(new String[]{"isoffset", "company", "bizdate"})
                                .sum("realvalibalance")
                                .sum("realrestrictedamt")
                                .finish();
                        // Selecting by the first month's field names keeps the columns in the same
                        // order for the union.
                        currencyMonth = currencyMonth.union(tempLastMonth.select(fieldNames));
                    }

                    return currencyMonth;
                });
    }

    /**
     * Neither orgIds nor usePositionAccSet is part of the key, only the single org id.
     */
    public static String getCacheKey(Long orgviewId, Long orgId, Date queryDate, Long baseCurrency) {
        return "CashFundsTrendDataHelper-cachekey-" + orgviewId + "-" + orgId + "-" + DateUtils.formatString(queryDate, "yyyy-MM-dd") + "-" + baseCurrency;
    }

}
