/*
 * Builds the financing dataset behind treasury reports. It queries audited loan bills for a set of
 * orgs, resolves each creditor's internal org, and copies every bill into 36 buckets: holdings,
 * new this month and new this year, for the query date and the last days of the eleven preceding
 * months. Each of the 12 date groups then takes the latest effective rate and the summed audited
 * repayments as of its date, converts amounts to the base currency, and is unioned with the
 * others. getFinanceDataSet is the entry point. It may serve the whole org view from a cache keyed
 * by getCacheKey and then narrow the result to the requested orgs.
 */
package kd.tmc.tda.common.helper;

import java.math.BigDecimal;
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
import kd.bos.algo.MapFunction;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.algo.RowUtil;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.extplugin.PluginProxy;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.sdk.tmc.tda.extpoint.finance.IFinanceLeaseSourceInterface;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.helper.AmountTransHelper;
import kd.tmc.fbp.common.helper.DataSetCacheManagerHelper;
import kd.tmc.fbp.common.helper.TmcOrgDataHelper;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.tda.common.cache.CacheManager;
import kd.tmc.tda.common.enums.CurrencyTypeEnum;
import kd.tmc.tda.common.enums.FinanceCostTermEnum;
import kd.tmc.tda.common.extpoint.FinanceLeaseSourceDefaultExt;

public class FinanceBatchDataHelper {

    private static final Log logger = LogFactory.getLog(FinanceBatchDataHelper.class);

    /**
     * Code written into the param column for holdings rows; CurrentMonth and CurrentYear mark the
     * two new-issue buckets of the same date.
     */
    public static final String SEARCH_PARAM_ALL = "ALL";

    // 本年新增(按本年起息日期为本年度)
    public static final String SEARCH_PARAM_CURRENTYEAR = "CurrentYear";

    // 本月新增
    public static final String SEARCH_PARAM_CURRENTMONTH = "CurrentMonth";

    /**
     * Maps loantype to financetype codes: entrust or ec gives 2, bond gives 1, loan or sl with a
     * bank creditor gives 0, and anything else gives 3. A settlecenter loan admitted by getQFilter
     * therefore lands in 3. termname, repayedamount, repayamount and creditorinnerorg start as
     * placeholders that getAllViewData fills in later.
     */
    private static final String selectfields = "org,case when loantype = 'entrust' or loantype = 'ec' then 2 else case when loantype = 'bond' then 1 else case when ( loantype = 'loan' or loantype = 'sl' ) and creditortype = 'bank' then 0 else 3 end end end as financetype,currency.id as currency,currency.number as currencynumber," +
            "drawamount,startintdate,expiredate,term,'' as termname,loanrate,0 as repayedamount,0 as repayamount,creditortype,creditor,0 as creditorinnerorg,loantype,cleardate,id";

    /**
     * Runs during static initialisation because leaseselectfields calls it, so the localized text
     * is fixed into that column list once per class load.
     */
    protected static String getSelectfieldsLanguage() {
        return ResManager.loadKDString("融资租赁", "FinanceFormByDirectDataListPlugin_3", "tmc-tda-report");
    }

    /**
     * Lease-contract column list aligned with the financing rows: the asset unit serves as org and
     * company, the lease liability as drawamount, the lease start and end dates as startintdate
     * and expiredate, and the discount rate as both loanrate and startloanrate.
     */
    private static final String leaseselectfields = "3 as sourcetype,3 as financetype,assetunit as org,assetunit as company,'' as billno,number as contractno,name as contractname,0 as finproduct," +
            "'" + getSelectfieldsLanguage() + "' as finproductname,'' as creditortype,leaser.name as textcreditor,0 as bankcate,'' as bankcatename,1 as region,'R1' as realregion," +
            "currency.id as currency,currency.number as currencynumber,currency.name as currencyname,leaseliab as drawamount,leasestartdate as startintdate,leaseenddate as expiredate," +
            "contrsigndate as bizdate,null as firstredeemdate,'' as term,'fixed' as interesttype,'' as basis,discountrate as loanrate,0 as financemode,0 as repayedamount,'' as residueterm," +
            "0 as repayamount,leaser.id as creditor,0 as creditorinnerorg,'lease' as loantype,null as cleardate,0 as ratefloatpoint,'' as rateadjustcycletype,0 as rateadjustcycle," +
            "discountrate as startloanrate,'' as repaymentway,'' as settleintmode,'' as guarantee,'' as drawway,null as renewalexpiredate,null as rateadjustdate,0L as referencerate," +
            "0.0 as referenceratevalue,0 as isrenewal,id";

    /**
     * 功能描述: 查询融资数据
     */
    public static DataSet getFinanceDataSet(String algoKey, List<Long> allorgids, Date queryDate, Long baseCurrency, Long orgViewId) {
        long start = System.currentTimeMillis();
        String cacheKey = getCacheKey(orgViewId, queryDate, baseCurrency);
        DataSet result;
        boolean isQueryDataCache = SysParamHelper.getQueryCacheFlag();
        boolean isNoCache = DataSetCacheManagerHelper.isNoCache(cacheKey);
        // Uses the cache only when the system parameter enables it and the key has not been
        // flagged as no-cache.
        if (isQueryDataCache && !isNoCache) {
            // The cached entry is built for every org in the view, not just allorgids, so one
            // entry can serve any subset and is then narrowed by org.
            List<Long> allViewOrgs = TmcOrgDataHelper.getAllOrgIdsByViewId(orgViewId);

            result = CacheManager.getCacheOrElseGet(orgViewId, algoKey, cacheKey, () -> {
                return getAllViewData(algoKey, queryDate, baseCurrency, orgViewId, allViewOrgs);
            });

            result = result.filter("org in allorgids", Collections.singletonMap("allorgids", allorgids));
        } else {
            // The uncached path queries only the requested orgs, so no org filter is needed
            // afterwards.
            result = getAllViewData(algoKey, queryDate, baseCurrency, orgViewId, allorgids);
        }
        // Drops internal financing inside the requested set. For example, a loan from org B to org
        // A, with both in allorgids, is removed because its creditorinnerorg is B.
        result = result.filter("creditorinnerorg not in allorgids", Collections.singletonMap("allorgids", allorgids));
        logger.info("融资取数耗时" + algoKey + "cost : " + (System.currentTimeMillis() - start));
        return result;
    }

    /**
     * The order matters. The id and creditor lists must exist before the lookups and the per-date
     * rate and repayment sets are built, and creditorinnerorg must be final before the rows are
     * bucketed.
     */
    public static DataSet getAllViewData(String algoKey, Date queryDate, Long baseCurrency, Long orgViewId, List<Long> allViewOrgs) {
        //获取单据上的融资机构
        boolean containCompany = TdaParameterHelper.getFinCompanyFlag();
        boolean containSettleData = TdaParameterHelper.getFinSettleFinFlag();
        QFilter filter = getQFilter(allViewOrgs, queryDate, containCompany, containSettleData);
        //融资中心-取数改进
        //第一步先查出借款单的ID
        DataSet idSet = QueryServiceHelper.queryDataSet(algoKey + "getFinanceDataSetId", "cfm_loanbill", "id,creditor", new QFilter[]{filter}, null);
        Set<Long> loanIds = new HashSet<>(16); // 借款单id
        Set<Long> creditors = new HashSet<>(16); //融资主体
        for (Row row : idSet) {
            loanIds.add(row.getLong("id"));
            creditors.add(row.getLong("creditor"));
        }
        //准备时间参数 查询日期，依次递推之前11个月月末日期，用于统计所有月份数据
        List<Date> dealDate = new ArrayList<>(12);
        //首先加入当前日期
        dealDate.add(queryDate);
        // Index 0 is queryDate itself, and index i is the last day of the month i months earlier.
        // Every later array uses this index order.
        for (int i = 1; i < 12; i++) {
            Date lastMonthDate = DateUtils.getLastDateOfAnyMonth(queryDate, -i);
            dealDate.add(lastMonthDate);
        }
        //查询下融资主体的组织id
        QFilter qFilter = new QFilter("id", "in", creditors);
        // A creditor id may be a financial-institution record; its org id becomes the creditor's
        // internal org.
        DataSet finorginfos = QueryServiceHelper.queryDataSet("FinanceBatchDataHelper.getfinorginfos", "bd_finorginfo", "id,org.id as finorgid", qFilter.toArray(), null);
        //外部客户也查一下
        QFilter bizPartnerFilter = new QFilter("id", "in", creditors);
        // The same creditor ids are also looked up as business partners, whose internal company
        // gives an internal org.
        DataSet bizPartner = QueryServiceHelper.queryDataSet("FinanceBatchDataHelper.getBizPartner", "bd_bizpartner", "id,internal_company.id as finorgid", bizPartnerFilter.toArray(), null);
        //然后返回原有逻辑
        DataSet result = QueryServiceHelper.queryDataSet(algoKey + "getFinanceDataSet", "cfm_loanbill", selectfields, new QFilter[]{filter}, null);
        // The metadata is captured before mapping, so the map returns the same schema with only
        // the term and termname values replaced.
        RowMeta rowMeta = result.getRowMeta(); //获取融资单据的元数据
        //将融资期限枚举名称转为枚举值
        result = result.map(
                new MapFunction() {
                    public Object[] map(Row row) {
                        Object[] data = RowUtil.toArray(row);
                        String term = row.getString("term");
                        int termIndex = rowMeta.getFieldIndex("term", false);
                        int termNameIndex = rowMeta.getFieldIndex("termname", false);
                        FinanceCostTermEnum financeCostTermEnum = FinanceCostTermEnum.matchExp(term);
                        data[termIndex] = String.valueOf(financeCostTermEnum.getIndex());
                        data[termNameIndex] = String.valueOf(financeCostTermEnum.getText().getDescription());
                        return data;
                    }

                    public RowMeta getResultRowMeta() {
                        return rowMeta;
                    }
                }
        );

        // 拼币种类别排序、名称
        String expr = "case when currencynumber = '" +
                CurrencyTypeEnum.CNY.getNumber() + "' then %1$s when currencynumber = '" +
                CurrencyTypeEnum.USD.getNumber() + "' then %2$s when currencynumber = '" +
                CurrencyTypeEnum.HKD.getNumber() + "' then %3$s when (currencynumber != '" +
                CurrencyTypeEnum.CNY.getNumber() + "' and currencynumber != '" +
                CurrencyTypeEnum.USD.getNumber() + "' and currencynumber != '" +
                CurrencyTypeEnum.HKD.getNumber() + "') then %4$s end";
        // currencysort is 0, 1, 2 or 3 for CNY, USD, HKD and any other currency. The localized
        // names already carry their quotes, so they drop into the expression as string literals.
        result = result.addFields(new String[]{
                String.format(expr, "0", "1", "2", "3"),
                String.format(expr,
                        ResManager.loadKDString("'人民币'", "FinanceBatchDataHelper_0", "tmc-tda-report"),
                        ResManager.loadKDString("'美元'", "FinanceBatchDataHelper_1", "tmc-tda-report"),
                        ResManager.loadKDString("'港币'", "FinanceBatchDataHelper_2", "tmc-tda-report"),
                        ResManager.loadKDString("'其他'", "FinanceBatchDataHelper_3", "tmc-tda-report"))},
                new String[]{"currencysort", "currencytypename"});

        // Unlike expr, the placeholders here sit inside quotes, so the plain localized text
        // becomes the financetypename literal.
        String expr1 = "case when financetype = 0 then '%1$s' when financetype = 1 then '%2$s' when financetype = 2 then '%3$s' when financetype = 3 then '%4$s' end";
        result = result.addField(String.format(expr1,
                ResManager.loadKDString("银行借款", "FinanceingCostAnalsDataHelper_29", "tmc-tda-report"),
                ResManager.loadKDString("债券发行", "FinanceingCostAnalsDataHelper_30", "tmc-tda-report"),
                ResManager.loadKDString("企业借款", "FinanceingCostAnalsDataHelper_31", "tmc-tda-report"),
                ResManager.loadKDString("其他", "FinanceingCostAnalsDataHelper_32", "tmc-tda-report")
        ), "financetypename");

        //内部单位融资时，融资机构即为内部组织
        result = result.updateField("creditorinnerorg", "case when creditortype = 'innerunit' then creditor else creditorinnerorg end");
        //查出融资主体下内部机构不为空的，把内部机构id存下来
        String[] fieldNames = result.getRowMeta().getFieldNames();
        // fieldNames was taken before this join, so selecting it plus finorgid keeps the original
        // schema. An unmatched creditor gets finorgid 0.
        result = result.leftJoin(finorginfos).on("creditor", "id").select(fieldNames, new String[]{"finorgid"}).finish()
                //把融资主体内部机构不为空的赋值给creditorinnerorg
                .updateField("finorgid", "case when finorgid is null then 0 else finorgid end");
        // A nonzero finorginfo org overrides the innerunit value set above, and a zero keeps it.
        result = result.updateField("creditorinnerorg", "case when  finorgid = 0 then creditorinnerorg else finorgid end");
        // finorgid is removed so that the business-partner join can reuse the name without
        // clashing.
        result = result.removeFields(new String[]{"finorgid"});
        //把外部客户的内部机构也取出来
        result = result.leftJoin(bizPartner).on("creditor", "id").select(fieldNames, new String[]{"finorgid"}).finish()
                //把外部客户内部机构不为空的赋值给creditorinnerorg
                .updateField("finorgid", "case when finorgid is null then 0 else finorgid end");
        // The business-partner result is applied last, so when both lookups match, its internal
        // company wins.
        result = result.updateField("creditorinnerorg", "case when  finorgid = 0 then creditorinnerorg else finorgid end");
        result = result.removeFields(new String[]{"finorgid"});
        //处理dealDate 转换后的结构为 [日期1存量] [日期1本月新增] [日期1本年新增] [日期2存量] [日期2本月新增] [日期2本年新增]...
        //查询每条借款单的利率、已归还金额（实际还款）

        DataSet[] rateDataSet = getRateDataSet(loanIds, dealDate);
        // Both arrays are indexed like dealDate, and entry i is joined into date group i below.
        DataSet[] repayedDataSet = getRepayedDataSet(loanIds, dealDate);
        // Bucket layout is i*3 for holdings, i*3+1 for new this month and i*3+2 for new this year,
        // so bucket 7 is new this month for dealDate[2].
        DataSetBuilder[] builders = new DataSetBuilder[36]; //每个日期依次生成：存量、本月新增、本年新增，共12个日期，数据结构一模一样
        Algo algo = Algo.create("FinanceBatchDataHelper.buildDataSet");
        //利用算法生成36个容器
        for (int i = 0; i < 36; i++) {
            builders[i] = algo.createDataSetBuilder(result.getRowMeta());
        }
        //循环遍历每一条融资数据，根据起息日期、结清日期和12个日期按条件复制到36个容器
        while (result.hasNext()) {
            // result is read once as an iterator here and is not used again; the builders hold
            // everything that follows.
            Row row = result.next();
            // 遍历日期，依次组装融资数据
            for (int i = 0; i < dealDate.size(); i++) {
                Date date = dealDate.get(i);
                int allIndex = i * 3;  // 存量
                int monthIndex = allIndex + 1;  //本月新增
                int yearIndex = allIndex + 2;  // 本年新增
                //计算当前月的第一天和最后一天，当年年初和当前日期
                Date currentYearFirst = DateUtils.getFirstYearDate(date);
                // The year window ends at the date itself, while the month window runs to month
                // end. A row has already passed startintdate up to date, so both windows
                // effectively end at date.
                Date currentYearLast = date;

                Date currentMonthFirst = DateUtils.getFirstDayOfMonth(date);
                Date currentMonthLast = DateUtils.getLastDayOfMonth(date);

                //起息日不晚于当前日期，且结清日期为空或结清日期晚于当前日期 放入构造器
                Date startIntDate = row.getDate("startintdate");
                // Holdings means the bill started by the day of date and is not yet cleared on it.
                // A bill cleared exactly on that day is excluded, so it never reaches the month or
                // year buckets either.
                if (DateUtils.getDataFormat(date, false).compareTo(startIntDate) >= 0 && (row.getDate("cleardate") == null || row.getDate("cleardate").compareTo(DateUtils.getDataFormat(date, false)) > 0)) {
                    builders[allIndex].append(row);

                    // New this month is a subset of holdings: a bill started this month but
                    // cleared before date appears in neither bucket.
                    if (startIntDate.compareTo(currentMonthFirst) >= 0 && startIntDate.compareTo(currentMonthLast) <= 0) {
                        builders[monthIndex].append(row);
                    }
                    if (startIntDate.compareTo(currentYearFirst) >= 0 && startIntDate.compareTo(currentYearLast) <= 0) {
                        builders[yearIndex].append(row);
                    }
                }
            }
        }
        DataSet[] results = new DataSet[builders.length]; //3*12
        //加入日期、统计类别字段后再对应放入结果数组中

        for (int i = 0; i < builders.length; i++) {
            // i/3 picks the date and i%3 picks the category; see getDateAndParam.
            String[] dateAndParam = getDateAndParam(i, dealDate);
            // Each bucket gains the date as yyyy-MM-dd, datestr as yyyyMM, and its param code and
            // name, so the 36 buckets can be told apart after the union.
            results[i] = builders[i].build().addFields(dateAndParam, new String[]{"date", "datestr", "param", "paramname"});
        }
        DataSet[] unionDataSet = new DataSet[dealDate.size()];  //12
        //每个日期的3份数据为一组 进行union all操作，并附加利率和已归还金额字段
        for (int i = 0; i < dealDate.size(); i++) {
            //计算对应的下标
            int allIndex = i * 3;
            int monthIndex = allIndex + 1;
            int yearIndex = allIndex + 2;
            // 合并存量、本月新增、本年新增数据

            DataSet leftDataSet = results[allIndex].union(results[monthIndex], results[yearIndex]);

            //把利率join到原有的数据结构上
            String[] tempFieldName = leftDataSet.getRowMeta().getFieldNames();
            // loanrate is replaced by the latest rate-adjustment rate effective by this date. A
            // bill with no adjustment entry yet gets 0.
            leftDataSet = leftDataSet.leftJoin(rateDataSet[i]).on("id", "id").select(tempFieldName, new String[]{"yearrate"}).finish()
                    .updateField("loanrate", "case when yearrate is null then 0 else yearrate end");
            // 关联已还金额
            String[] tempFieldName1 = leftDataSet.getRowMeta().getFieldNames();

            // repayedamount becomes the audited repayments dated on or before this date, and 0 if
            // there are none.
            leftDataSet = leftDataSet.leftJoin(repayedDataSet[i]).on("id", "loanbillid").select(tempFieldName1, new String[]{"erepayamount"}).finish()
                    .updateField("repayedamount", "case when erepayamount is null then 0 else erepayamount end");
            //是否包含利率为零的数据
            boolean contailZeroRate = TdaParameterHelper.getFinZeroRateFlag();
            // With the parameter off, bills whose rate resolved to 0 above are dropped from this
            // date group.
            if (!contailZeroRate) {
                leftDataSet = leftDataSet.filter("loanrate > 0");
            }
            // 币种汇率转换
            leftDataSet = AmountTransHelper.tranDataSetRate(leftDataSet, orgViewId, baseCurrency, "currency", Arrays.asList("repayamount", "drawamount", "repayedamount").stream().collect(Collectors.toSet()), dealDate.get(i));
            // Rates are taken at this group's own date, so each month uses its own exchange rate.
            // repayamount is still the 0 placeholder at this point.
            unionDataSet[i] = leftDataSet;
        }
        //最终结果格式：日期1存量 日期1本月新增 日期1本年新增 日期2存量 日期2本月新增 日期2本年新增 ...

        DataSet costResult = unionDataSet[0].union(unionDataSet[1], unionDataSet[2],
                unionDataSet[3], unionDataSet[4], unionDataSet[5],
                unionDataSet[6], unionDataSet[7], unionDataSet[8],
                unionDataSet[9], unionDataSet[10], unionDataSet[11]
        );
        //第一次转汇率时 repayamount还是0，所以要在汇率转换后重新计算repayamount
        costResult = costResult.updateField("repayamount", "drawamount - repayedamount");
        // One bill can appear up to 36 times, told apart by date and param, so totals taken
        // without filtering on both count it once for each bucket it entered.
        return costResult;
    }

    /**
     * Builds the four expression literals for bucket i. For example, i=5 gives dealDate[1] as date
     * and datestr, and CurrentYear as param.
     */
    private static String[] getDateAndParam(int i, List<Date> dealDate) {
        String[] dateAndParam = new String[4];
        dateAndParam[0] = "'" + DateUtils.formatString(dealDate.get(i / 3), "yyyy-MM-dd") + "'";
        dateAndParam[1] = "'" + DateUtils.formatString(dealDate.get(i / 3), "yyyyMM") + "'";
        String param = "";
        String paramname = "";
        if (i % 3 == 0) {
            param = "'" + SEARCH_PARAM_ALL + "'";
            paramname = ResManager.loadKDString("'存量数据'", "FinanceingCostAnalsDataHelper_21", "tmc-tda-report");
        } else if (i % 3 == 1) {
            param = "'" + SEARCH_PARAM_CURRENTMONTH + "'";
            paramname = ResManager.loadKDString("'本月新增'", "FinanceingCostAnalsDataHelper_23", "tmc-tda-report");
        } else if (i % 3 == 2) {
            param = "'" + SEARCH_PARAM_CURRENTYEAR + "'";
            paramname = ResManager.loadKDString("'本年新增'", "FinanceingCostAnalsDataHelper_22", "tmc-tda-report");
        }
        dateAndParam[2] = param;
        dateAndParam[3] = paramname;
        return dateAndParam;
    }

    //按12个日期获取每个融资单的最新利率
    private static DataSet[] getRateDataSet(Set<Long> loanIds, List<Date> dealDate) {
        //查询出满足条件的结果集
        QFilter qFilter = new QFilter("id", "in", loanIds);
        // dealDate[0] is the latest of the 12 dates, so this one cut-off covers every entry that
        // any later split can need.
        qFilter.and("rateadjust_entry.ra_effectdate", "<=", dealDate.get(0));

        // Returns one row per rate-adjustment entry. yyyyMMdd strings sort in the same order as
        // dates, which lets the split filters compare them as text.
        DataSet resetRateBillSet = QueryServiceHelper.queryDataSet("FinanceBatchDataHelpercovertLoanRate", "cfm_loanbill", "id,rateadjust_entry.ra_yearrate as yearrate,rateadjust_entry.ra_effectdate as effectdate", qFilter.toArray(), null);
        //加一个字段，对比字符串用
        resetRateBillSet = resetRateBillSet.addField("TO_CHAR(effectdate,'yyyyMMdd')", "effectdatestr");
        DataSet[] result = new DataSet[dealDate.size()];
        //日期递减 例 [0]:effectdatestr <= 20210731,[1]:effectdatestr <= 20210630,...
        String[] splitStrings = getRateSplitString(dealDate);
        // Split i holds the entries effective on or before dealDate[i], so the later splits hold
        // the earlier splits' rows too.
        DataSet[] splitRate = resetRateBillSet.splitByFilter(splitStrings, false);

        // For each cut-off, the latest effectdate per bill is found on one copy and joined back to
        // the other copy on id and effectdate to pick up that date's yearrate.
        for (int i = 0; i < splitRate.length; i++) {
            //复制两份每笔融资单截至该日期的利率信息
            DataSet[] tempRateDate = splitRate[i].splitByFilter(new String[]{"true", "true"}, false);
            //求每笔融资单最大日期
            DataSet lastRateDate = tempRateDate[0].select("id,effectdate").groupBy("id").max("effectdate").finish();
            //获取融资单当期日期最大的利率
            result[i] = lastRateDate.leftJoin(tempRateDate[1]).on("id", "id").on("effectdate", "effectdate").select(new String[]{"id", "effectdate"}, new String[]{"yearrate"}).finish();
        }
        // Entry i has columns id, effectdate and yearrate, and its index matches dealDate.
        return result;
    }

    private static String[] getRateSplitString(List<Date> dealDate) {
        //返回12个对比字符串
        //[0]:effectdatestr <= 20210731,[1]:effectdatestr <= 20210630,...
        String[] result = new String[dealDate.size()];

        for (int i = 0; i < dealDate.size(); i++) {
            // For example, index 1 gives the filter effectdatestr <= the yyyyMMdd form of the
            // previous month's last day.
            result[i] = "effectdatestr <= " + DateUtils.formatString(dealDate.get(i), "yyyyMMdd");
        }

        return result;
    }


    /**
     * Audited repayment entries are matched to loan bills through their entry's loan-bill field
     * and capped at the latest date, with one row per entry.
     */
    private static DataSet[] getRepayedDataSet(Set<Long> loanIds, List<Date> dealDate) {
        //查询出满足条件的结果集
        QFilter qFilter = new QFilter("loans.e_loanbill", "in", loanIds);
        qFilter.and("bizdate", "<=", dealDate.get(0));
        //单据状态为审核
        qFilter.and("billstatus", "=", BillStatusEnum.AUDIT.getValue());

        //获取实际归还信息 loans.e_loanbill和loans.e_repayamount 为分录借款单和实际还款
        DataSet repaymentBills = QueryServiceHelper.queryDataSet("FinanceBatchDataHelpercovertRepayedAmount", "cfm_repaymentbill", "id,loans.e_loanbill as loanbillid,loans.e_repayamount as erepayamount,bizdate", qFilter.toArray(), null);
        //加一个字段，对比字符串用
        repaymentBills = repaymentBills.addField("TO_CHAR(bizdate,'yyyyMMdd')", "bizdatestr");
        DataSet[] result = new DataSet[dealDate.size()];
        // These are built the same way as the rate cut-offs, but against bizdatestr.
        String[] splitStrings = getRepayedSplitString(dealDate);
        //按12个日期筛选出满足条件的还款单
        DataSet[] splitRepayed = repaymentBills.splitByFilter(splitStrings, false);

        // Sums per bill for each cut-off. For example, a 100 repayment two months back and a 50
        // repayment this month give 150 at index 0, 100 at indexes 1 and 2, and no row from index
        // 3 on.
        for (int i = 0; i < splitRepayed.length; i++) {
            //按借款单分组，再sum
            result[i] = splitRepayed[i].select("loanbillid,erepayamount").groupBy("loanbillid").sum("erepayamount").finish();
        }

        return result;
    }

    private static String[] getRepayedSplitString(List<Date> dealDate) {
        String[] result = new String[dealDate.size()];

        for (int i = 0; i < dealDate.size(); i++) {
            result[i] = "bizdatestr <= " + DateUtils.formatString(dealDate.get(i), "yyyyMMdd");
        }

        return result;
    }


    /**
     * @description: 融资租赁单据标识
     */
    public static String getLeaseFormId() {
        // The default extension is the fallback when no plugin is registered for the
        // lease-contract extension point.
        IFinanceLeaseSourceInterface defaultLeaseSource = new FinanceLeaseSourceDefaultExt();
        PluginProxy<IFinanceLeaseSourceInterface> pluginProxy = PluginProxy.create(defaultLeaseSource, IFinanceLeaseSourceInterface.class, "kd.sdk.tmc.tda.extpoint.finance.leasecontract", null);
        // A registered plugin replaces the default's answer, and the first returned form id is
        // used.
        List<String> result = pluginProxy.callReplaceIfPresent(leaseSource -> leaseSource.getFormId());
        return result.get(0);
    }

    /**
     * 功能描述: 组装QFilter
     *
     * @param: [allorgids 当前组织的所有下级组织, queryDate 查询时间]
     * @return: kd.bos.orm.query.QFilter
     */
    @SuppressWarnings("unchecked")
    public static QFilter getQFilter(List<Long> allorgids, Date queryDate, boolean containCompany, boolean containSettleData) {
        // 一般融资条件过滤
        QFilter qFilter = new QFilter("org", "in", allorgids);
        qFilter.and("billstatus", "=", BillStatusEnum.AUDIT.getValue());  //  已审核
        qFilter.and("finproduct.equitytool", "=", Boolean.FALSE);         //  不为股权类融资产品
        // Only bills already started by the query day qualify, matching the holdings test in
        // getAllViewData.
        qFilter.and("startintdate", "<=", DateUtils.getDataFormat(queryDate, false));
        //结清日期晚于11个月前月末或为空
        qFilter.and(new QFilter("cleardate", ">", DateUtils.getDataFormat(DateUtils.getLastDateOfAnyMonth(queryDate, -11), false)).or(new QFilter("cleardate", "is null", null)));

        // 必须是企业借款、银行借款、债券发行
        //银行借款 loan sl
        QFilter bankFilter = new QFilter("loantype", "in", Arrays.asList("loan", "sl"));
        //是否带包含结算中心单据
        if (!containSettleData) {
            // Settlement-centre creditors are excluded only from the loan or sl group; entrust, ec
            // and bond are unaffected.
            bankFilter.and("creditortype", "!=", "settlecenter");
        }
        //企业借款 委贷 entrust  互金委贷 ec
        QFilter companyFilter = new QFilter("loantype", "in", Arrays.asList("entrust", "ec"));
        //债券发行 bond
        QFilter bonfFilter = new QFilter("loantype", "=", "bond");

        QFilter loadTypeFilter;
        if (containCompany) {
            // The company flag adds entrust and ec bills, which selectfields codes as financetype
            // 2.
            loadTypeFilter = bankFilter.or(companyFilter).or(bonfFilter);
        } else {
            loadTypeFilter = bankFilter.or(bonfFilter);
        }
        // The org, status, equity-tool and date conditions must all hold together with one of the
        // loan-type branches.
        return qFilter.and(loadTypeFilter);
    }


    /**
     * 功能描述:融资租赁单据
     */
    @SuppressWarnings("unchecked")
    public static QFilter getLeaseQfilter(List<Long> allorgids, Date queryDate) {
        //租赁单为资产单位
        QFilter qFilter = new QFilter("assetunit", "in", allorgids);
        // The lease filter uses the status field, whereas loan bills use billstatus.
        qFilter.and("status", "=", BillStatusEnum.AUDIT.getValue());  //  已审核
        qFilter.and("leasestartdate", "<=", DateUtils.getDataFormat(queryDate, false));      //  租赁期开始日 不晚于当前日期
        // Leases with a zero or negative liability are left out, since that liability is reported
        // as drawamount.
        qFilter.and("leaseliab", ">", BigDecimal.ZERO);      //  租赁负债金额为0的不统计
        //租赁终止日期为空，或者晚于当期日期 应统计
        QFilter endDateFilter = new QFilter("leaseterminationdate", ">", queryDate).or("leaseterminationdate", "is null", null);
        qFilter.and(endDateFilter);
        return qFilter;
    }
    /**
     * 功能描述: 获取缓存key
     *
     * @param: [orgviewId, queryDate]
     * @return: java.lang.String
     */
    public static String getCacheKey(Long orgviewId, Date queryDate, Long baseCurrency) {
        // The key holds only the day and the base currency, so all queries on the same date for
        // one org view in one currency share an entry.
        return "financeBatchDataHelper-cachekey-" + orgviewId + "-" + DateUtils.formatString(queryDate, "yyyy-MM-dd") + "-" + baseCurrency;
    }
}
