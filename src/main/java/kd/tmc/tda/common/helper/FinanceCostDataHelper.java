/*
 * Fetches financing-cost rows for a set of organisations over the span of a period list. It gets
 * them either through a per-org-view cache or by a direct query from FinanceCostCommonHelper, and
 * can also run the bank-category split from FinanceCostCommonHelper.splitBankcateData. The cached
 * path loads every organisation of the view under the key from getCacheKey, then narrows the rows.
 * getFinanceMergeDataSet works on such a result and adds merge-offset columns to rows that have an
 * inner creditor organisation.
 */
package kd.tmc.tda.common.helper;

import java.util.Collections;
import java.util.Date;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.tmc.fbp.common.helper.DataSetCacheManagerHelper;
import kd.tmc.fbp.common.helper.FinanceCostCommonHelper;
import kd.tmc.fbp.common.helper.TmcOrgDataHelper;
import kd.tmc.fbp.common.model.tda.finance.FinCostRequest;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.tda.common.cache.CacheManager;

public class FinanceCostDataHelper {

	private static final Log logger = LogFactory.getLog(FinanceCostDataHelper.class);

	public static DataSet getFinanceDataSet(String algoKey, List<Long> allorgids, Date queryDate, Long baseCurrency,
											Long orgViewId, Long orgId, List<Object[]> dateList) {
		return getFinanceDataSet(algoKey, allorgids, queryDate, baseCurrency, orgViewId, orgId, dateList, false);
	}

	/**
	 * dateList must hold at least one entry: element 0 of the first entry and element 1 of the
	 * last are cast to Date and bound every query, so a list from getAllQueryDateList spans
	 * January 1 five years before the query year up to queryDate.
	 */
	public static DataSet getFinanceDataSet(String algoKey, List<Long> allorgids, Date queryDate, Long baseCurrency,
			Long orgViewId, Long orgId, List<Object[]> dateList, boolean splitBankCate) {
		long start = System.currentTimeMillis();
		String cacheKey = getCacheKey(orgViewId, queryDate, baseCurrency);
		boolean isQueryDataCache = SysParamHelper.getQueryCacheFlag();
		boolean containCompany = TdaParameterHelper.getFinCompanyFlag();
		boolean containSettle = TdaParameterHelper.getFinSettleFinFlag();
		DataSet result;
		boolean isNoCache = DataSetCacheManagerHelper.isNoCache(cacheKey);
		if (isQueryDataCache && !isNoCache) {
			// The cached query is built from all organisations of the view rather than allorgids,
			// so the stored set does not depend on which subset a caller asks for.
			List<Long> allViewOrgs = TmcOrgDataHelper.getAllOrgIdsByViewId(orgViewId);
			result = CacheManager.getCacheOrElseGet(orgViewId, algoKey, cacheKey, () -> FinanceCostCommonHelper
					.getAllViewData(new FinCostRequest(algoKey, queryDate, baseCurrency, orgViewId, dateList,
							FinanceCostCommonHelper.getQFilter(allViewOrgs, (Date) dateList.get(0)[0],
									(Date) dateList.get(dateList.size() - 1)[1], containCompany, containSettle),
							FinanceCostCommonHelper.getLeaseQFilter(allViewOrgs, (Date) dateList.get(0)[0], (Date) dateList.get(dateList.size() - 1)[1]))));
			// Rows must be narrowed on every call because the cached set holds the whole view.
			result = result.filter("orgid in allorgids", Collections.singletonMap("allorgids", allorgids));
			//不涉及融资公司的情况剔除金融类型为融资公司的数据.
			if(!containCompany){
				result = result.filter("financetype != 2");
			}
		} else {
			result = FinanceCostCommonHelper
					.getAllViewData(new FinCostRequest(algoKey, queryDate, baseCurrency, orgViewId, dateList,
							FinanceCostCommonHelper.getQFilter(allorgids, (Date) dateList.get(0)[0],
									(Date) dateList.get(dateList.size() - 1)[1], containCompany, containSettle),
							FinanceCostCommonHelper.getLeaseQFilter(allorgids, (Date) dateList.get(0)[0],
									(Date) dateList.get(dateList.size() - 1)[1])));
		}
		// Runs on both paths, filtered by allorgids over the same date span.
		if (splitBankCate) {
			long splitBankStartTime = System.currentTimeMillis();
			result = FinanceCostCommonHelper.splitBankcateData(
					FinanceCostCommonHelper.getSlQFilter(allorgids, (Date) dateList.get(0)[0], (Date) dateList.get(dateList.size() - 1)[1]),
					result);
			logger.info("银团取数耗时：" + (System.currentTimeMillis() - splitBankStartTime));
		}
		logger.info("融资成本取数耗时" + algoKey + orgViewId + "cost : " + (System.currentTimeMillis() - start));
		return result;
	}

	/**
	 * 账户融资成本需要计算抵消数据
	 * 
	 * @param result    融资成本数据集
	 */
	public static DataSet getFinanceMergeDataSet(DataSet result, DataSet orgDateSet, Long orgId) {
		result = result.addField("org", "company");// 放款单位字段也添加

		// Both offset columns start at 0.0 and are added before the split, so rows with
		// creditorinnerorg 0 keep zero offsets and both halves share one schema.
		result = result.addFields(new String[] { "0.0", "0.0" },
				new String[] { MergeOffsetHandler.ROW_OFFSETFILENAME, MergeOffsetHandler.COL_OFFSETFILENAME });
		DataSet[] splitMergeDataSet = result.splitByFilter(new String[] { "creditorinnerorg = 0" }, true);
		result = splitMergeDataSet[0];
		DataSet mergeDataSet = MergeOffsetHandler.addMergeOffsetField(splitMergeDataSet[1], orgDateSet, "avgbalance",
				orgId);
		// Selecting result's field names gives the offset rows the same columns in the same order
		// as the untouched rows, which the union needs.
		result = result.union(mergeDataSet.select(result.getRowMeta().getFieldNames()));
		return result;
	}

	// 获取缓存key
	public static String getCacheKey(Long orgviewId, Date queryDate, Long baseCurrency) {
		// One key per org view, calendar day and base currency; the time of day in queryDate does
		// not change it.
		return "financeCostDataHelper-cachekey" + "-" + orgviewId + "-" + DateUtils.formatString(queryDate, "yyyy-MM-dd") + "-" + baseCurrency;
	}

}
