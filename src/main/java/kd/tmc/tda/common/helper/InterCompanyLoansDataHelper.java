/*
 * Builds the table of inter-company loans held on a reporting date. The debit side reads
 * borrower-side bills from cfm_loanbill; the credit side reads lender-side bills from
 * ifm_loanbill. Only audited, non-equity loans that have started and are not cleared by the date
 * are loaded, and each row's counterparty is resolved to an internal org in creditorinnerorg.
 * handleFiled then applies the latest extension, rate adjustment and repayments, computes the
 * outstanding amount, converts it to the base currency and flags out-of-group rows.
 * getInterCompanyLoanData can serve the whole-view result from a cache, narrows it to the
 * requested orgs and then applies the loan-range handling.
 */
package kd.tmc.tda.common.helper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.MapFunction;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.helper.AmountTransHelper;
import kd.tmc.fbp.common.helper.DataSetCacheManagerHelper;
import kd.tmc.fbp.common.helper.DataSetHelper;
import kd.tmc.fbp.common.helper.TmcOrgDataHelper;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.tda.common.cache.CacheManager;

public class InterCompanyLoansDataHelper {

    private static final Log logger = LogFactory.getLog(InterCompanyLoansDataHelper.class);

    /**
     * Select list for borrower-side bills: sourcetype is 1 for entrust/ec loans and 0 otherwise,
     * and company is the borrowing org. creditorinnerorg, repayedamount, repayamount, residueterm
     * and referenceratevalue start as constants and are filled or kept by later steps. region is 1
     * only for 'R1', with the raw value kept in realregion, and isrenewal is 1 when a renewal
     * expiry date exists.
     */
    private static final String DEBT_FIELDS = "case when loantype = 'entrust' or loantype = 'ec' then 1 else 0 end as sourcetype,org,org as company,billno,contractno,contractname,finproduct.id as finproduct,finproduct.name as finproductname,finproduct.equitytool as isequity," +
            "creditortype,textcreditor,0 as isoutgroup,case when region = 'R1' then 1 else 0 end as region,region as realregion,currency.id as currency,currency.number as currencynumber,currency.name as currencyname,drawamount," +
            "startintdate,expiredate,bizdate,firstredeemdate,firstredeemterm,term,interesttype,basis,loanrate,0 as repayedamount,'' as residueterm,0 as repayamount,finproduct.perpetualbond as perpetualbond,creditor,0L as creditorinnerorg,loantype,cleardate," +
            "ratefloatpoint,rateadjustcycletype,rateadjustcycle,startloanrate,repaymentway,settleintmode,loancontractbill.guarantee as guarantee,drawway,renewalexpiredate,rateadjustdate,referencerate,0.0 as referenceratevalue,case when renewalexpiredate is null then 0 else 1 end as isrenewal,id";

    /**
     * Lender-side select list for settlement-center loans (sourcetype 3): company and creditor are
     * the lending org, and creditorinnerorg is the borrowing org. Columns must stay in the same
     * order as INVEST_CREDIT_FIELDS, because the two results are unioned.
     */
    private static final String IFM_CREDIT_FIELDS = "3 as sourcetype,org,creditorg as company,billno,contractno,contractname,finproduct.id as finproduct,finproduct.name as finproductname,finproduct.equitytool as isequity," +
            "debtortype,debtor,textdebtor,creditortype,textcreditor,0 as isoutgroup,case when region = 'R1' then 1 else 0 end as region,region as realregion,currency.id as currency,currency.number as currencynumber,currency.name as currencyname,drawamount," +
            "startintdate,expiredate,bizdate,firstredeemdate,firstredeemterm,term,interesttype,basis,loanrate,0 as repayedamount,'' as residueterm,0 as repayamount,finproduct.perpetualbond as perpetualbond,creditorg as creditor,org as creditorinnerorg,loantype,cleardate," +
            "ratefloatpoint,rateadjustcycletype,rateadjustcycle,startloanrate,repaymentway,settleintmode,loancontractbill.guarantee as guarantee,drawway,renewalexpiredate,rateadjustdate,referencerate,0.0 as referenceratevalue,case when renewalexpiredate is null then 0 else 1 end as isrenewal,id";

    /**
     * Same layout as IFM_CREDIT_FIELDS, differing only in sourcetype 2, which marks entrust/ec
     * lending rows.
     */
    private static final String INVEST_CREDIT_FIELDS = "2 as sourcetype,org,creditorg as company,billno,contractno,contractname,finproduct.id as finproduct,finproduct.name as finproductname,finproduct.equitytool as isequity," +
            "debtortype,debtor,textdebtor,creditortype,textcreditor,0 as isoutgroup,case when region = 'R1' then 1 else 0 end as region,region as realregion,currency.id as currency,currency.number as currencynumber,currency.name as currencyname,drawamount," +
            "startintdate,expiredate,bizdate,firstredeemdate,firstredeemterm,term,interesttype,basis,loanrate,0 as repayedamount,'' as residueterm,0 as repayamount,finproduct.perpetualbond as perpetualbond,creditorg as creditor,org as creditorinnerorg,loantype,cleardate," +
            "ratefloatpoint,rateadjustcycletype,rateadjustcycle,startloanrate,repaymentway,settleintmode,loancontractbill.guarantee as guarantee,drawway,renewalexpiredate,rateadjustdate,referencerate,0.0 as referenceratevalue,case when renewalexpiredate is null then 0 else 1 end as isrenewal,id";


    /**
     * Defaults the loan range to "outgroup", the branch that runs merge-offset handling on rows
     * with an internal counterparty.
     */
    public static DataSet getInterCompanyLoanData(String algoKey, List<Long> allOrgIds, Date queryDate, Long baseCurrency, Long orgViewId, Long orgId, DataSet orgDateSet, boolean isDebit){
        return getInterCompanyLoanData(algoKey, allOrgIds, queryDate, baseCurrency, orgViewId, orgId, orgDateSet, isDebit, "outgroup");
    }

    /**
     * orgId and orgDateSet are only read in the "outgroup" branch. "ingroup" keeps rows flagged
     * isoutgroup = 0, and any other range returns the rows unfiltered.
     */
    public static DataSet getInterCompanyLoanData(String algoKey, List<Long> allOrgIds, Date queryDate, Long baseCurrency, Long orgViewId, Long orgId, DataSet orgDateSet, boolean isDebit, String comLoanRange){

        // The key holds only the view, the day, the direction and the currency. orgId, allOrgIds and
        // comLoanRange are applied after the cache, so one entry serves all of them.
        String cacheKey = getCacheKey(orgViewId, queryDate, isDebit, baseCurrency);
        // The cache path runs only when the system parameter enables it and the key has not been
        // marked no-cache.
        boolean isQueryDataCache = SysParamHelper.getQueryCacheFlag();
        boolean isNoCache = DataSetCacheManagerHelper.isNoCache(cacheKey);

        DataSet result;
        if(isQueryDataCache && !isNoCache) {
            // The cached entry is built from every org in the view, not from allOrgIds. Rows are
            // therefore narrowed afterwards: by borrower org on the debit side, or by the lending
            // org stored in creditor on the credit side.
            List<Long> allViewOrgs = TmcOrgDataHelper.getAllOrgIdsByViewId(orgViewId);
            result = CacheManager.getCacheOrElseGet(orgViewId, algoKey, cacheKey, () -> getAllViewData(algoKey, queryDate, baseCurrency, orgViewId, allViewOrgs, isDebit));
            if(isDebit) {
                result = result.filter("org in allorgids", Collections.singletonMap("allorgids", allOrgIds));
            }else{
                result = result.filter("creditor in allorgids", Collections.singletonMap("allorgids", allOrgIds));
            }
        } else {
            // Without the cache, allOrgIds goes straight into the query filters, so no narrowing
            // is needed here.
            result = getAllViewData(algoKey, queryDate, baseCurrency, orgViewId, allOrgIds, isDebit);
        }

        if("outgroup".equals(comLoanRange)) {
            // Index 0 holds rows whose counterparty resolved to no internal org (creditorinnerorg
            // = 0). Index 1 holds the rest, which then get merge-offset handling.
            DataSet[] splitMergeDataSet = result.splitByFilter(new String[]{"creditorinnerorg = 0"}, true);
            result = splitMergeDataSet[0];
            // The credit side also passes "creditor", the field naming the lending org, to the
            // handler.
            DataSet mergeDataSet = isDebit ? MergeOffsetHandler.addMergeOffsetField(splitMergeDataSet[1], orgDateSet, "repayamount", orgId) : MergeOffsetHandler.addMergeOffsetField(splitMergeDataSet[1], orgDateSet, "repayamount", orgId, "creditor");
            // Selecting result's own field names gives both halves the same columns for the union
            // and drops any extra field the handler added.
            result = result.union(mergeDataSet.select(result.getRowMeta().getFieldNames()));
        } else if("ingroup".equals(comLoanRange)){
            result = result.filter("isoutgroup = 0");
        }

        return result;

    }

    public static DataSet getAllViewData(String algoKey, Date queryDate, Long baseCurrency, Long orgViewId, List<Long> allViewOrgs, boolean isDebit){
        if(isDebit) {
            return getDebitAllViewData(algoKey, queryDate, baseCurrency, orgViewId, allViewOrgs);
        } else {
            return getCreditAllViewData(algoKey, queryDate, baseCurrency, orgViewId, allViewOrgs);
        }
    }

    /**
     * Runs two queries on ifm_loanbill, settlement-center loans and entrust/ec lending, and
     * resolves internal orgs for the second before both go through handleFiled. Settlement-center
     * rows already carry the borrowing org in creditorinnerorg.
     */
    public static DataSet getCreditAllViewData(String algoKey, Date queryDate, Long baseCurrency, Long orgViewId, List<Long> allViewOrgs){
        QFilter ifmQFilter = getIfmQFilter(allViewOrgs, queryDate);
        DataSet ifmDataSet = QueryServiceHelper.queryDataSet(algoKey + "getFinanceDataSet", "ifm_loanbill", IFM_CREDIT_FIELDS, new QFilter[]{ifmQFilter}, null);

        QFilter investFilter = getInvestQFilter(allViewOrgs, queryDate);

        DataSet investDataSet = QueryServiceHelper.queryDataSet(algoKey + "getFinanceDataSet", "ifm_loanbill", INVEST_CREDIT_FIELDS, new QFilter[]{investFilter}, null);

        Set<Long> loanIds = new HashSet<>(16);
        Set<Long> companyCreditor = new HashSet<>(16);

        // copy() is iterated so the original datasets stay available for the join and union below.
        // Grouping by id collects each loan id once.
        Iterator<Row> ifmiterator = ifmDataSet.copy().select("id").groupBy(new String[]{"id"}).finish().iterator();
        while(ifmiterator.hasNext()){
            Row row = ifmiterator.next();
            loanIds.add(row.getLong("id"));
        }

        // Debtors here are business-partner ids, gathered to look up the internal company behind
        // each partner.
        Iterator<Row> iterator = investDataSet.copy().select("id,debtor").groupBy(new String[]{"id","debtor"}).finish().iterator();
        while(iterator.hasNext()){
            Row row = iterator.next();
            loanIds.add(row.getLong("id"));
            companyCreditor.add(row.getLong("debtor"));
        }

        QFilter companyFilter = new QFilter("id", "in", companyCreditor);

        DataSet partnerDataSet = QueryServiceHelper.queryDataSet(algoKey + "getBizpartner", "bd_bizpartner",
                "id,internal_company.id as finorgid", companyFilter.toArray(), null);

        String[] investFieldNames = investDataSet.getRowMeta().getFieldNames();
        investDataSet = investDataSet.leftJoin(partnerDataSet).on("debtor", "id")
                .select(investFieldNames, new String[]{"finorgid"}).finish();
        // A partner with no internal company gets 0, which handleGroup later marks as out of
        // group.
        investDataSet = investDataSet.updateField("finorgid", "case when finorgid is null then 0 else finorgid end");
        // For an 'innerunit' debtor, the borrowing org read from the bill is kept; otherwise the
        // partner's internal company is used. Example: an external partner with no internal
        // company ends with creditorinnerorg 0.
        investDataSet = investDataSet.updateField("creditorinnerorg", "case when debtortype = 'innerunit' then creditorinnerorg else finorgid end");
        investDataSet = investDataSet.removeFields(new String[]{"finorgid"});

        // finorgid was removed first so both sides have identical columns for the union.
        DataSet result = ifmDataSet.union(investDataSet);

        return handleFiled(algoKey, queryDate, baseCurrency, orgViewId, loanIds, result, "ifm_loanbill");
    }

    /**
     * Enrichment shared by both sides. The order matters: expiry is extended before terms are
     * computed, repaid amounts are summed before the outstanding amount, and source-currency
     * copies are taken before conversion. resultFieldNames is captured once, so each join's select
     * drops the helper column it added.
     */
    private static DataSet handleFiled(String algoKey, Date queryDate, Long baseCurrency, Long orgViewId,
                                       Set<Long> loanIds, DataSet result, String entityName) {
        String[] resultFieldNames = result.getRowMeta().getFieldNames();
        // Only extension bills dated on or before the query date count, and grouping keeps the
        // latest renewal expiry per loan.
        QFilter extendFilter = new QFilter("loanbilllist.drawbillid", "in", loanIds);
        extendFilter.and("bizdate", "<=", queryDate);
        DataSet extendBillSet = QueryServiceHelper.queryDataSet(algoKey + "covertExpireDate", "cfm_contractextendbill",
                "contractbillno,loanbilllist.drawbillid as loanbillid,loanbilllist.lrenewalexpiredate as lrenewalexpiredate", extendFilter.toArray(), null);
        extendBillSet = extendBillSet.select("loanbillid,lrenewalexpiredate").groupBy(new String[]{"loanbillid"}).max("lrenewalexpiredate").finish();
        // 关联展期单
        result = result.leftJoin(extendBillSet).on("id", "loanbillid").select(resultFieldNames, new String[]{"lrenewalexpiredate"}).finish()
                .updateField("expiredate", "case when lrenewalexpiredate is null then expiredate else lrenewalexpiredate end");
        result = result.removeFields(new String[]{"lrenewalexpiredate"});

        // The map function reports the incoming RowMeta as its result, so each row must be rebuilt
        // with values in exactly that field order.
        RowMeta rowMeta = result.getRowMeta();
        result = result.map(new MapFunction() {
            @Override
            public Object[] map(Row row) {
                List<Object> rowInfo = new ArrayList<>(20);
                for (String fieldName : rowMeta.getFieldNames()) {
                    // term is recomputed from start to the possibly extended expiry only when both
                    // dates exist; otherwise the selected term stays. residueterm runs from the
                    // query date to expiry and keeps its '' placeholder when expiry is missing.
                    if ("term".equals(fieldName) && EmptyUtil.isNoEmpty(row.getDate("startintdate")) && EmptyUtil.isNoEmpty(row.getDate("expiredate"))) {
                        String term = DateUtils.getDiff_ymd(row.getDate("startintdate"), row.getDate("expiredate"));
                        rowInfo.add(term);
                    } else if("residueterm".equals(fieldName) && EmptyUtil.isNoEmpty(row.getDate("expiredate"))) {
                        String residueterm = DateUtils.getDiff_ymd(queryDate, row.getDate("expiredate"));
                        rowInfo.add(residueterm);
                    } else{
                        rowInfo.add(row.get(fieldName));
                    }
                }
                return rowInfo.toArray();
            }

            @Override
            public RowMeta getResultRowMeta() {
                return rowMeta;
            }
        });

        // 关联利率调整记录
        QFilter loanRateFilter = new QFilter("id", "in", loanIds);
        loanRateFilter.and("rateadjust_entry.ra_effectdate", "<=", queryDate);
        // Reads rate-adjustment entries effective on or before the query date from whichever bill
        // entity the caller passed.
        DataSet resetRateBillSet = QueryServiceHelper.queryDataSet(algoKey + "covertLoanRate", entityName,
                "id,rateadjust_entry.ra_yearrate as yearrate,rateadjust_entry.ra_effectdate as effectdate", loanRateFilter.toArray(), null);
        // The latest effective date per loan is joined back on both id and date to pick that
        // entry's year rate.
        DataSet lastRateDate = resetRateBillSet.copy().select("id,effectdate").groupBy(new String[]{"id"}).max("effectdate").finish();
        resetRateBillSet = lastRateDate.leftJoin(resetRateBillSet).on("id", "id").on("effectdate", "effectdate")
                .select(new String[]{"id", "effectdate"}, new String[]{"yearrate"}).finish();

        // loanrate takes the year rate of the latest adjustment, and a loan with no adjustment on
        // or before the date gets 0.
        result = result.leftJoin(resetRateBillSet).on("id", "id").select(resultFieldNames, new String[]{"yearrate"}).finish()
                .updateField("loanrate", "case when yearrate is null then 0 else yearrate end");
        result = result.removeFields(new String[]{"yearrate"});

        // 关联已还金额
        QFilter repayFilter = new QFilter("loans.e_loanbill", "in", loanIds);
        repayFilter.and("bizdate", "<=", queryDate);
        // Only audited repayment bills dated on or before the query date count, summed per loan; a
        // loan with none gets repayedamount 0.
        repayFilter.and("billstatus", "=", BillStatusEnum.AUDIT.getValue());
        DataSet repaymentBills = QueryServiceHelper.queryDataSet(algoKey + "covertRepayedAmount", "cfm_repaymentbill",
                "id,loans.e_loanbill as loanbillid,loans.e_repayamount as erepayamount", repayFilter.toArray(), null);
        repaymentBills = repaymentBills.select("loanbillid,erepayamount").groupBy(new String[]{"loanbillid"}).sum("erepayamount").finish();

        result = result.leftJoin(repaymentBills).on("id", "loanbillid").select(resultFieldNames, new String[]{"erepayamount"}).finish()
                .updateField("repayedamount", "case when erepayamount is null then 0 else erepayamount end");
        result = result.removeFields(new String[]{"erepayamount"});
        // 计算未还金额
        result = result.updateField("repayamount", "drawamount - repayedamount");

        // Copies are made before conversion, so src fields stay in the loan currency. Example:
        // drawn 1000, repaid 300 gives repayamount 700, and srcrepayamount keeps 700 while
        // repayamount is converted to the base currency.
        result = result.addFields(new String[]{"repayamount", "drawamount", "repayedamount"},
                new String[]{"srcrepayamount", "srcdrawamount", "srcrepayedamount"});
        // 汇率折算
        result = AmountTransHelper.tranDataSetRate(result, orgViewId, baseCurrency, "currency",
                Arrays.asList("repayamount", "drawamount", "repayedamount")
                        .stream().collect(Collectors.toSet()), queryDate);

        // 添加offset字段
        result = result.addFields(new String[]{"0.0", "0.0"},
                new String[]{MergeOffsetHandler.ROW_OFFSETFILENAME, MergeOffsetHandler.COL_OFFSETFILENAME});

        // The group check uses every org of the view even when the caller passed a narrower org
        // list.
        List<Long> allViewOrgIds = TmcOrgDataHelper.getAllOrgIdsByViewId(orgViewId);
        return handleGroup(result, allViewOrgIds);
    }

    /**
     * Borrower-side loans are either settlement-center loans, whose creditor is a finance-org-info
     * id, or entrust/ec loans, whose creditor is a business-partner id. Each kind is resolved to
     * an internal org separately.
     */
    public static DataSet getDebitAllViewData(String algoKey, Date queryDate, Long baseCurrency, Long orgViewId, List<Long> allViewOrgs){
        QFilter filter = getDebitQFilter(allViewOrgs, queryDate);
        DataSet result = QueryServiceHelper.queryDataSet(algoKey + "getFinanceDataSet", "cfm_loanbill", DEBT_FIELDS, new QFilter[]{filter}, null);
        Set<Long> loanIds = new HashSet<>(16);
        Set<Long> settleCenterCreditor = new HashSet<>(16);
        Set<Long> companyCreditor = new HashSet<>(16);

        // Creditor ids are sorted by loan type so each lookup queries only the ids of its own
        // table.
        Iterator<Row> iterator = result.copy().select("id,loantype,creditor").groupBy(new String[]{"id","loantype","creditor"}).finish().iterator();
        while(iterator.hasNext()){
            Row row = iterator.next();
            loanIds.add(row.getLong("id"));
            if("loan".equals(row.getString("loantype"))){
                settleCenterCreditor.add(row.getLong("creditor"));
            } else {
                companyCreditor.add(row.getLong("creditor"));
            }
        }

        // Index 0 holds 'loan' rows (settlement center) and index 1 the entrust/ec rows.
        DataSet[] splitDataSet = result.splitByFilter(new String[]{"loantype = 'loan'"}, true);
        DataSet settleDataSet = splitDataSet[0];
        DataSet companyDataSet = splitDataSet[1];

        QFilter settleFilter = new QFilter("id", "in", settleCenterCreditor);

        DataSet finOrgInfos = QueryServiceHelper.queryDataSet(algoKey + "getFinOrgInfos", "bd_finorginfo",
                "id,org.id as finorgid", settleFilter.toArray(), null);
        String[] settleFieldNames = settleDataSet.getRowMeta().getFieldNames();
        settleDataSet = settleDataSet.leftJoin(finOrgInfos).on("creditor", "id")
                .select(settleFieldNames, new String[]{"finorgid"}).finish();

        // A settlement center with no linked org gets 0.
        settleDataSet = settleDataSet.updateField("creditorinnerorg", "case when finorgid is null then 0 else finorgid end");
        settleDataSet = settleDataSet.removeFields(new String[]{"finorgid"});

        QFilter companyFilter = new QFilter("id", "in", companyCreditor);

        DataSet partnerDataSet = QueryServiceHelper.queryDataSet(algoKey + "getBizpartner", "bd_bizpartner",
                "id,internal_company.id as finorgid", companyFilter.toArray(), null);

        // settleFieldNames is reused because both halves were split from the same dataset and
        // share its columns.
        companyDataSet = companyDataSet.leftJoin(partnerDataSet).on("creditor", "id")
                .select(settleFieldNames, new String[]{"finorgid"}).finish();
        companyDataSet = companyDataSet.updateField("creditorinnerorg", "case when finorgid is null then 0 else finorgid end");
        // The creditor type wins over the partner lookup: an 'innerunit' creditor is already an
        // org id and is used directly.
        companyDataSet = companyDataSet.updateField("creditorinnerorg", "case when creditortype = 'innerunit' then creditor else creditorinnerorg end");

        companyDataSet = companyDataSet.removeFields(new String[]{"finorgid"});

        // Both halves have the original columns again, so they can be unioned before the shared
        // enrichment.
        result = companyDataSet.union(settleDataSet);

        return handleFiled(algoKey, queryDate, baseCurrency, orgViewId, loanIds, result, "cfm_loanbill");

    }

    /**
     * Rows whose creditorinnerorg is an org of the view get isoutgroup 0; all others, including 0,
     * get 1.
     */
    private static DataSet handleGroup(DataSet result, List<Long> allViewOrgs) {
        Map<String, Object> paramMap = new HashMap<>(4);
        paramMap.put("innerorg", allViewOrgs);

        QFilter isOutGroupFilter = new QFilter("creditorinnerorg", "in", "innerorg");
        // Quotes are stripped so innerorg is read as the parameter bound in paramMap rather than
        // as a string literal.
        String[] exprArr = new String[]{isOutGroupFilter.toString().replace("'","")};
        DataSet[] dataSets = DataSetHelper.splitByFilter(result, exprArr, paramMap, true);
        dataSets[0] = dataSets[0].updateField("isoutgroup", "0");
        dataSets[1] = dataSets[1].updateField("isoutgroup", "1");

        return dataSets[0].union(dataSets[1]);
    }

    /**
     * Lender-side filter for entrust/ec lending: lending org in the list, audited, non-equity,
     * interest started by the date, and clear date after the date or empty.
     */
    public static QFilter getInvestQFilter(List<Long> allorgids, Date queryDate){
        QFilter qFilter = new QFilter("creditorg", "in", allorgids);
        qFilter.and("billstatus", "=", BillStatusEnum.AUDIT.getValue());
        qFilter.and("finproduct.equitytool", "=", false);
        qFilter.and("startintdate", "<=", DateUtils.getDataFormat(queryDate, false));
        qFilter.and(new QFilter("cleardate", ">", DateUtils.getDataFormat(queryDate, false))
                .or(new QFilter("cleardate", "is null", null)));

        // 内部拆借
        QFilter companyFilter = new QFilter("loantype","in", Arrays.asList("entrust", "ec"));

        return qFilter.and(companyFilter);
    }

    /**
     * Same date and status rules as the lending filter, restricted to 'loan' bills whose creditor
     * type is settlecenter.
     */
    public static QFilter getIfmQFilter(List<Long> allorgids, Date queryDate){
        QFilter qFilter = new QFilter("creditorg", "in", allorgids);
        qFilter.and("billstatus", "=", BillStatusEnum.AUDIT.getValue());
        qFilter.and("finproduct.equitytool", "=", false);
        qFilter.and("startintdate", "<=", DateUtils.getDataFormat(queryDate, false));
        qFilter.and(new QFilter("cleardate", ">", DateUtils.getDataFormat(queryDate, false))
                .or(new QFilter("cleardate", "is null", null)));

        // 结算中心贷款
        QFilter bankFilter = new QFilter("loantype","=", "loan");
        bankFilter.and("creditortype","=", "settlecenter");

        return qFilter.and(bankFilter);
    }

    /**
     * Borrower-side filter: the borrowing org must be in the list and the loan must be either a
     * settlement-center loan or an entrust/ec loan, under the same date and status rules.
     */
    public static QFilter getDebitQFilter(List<Long> allorgids, Date queryDate){
        QFilter qFilter = new QFilter("org", "in", allorgids);
        qFilter.and("billstatus", "=", BillStatusEnum.AUDIT.getValue());
        qFilter.and("finproduct.equitytool", "=", false);
        qFilter.and("startintdate", "<=", DateUtils.getDataFormat(queryDate, false));
        qFilter.and(new QFilter("cleardate", ">", DateUtils.getDataFormat(queryDate, false))
                .or(new QFilter("cleardate", "is null", null)));

        // 结算中心贷款
        QFilter bankFilter = new QFilter("loantype","=", "loan");
        bankFilter.and("creditortype","=", "settlecenter");

        // 内部拆借
        QFilter companyFilter = new QFilter("loantype","in", Arrays.asList("entrust", "ec"));

        QFilter loanTypeFilter = bankFilter.or(companyFilter);

        return qFilter.and(loanTypeFilter);
    }


    /**
     * 获取缓存key
     *
     * @param isDebit   借贷区分
     */
    public static String getCacheKey(Long orgviewId, Date queryDate, boolean isDebit, Long baseCurrency) {
        // Example: view 100, debit, currency 1 gives
        // "InterCompanyLoansDataHelper-cachekey-100-<day>-true-1". A null view or currency is
        // formatted as "null".
        return String.format("InterCompanyLoansDataHelper-cachekey-%s-%s-%s-%s",
                orgviewId,
                DateUtils.formatString(queryDate, "yyyy-MM-dd"),
                isDebit, baseCurrency);
    }
}
