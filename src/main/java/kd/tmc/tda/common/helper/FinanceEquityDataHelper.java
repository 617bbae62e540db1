/*
 * Builds the equity-instrument financing data set used for period comparison. Audited loan bills
 * whose product is an equity tool are selected, and a snapshot of the loans active is taken on
 * each of three or four dates: the query date, the previous month end, the month end twelve months
 * back and, when distinct, the getLastYearDate result. Each snapshot gets the rate adjustment in
 * force and the repayments made up to its date. It is converted to the base currency on that date
 * and tagged with a datestring field, and all snapshots are unioned. getFinanceDataSet is the
 * entry point; it may serve the result from a cache kept per org view, day and currency, narrowed
 * to the requested orgs.
 */
package kd.tmc.tda.common.helper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.Algo;
import kd.bos.algo.DataSet;
import kd.bos.algo.DataSetBuilder;
import kd.bos.algo.DataType;
import kd.bos.algo.Input;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.algo.RowMetaFactory;
import kd.bos.algo.input.CollectionInput;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.helper.AmountTransHelper;
import kd.tmc.fbp.common.helper.DataSetCacheManagerHelper;
import kd.tmc.fbp.common.helper.TmcOrgDataHelper;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.tda.common.cache.CacheManager;

/**
 * warn!!!!!!!注意，这组方法不要用于银团贷款，看选出来的字段就知道了。
 */
public class FinanceEquityDataHelper {
	private final static Log logger = LogFactory.getLog(FinanceEquityDataHelper.class);
	/**
	 * Fields read from cfm_loanbill. repayedamount and repayamount start as constant 0 so that
	 * every snapshot already has these columns; getAllViewData later fills them with cumulative
	 * repayments and remaining principal.
	 */
	private final static String selectfields =
			"org,currency,drawamount,loanrate,bizdate,startintdate,cleardate,firstredeemdate,0 as repayedamount,0 as repayamount,id";

	/**
	 * 获取含权取数
	 *
	 * @param algoKey      算法标识
	 * @param allorgids    组织
	 * @param queryDate    取数日期
	 * @param baseCurrency 本位币
	 * @param orgViewId    组织视图
	 * @return 数据集
	 */
	public static DataSet getFinanceDataSet(String algoKey, List<Long> allorgids, Date queryDate, Long baseCurrency, Long orgViewId) {
		long start = System.currentTimeMillis();
		// The key depends only on org view, day and currency, not on the org list. The cached set therefore
		// holds every org of the view and is narrowed to allorgids afterwards.
		String cacheKey = getCacheKey(orgViewId, queryDate, baseCurrency);
		// The cache is used only when the system parameter allows it and this key is not flagged
		// as no-cache; otherwise the data is built just for allorgids.
		boolean isQueryDataCache = SysParamHelper.getQueryCacheFlag();
		boolean isNoCache = DataSetCacheManagerHelper.isNoCache(cacheKey);
		DataSet result;
		if (isQueryDataCache && !isNoCache) {
			// On a miss the set is built for all orgs of the view, not only allorgids, so one
			// cached entry can serve any subset of that view.
			List<Long> allViewOrgs = TmcOrgDataHelper.getAllOrgIdsByViewId(orgViewId);
			result = CacheManager.getCacheOrElseGet(orgViewId, algoKey, cacheKey, () -> getAllViewData(algoKey, queryDate, baseCurrency, orgViewId, allViewOrgs));
			result = result.filter("org in allorgids",
					Collections.singletonMap("allorgids", allorgids));
		} else {
			result = getAllViewData(algoKey, queryDate, baseCurrency, orgViewId, allorgids);
		}
		logger.info("融资取数耗时" + algoKey + "cost : " + (System.currentTimeMillis() - start));
		return result;
	}

	/**
	 * 获取所有组织下的数据，供缓存用
	 *
	 * @param algoKey      算法标识
	 * @param queryDate    取数日期
	 * @param baseCurrency 本位币
	 * @param orgViewId    组织视图
	 * @param allViewOrgs  组织
	 * @return 读取记录
	 */
	public static DataSet getAllViewData(String algoKey, Date queryDate, Long baseCurrency, Long orgViewId, List<Long> allViewOrgs) {
		// Both parameters shape the loan-type filter in getQFilter: whether entrust loans are
		// included and whether bank loans whose creditor is the settlement center are kept.
		boolean containCompany = TdaParameterHelper.getFinCompanyFlag();
		boolean containSettleData = TdaParameterHelper.getFinSettleFinFlag();
		QFilter filter = getQFilter(allViewOrgs, queryDate, containCompany, containSettleData);
		DataSet idSet = QueryServiceHelper.queryDataSet(algoKey + "getFinanceDataSetId", "cfm_loanbill", "id,currency", new QFilter[]{filter}, null);
		Set<Long> loanIds = new HashSet<>(16);
		Set<Long> currencys = new HashSet<>(16);
		List<Object[]> currencyRow = new ArrayList<>(10);
		// One pass collects all loan ids for the detail queries and each currency once; the
		// Set.add result keeps currencyRow free of duplicates, so ids in currencies 1, 1, 2 give
		// two rows.
		for (Row row : idSet) {
			loanIds.add(row.getLong("id"));
			Long currency = row.getLong("currency");
			if (currencys.add(currency)) {
				currencyRow.add(new Object[]{currency});
			}
		}

		// One-column currency input that feeds each base-currency conversion below.
		RowMeta rowMeta = RowMetaFactory.createRowMeta(new String[]{"currency"}, new DataType[]{DataType.LongType});
		final CollectionInput inputs = new CollectionInput(rowMeta, currencyRow);

		// Snapshot dates in fixed order: query date, last day of the previous month, optionally
		// the getLastYearDate result, then the last day of the month twelve months back. The rate
		// and repayment arrays, the builders and the union are all indexed by this order.
		List<Date> dealDate = new ArrayList<>(12);
		dealDate.add(queryDate);
		Date lastMonthDate = DateUtils.getLastDateOfAnyMonth(queryDate, -1);
		dealDate.add(lastMonthDate);
		String lastMonthDateString = DateUtils.formatString(lastMonthDate, "yyyyMMdd");
		Date lastYearSameDate = DateUtils.getLastDateOfAnyMonth(queryDate, -12);
		String lastYearSameDateString = DateUtils.formatString(lastYearSameDate, "yyyyMMdd");
		Date lastYearDate = DateUtils.getLastYearDate(lastYearSameDate);
		String lastYearDateString = DateUtils.formatString(lastYearDate, "yyyyMMdd");
		// The extra date is kept only when its yyyyMMdd text differs from both the year-ago month
		// end and the previous month end, so the list has three or four entries and that date
		// never duplicates one of them.
		if (!lastYearSameDateString.equals(lastYearDateString) && !lastMonthDateString.equals(lastYearDateString)) {
			dealDate.add(lastYearDate);
		}
		dealDate.add(lastYearSameDate);

		// The id filter only bounds clear dates against the year-ago month end, so a row here can
		// still be outside some snapshot; the loop below decides per date.
		DataSet result = QueryServiceHelper.queryDataSet(algoKey + "getFinanceDataSet", "cfm_loanbill", selectfields,
				new QFilter[]{new QFilter("id", "in", loanIds)}, null);
		// Both arrays hold one data set per dealDate entry, in the same order.
		DataSet[] rateDataSet = getRateDataSet(loanIds, dealDate);
		DataSet[] repayedDataSet = getRepayedDataSet(loanIds, dealDate);

		DataSetBuilder[] builders = new DataSetBuilder[dealDate.size()];
		Algo algo = Algo.create("FinanceEquityDataHelper.buildDataSet");
		for (int i = 0; i < dealDate.size(); i++) {
			builders[i] = algo.createDataSetBuilder(result.getRowMeta());
		}
		// The detail set is read once; each row is offered to every date's builder, so one loan
		// can appear in several snapshots.
		while (result.hasNext()) {
			Row row = result.next();
			for (int i = 0; i < dealDate.size(); i++) {
				Date date = dealDate.get(i);
				Date startIntDate = row.getDate("startintdate");
				// A loan belongs to a snapshot when interest started on or before the date and it
				// is not cleared by then; a clear date equal to the snapshot date excludes it.
				if (DateUtils.getDataFormat(date, false).compareTo(startIntDate) >= 0 &&
						(row.getDate("cleardate") == null
								|| row.getDate("cleardate").compareTo(DateUtils.getDataFormat(date, false)) > 0)) {
					builders[i].append(row);
				}
			}
		}
		DataSet[] results = new DataSet[builders.length];
		for (int i = 0; i < builders.length; i++) {
			// datestring carries the snapshot date as a quoted yyyyMMdd literal, so consumers can
			// tell the unioned snapshots apart.
			results[i] = builders[i].build().addField("'"
					+ DateUtils.formatString(dealDate.get(i), "yyyyMMdd") + "'", "datestring");
		}

		DataSet[] unionDataSet = new DataSet[dealDate.size()];
		for (int i = 0; i < dealDate.size(); i++) {
			DataSet leftDataSet = results[i];
			String[] tempFieldName = leftDataSet.getRowMeta().getFieldNames();
			// The bill's own loanrate is replaced by the rate adjustment in force on the snapshot
			// date; a loan with no such entry gets 0 and is dropped below when zero rates are
			// excluded.
			leftDataSet = leftDataSet.leftJoin(rateDataSet[i]).on("id", "id")
					.select(tempFieldName, new String[]{"yearrate"}).finish()
					.updateField("loanrate", "case when yearrate is null then 0 else yearrate end");
			String[] tempFieldName1 = leftDataSet.getRowMeta().getFieldNames();
			// Cumulative audited repayments up to the snapshot date; a loan with no repayment gets
			// 0.
			leftDataSet = leftDataSet.leftJoin(repayedDataSet[i]).on("id", "loanbillid")
					.select(tempFieldName1, new String[]{"erepayamount"}).finish()
					.updateField("repayedamount", "case when erepayamount is null then 0 else erepayamount end");

			boolean contailZeroRate = TdaParameterHelper.getFinZeroRateFlag();
			if (!contailZeroRate) {
				leftDataSet = leftDataSet.filter("loanrate > 0");
			}

			DataSet currencyDs = Algo.create("financequityhelper.new").createDataSet(new Input[]{inputs});
			// Amounts are converted to baseCurrency with dealDate.get(i) as the conversion date,
			// so each snapshot uses the rate of its own date.
			leftDataSet = AmountTransHelper.tranDataSetRate(leftDataSet, currencyDs, orgViewId,
					baseCurrency, "currency", Arrays.asList("repayamount",
							"drawamount", "repayedamount").stream().collect(Collectors.toSet()), dealDate.get(i));
			unionDataSet[i] = leftDataSet;
		}
		DataSet costResult;
		// The union must cover every snapshot, and dealDate has either four or three entries.
		if (dealDate.size() == 4) {
			costResult = unionDataSet[0].union(unionDataSet[1], unionDataSet[2], unionDataSet[3]);
		} else {
			costResult = unionDataSet[0].union(unionDataSet[1], unionDataSet[2]);
		}
		// Remaining principal is computed after conversion: drawn 1000 less repaid 300 gives 700
		// in base currency.
		costResult = costResult.updateField("repayamount", "drawamount - repayedamount");
		return costResult;
	}

	/**
	 * 利率dataset，根据id select
	 *
	 * @param loanIds 单据ID集合
	 * @param dealDate 取数日期
	 * @return 数据集
	 */
	private static DataSet[] getRateDataSet(Set<Long> loanIds, List<Date> dealDate) {
		// Only entries effective on or before the query date are read, since it is the latest
		// snapshot date; the split below narrows them per date.
		QFilter qFilter = new QFilter("id", "in", loanIds);
		qFilter.and("rateadjust_entry.ra_effectdate", "<=", dealDate.get(0));
		DataSet resetRateBillSet = QueryServiceHelper.queryDataSet("FinanceBatchDataHelpercovertLoanRate",
				"cfm_loanbill", "id,rateadjust_entry.ra_yearrate as yearrate,rateadjust_entry.ra_effectdate as effectdate",
				qFilter.toArray(), null);
		resetRateBillSet = resetRateBillSet.addField("TO_CHAR(effectdate,'yyyyMMdd')", "effectdatestr");
		DataSet[] result = new DataSet[dealDate.size()];

		String[] splitStrings = getRateSplitString(dealDate);
		// Conditions are checked independently, so an entry effective before every date lands in
		// every part; part i holds the entries in force by dealDate.get(i).
		DataSet[] splitRate = resetRateBillSet.splitByFilter(splitStrings, false);
		for (int i = 0; i < splitRate.length; i++) {
			// Two always-true conditions give two copies of the same rows: one to find each loan's
			// latest effective date, the other to join back for the rate on that date.
			DataSet[] tempRateDate = splitRate[i].splitByFilter(new String[]{"true", "true"}, false);
			// A loan adjusted to 3.5 and later to 4.0 gets 4.0 in every snapshot on or after the
			// second effective date, and 3.5 in those between the two.
			DataSet lastRateDate = tempRateDate[0].select("id,effectdate").groupBy(new String[]{"id"}).max("effectdate").finish();
			result[i] = lastRateDate.leftJoin(tempRateDate[1]).on("id", "id").on("effectdate", "effectdate")
					.select(new String[]{"id", "effectdate"}, new String[]{"yearrate"}).finish();
		}
		return result;
	}

	/**
	 * 根据取数日期获取利率的拆分条件
	 *
	 * @param dealDate 取数日期
	 * @return 数组
	 */
	private static String[] getRateSplitString(List<Date> dealDate) {
		String[] result = new String[dealDate.size()];
		for (int i = 0; i < dealDate.size(); i++) {
			// Builds one condition per snapshot date in dealDate order, comparing the
			// effectdatestr text with the date's yyyyMMdd form.
			result[i] = "effectdatestr <= " + DateUtils.formatString(dealDate.get(i), "yyyyMMdd");
		}
		return result;
	}

	/**
	 * 累计还款dataset，根据id select
	 *
	 * @param loanIds 单据ID集合
	 * @param dealDate 取数日期
	 * @return 数据集
	 */
	private static DataSet[] getRepayedDataSet(Set<Long> loanIds, List<Date> dealDate) {
		// Repayment bills are matched through their loan entry rows; only audited ones dated on or
		// before the query date are read.
		QFilter qFilter = new QFilter("loans.e_loanbill", "in", loanIds);
		qFilter.and("bizdate", "<=", dealDate.get(0));
		qFilter.and("billstatus", "=", BillStatusEnum.AUDIT.getValue());
		DataSet repaymentBills = QueryServiceHelper.queryDataSet("FinanceBatchDataHelpercovertRepayedAmount",
				"cfm_repaymentbill", "id,loans.e_loanbill as loanbillid,loans.e_repayamount as erepayamount,bizdate",
				qFilter.toArray(), null);
		repaymentBills = repaymentBills.addField("TO_CHAR(bizdate,'yyyyMMdd')", "bizdatestr");
		DataSet[] result = new DataSet[dealDate.size()];
		String[] splitStrings = getRepayedSplitString(dealDate);
		DataSet[] splitRepayed = repaymentBills.splitByFilter(splitStrings, false);
		for (int i = 0; i < splitRepayed.length; i++) {
			// Sums per loan the repayment entries dated on or before each snapshot date, so totals
			// never shrink from older to newer snapshots.
			result[i] = splitRepayed[i].select("loanbillid,erepayamount").groupBy(new String[]{"loanbillid"}).sum("erepayamount").finish();
		}
		return result;
	}

	/**
	 * 根据取数日期获取累计还款的拆分条件
	 *
	 * @param dealDate 取数日期
	 * @return 数组
	 */
	private static String[] getRepayedSplitString(List<Date> dealDate) {
		String[] result = new String[dealDate.size()];
		for (int i = 0; i < dealDate.size(); i++) {
			result[i] = "bizdatestr <= " + DateUtils.formatString(dealDate.get(i), "yyyyMMdd");
		}
		return result;
	}

	/**
	 * 获取取数过滤条件。
	 *
	 * @param allorgids         组织
	 * @param queryDate         取数日期
	 * @param containCompany    是否包含公司
	 * @param containSettleData 是否包含结算
	 * @return 查询过滤条件
	 */
	public static QFilter getQFilter(List<Long> allorgids,
									 Date queryDate, boolean containCompany, boolean containSettleData) {
		// Keeps the given orgs, audited bills, products marked as equity tools and loans whose
		// interest started by the query date.
		QFilter qFilter = new QFilter("org", "in", allorgids);
		qFilter.and("billstatus", "=", BillStatusEnum.AUDIT.getValue());
		qFilter.and("finproduct.equitytool", "=", Boolean.TRUE);
		qFilter.and("startintdate", "<=", DateUtils.getDataFormat(queryDate, false));
		// Loans cleared after the last day of the month twelve months back, or never cleared, are
		// kept, so loans still open at the year-ago snapshot are not lost.
		qFilter.and(new QFilter("cleardate", ">", DateUtils.getDataFormat(DateUtils.getLastDateOfAnyMonth(queryDate, -12), false))
				.or(new QFilter("cleardate", "is null", null)));
		// Loan types loan and sl are always in; with containSettleData false, those whose creditor
		// type is settlecenter are dropped.
		QFilter bankFilter = new QFilter("loantype", "in", Arrays.asList("loan", "sl"));
		if (!containSettleData) {
			bankFilter.and("creditortype", "!=", "settlecenter");
		}
		QFilter companyFilter = new QFilter("loantype", "in", Arrays.asList("entrust", "ec"));
		//债券
		QFilter bonfFilter = new QFilter("loantype", "=", "bond");
		QFilter loadTypeFilter;

		// Types entrust and ec join only when containCompany is set; bond loans are always
		// included.
		if (containCompany) {
			loadTypeFilter = bankFilter.or(companyFilter).or(bonfFilter);
		} else {
			loadTypeFilter = bankFilter.or(bonfFilter);
		}
		return qFilter.and(loadTypeFilter);
	}

	/**
	 * The key is per day and base currency, so calls at any time on the same day in the same
	 * currency share one cache entry.
	 */
	public static String getCacheKey(Long orgviewId, Date queryDate, Long baseCurrency) {
		return "financeEquityDataHelper-cachekey-" + orgviewId +
				"-" + DateUtils.formatString(queryDate, "yyyy-MM-dd") + "-" + baseCurrency;
	}
}
