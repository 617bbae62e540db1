/*
 * Builds the Kingdee algo DataSets behind draft-bill summary reports: receivable and payable bill
 * balances, amounts accrued over a recent window, and discounted receivable bills with an
 * allocated share of discount interest. Each public entry point goes through queryBillDataSet.
 * That method either loads a whole organization view into a cache entry keyed by view, day,
 * entity, amount type and currency and then filters it to the requested orgs, or it queries the
 * requested orgs directly. The loaders query the bill entities, remap trade-bill entries onto
 * equal-split child bills, left-join trade events and convert amounts to the base currency. The
 * balance paths then drop rows by status and trade date, and the balance and accrued paths resolve
 * bank categories and project to one shared column list. getDateRangeDataSet afterwards slices any
 * such set into reporting periods by a derived yyyyMMdd business-date column.
 */
package kd.tmc.tda.common.helper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.FilterFunction;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.extplugin.PluginProxy;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.sdk.tmc.tda.extpoint.note.IDraftBillDecisionRptInterface;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.helper.AmountTransHelper;
import kd.tmc.fbp.common.helper.DataSetCacheManagerHelper;
import kd.tmc.fbp.common.helper.TmcOrgDataHelper;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.tda.common.cache.CacheManager;

/**
 * 票据汇总情况表数据支持
 *
 */
public class DraftBillDataHelper {

    private static final Log logger = LogFactory.getLog(DraftBillDataHelper.class);
    /** 应收票据字段池*/
    private static final String RECEIVABLE_FIELDS;
    /**
     * Extra receivable columns for the equal-split relationship (parent bill id, source trade id,
     * split flag), plus a constant draftbillcount of 1 that the balance and accrued paths later
     * recompute. Payable and discount queries append these columns too, so every bill query yields
     * them.
     */
    private static final String RECEIVABLE_BUSINESS_FIELDS;
    /** 应付票据字段池*/
    private static final String PAYABLE_FIELDS;
    /** 贴现票据字段池*/
    private static final String DISCOUNT_FIELDS;
    /**
     * Trade-bill discount columns, read only in getDiscountViewData. discount_interest is the
     * whole trade's interest, which is later spread across the bills of that trade, and billno is
     * the trade number used as the grouping key for that spread.
     */
    private static final String DISCOUNT_INTEREST_FIELDS;
    /**
     * Name of the computed column holding the days from trade date to expiry plus discount_days.
     * It is the one computed column kept in the discount result beyond the captured field list.
     */
    private static final String DISCOUNT_DAYS;
    /**
     * Trade-bill columns flattened from the entries, one row per entry. draftbillid and
     * draftbillcompany are the join keys to bill rows, bizdate and tradetype are what the joins
     * bring back, and auditdate picks the latest event per bill.
     */
    private static final String BUSINESS_PROCESS_FIELDS;
    /**
     * Common projection applied to receivable and payable balance and accrued sets, so that
     * getBillBalanceDataSet and getBillAccruedDataSet can union them. Every input must contain
     * each listed column, which is why the accrued loader adds a null bizdate column.
     */
    private static final String RECEIVABLE_PAY_FIELDS;

    /**
     * Amount-type values passed to queryBillDataSet; they choose the loader and form part of the
     * cache key.
     */
    public static final String BALANCE = "balance";
    public static final String ACCRUED = "accrued";
    public static final String DISCOUNT = "discount";
    /**
     * rptype values, written as literals by the field pools and tested by the entry points and by
     * the dateSub expression.
     */
    public static final String RECEIVEBILL = "receivebill";
    public static final String PAYBILL = "paybill";
    /**
     * Column names that getDataSetByBusinessDate and getDateRangeDataSet add to report sets.
     */
    public static final String DATE_SUB = "dateSub";
    public static final String CUSTOMTYPE = "customtype";
    public static final String DATETYPE = "datetype";

    static {
        // The three bill field pools use the same aliases so their rows line up. The bill's own
        // bizdate becomes registereddate, which frees the name bizdate for the trade date joined
        // later. Constants such as 0.0 amount, 0L receiver and 0L accepterbankcate are
        // placeholders that later steps overwrite. Receivable rows read the acceptor bank's
        // union_number into accepterbankcatename, which is later cut to three characters and used
        // to look up the bank category.
        RECEIVABLE_FIELDS = "id,company as orgid,draftbilltype.settlementtype billtype,bizdate registereddate,draftbillno," +
                "subbillrange,originalsubbillrang,currency,issuedate,draftbillexpiredate expiredate," +
                "amount originalamount, 0.0 as amount,originalsubbillamount,"+
                "drawername, draweraccountname, drawerbank.name drawerbank," +
                "receivername,0L as receiver, receiveraccount, receiverbank.name receiverbankname,"
                + "acceptername,accepteraccount, accepterbebank.union_number as accepterbankcatename, 0L as accepterbankcate," +
                "delivername,deliver,description,billstatus,draftbillstatus,eledraftstatusnew,eledraftstatus,elccirculatestatus,'receivebill' rptype";
        RECEIVABLE_BUSINESS_FIELDS = "supperbillid, equaltradebillid,isfromequalspilt,1 as draftbillcount";
        // Payable bills take the acceptor bank category id and name straight from the acceptor
        // financial org, so setAccepterBankFunction gets no lookup map for them. delivername and
        // deliver are empty placeholders, and the drawer account's bank category is added as two
        // extra columns.
        PAYABLE_FIELDS = "id,company as orgid,draftbilltype.settlementtype billtype,bizdate registereddate,draftbillno," +
                "subbillrange,originalsubbillrang,currency,issuedate,draftbillexpiredate expiredate," +
                "amount originalamount, 0.0 as amount,originalsubbillamount,"+
                "drawername, draweraccount.bankaccountnumber draweraccountname, drawerbankname drawerbank," +
                "receivername,receiver, receiveraccount, receiverbank.name receiverbankname," +
                "acceptername, accepteraccount, accepterfinorg.bank_cate.name accepterbankcatename,"
                + " accepterfinorg.bank_cate accepterbankcate,'' delivername,0L as deliver,description,billstatus,draftbillstatus,eledraftstatusnew,eledraftstatus,elccirculatestatus,'paybill' rptype,"
                + "draweraccount.bank.bank_cate.name drawerbank_bankcatename,draweraccount.bank.bank_cate drawerbank_bankcate";
        // Same layout as the receivable pool, but rows are tagged 'discount' and carry a 0.0
        // discountinterest column that getDiscountViewData fills by allocation.
        DISCOUNT_FIELDS = "id,company as orgid,draftbilltype.settlementtype billtype,bizdate registereddate,draftbillno," +
                "subbillrange,originalsubbillrang,currency,issuedate,draftbillexpiredate expiredate," +
                "amount originalamount, 0.0 as amount,originalsubbillamount,"+
                "drawername, draweraccountname, drawerbank.name drawerbank," +
                "receivername,0L as receiver, receiveraccount, receiverbank.name receiverbankname," +
                "acceptername,accepteraccount, accepterbebank.union_number as accepterbankcatename, 0L as accepterbankcate," +
                "delivername,deliver,description,billstatus,draftbillstatus,eledraftstatusnew,eledraftstatus,elccirculatestatus,0.0 discountinterest,'discount' rptype";
        DISCOUNT_INTEREST_FIELDS = "rate discountrate,recbody.name recbodyname,recbody.bank_cate.id recbodybankcateid,recbody.bank_cate.name recbodybankcatename,discount_interest,discount_days,billno";
        DISCOUNT_DAYS = "discountdays";
        BUSINESS_PROCESS_FIELDS = "id,bizdate," +
                "entrys.draftbill.id draftbillid,entrys.draftbill.draftbillno draftbillno,entrys.draftbill.company draftbillcompany," +
                "tradetype,auditdate";
        // rate is not a bill field; it is expected from AmountTransHelper.tranDataSetRate. bizdate
        // holds the joined trade date or, for accrued rows, null.
        RECEIVABLE_PAY_FIELDS = "id,orgid,billtype,registereddate,draftbillno," +
                "subbillrange,currency,issuedate,expiredate," +
                "originalamount, amount," +
                "drawername,draweraccountname, " +
                " drawerbank," +
                "receivername, receiveraccount, receiverbankname," +
                "acceptername, accepteraccount, accepterbankcatename," +
                " accepterbankcate,delivername,deliver,receiver, description,billstatus,draftbillstatus,rptype,bizdate," +
                "rate,originalsubbillrang,originalsubbillamount,eledraftstatusnew,eledraftstatus,elccirculatestatus," +
                "supperbillid,draftbillcount";
    }

    /**
     * 票据余额数据集
     * @param algoKey 标示
     * @param orgIds 事业部
     * @param queryDate 查询日期
     * @param baseCurrency 基准币别
     * @param orgViewId 组织视图
     * @param rptype 应收应付类型
     * @return
     */
    public static DataSet getBillBalanceDataSet(String algoKey, List<Long> orgIds, Date queryDate,
                                                Long baseCurrency, Long orgViewId, String rptype) {

        // An empty rptype returns receivable and payable rows in one union, which works because
        // both sides were projected to RECEIVABLE_PAY_FIELDS. Any other value that is not
        // 'receivebill' falls to the payable branch.
        if (EmptyUtil.isEmpty(rptype)) {
            DataSet recBillBalanceDataSet = getRecBillBalanceDataSet(algoKey, orgIds, queryDate, baseCurrency, orgViewId);
            DataSet payBillBalanceDataSet = getPayBillBalanceDataSet(algoKey, orgIds, queryDate, baseCurrency, orgViewId);
            return recBillBalanceDataSet.union(payBillBalanceDataSet);
        } else if (RECEIVEBILL.equals(rptype)) {
            return getRecBillBalanceDataSet(algoKey, orgIds, queryDate, baseCurrency, orgViewId);
        } else {
            return getPayBillBalanceDataSet(algoKey, orgIds, queryDate, baseCurrency, orgViewId);
        }
    }

    /**
     * 票据发生额
     * @param algoKey 标示
     * @param orgIds 事业部
     * @param queryDate 查询日期
     * @param baseCurrency 基准币别
     * @param orgViewId 组织视图
     * @param rptype 应收应付类型
     * @return
     */
    public static DataSet getBillAccruedDataSet(String algoKey, List<Long> orgIds, Date queryDate,
                                                Long baseCurrency, Long orgViewId, String rptype) {

        // Same dispatch as for balances: empty means both sides unioned, 'receivebill' means
        // receivable only, and anything else means payable only.
        if (EmptyUtil.isEmpty(rptype)) {
            DataSet recBillAccruedDataSet = getRecBillAccruedDataSet(algoKey, orgIds, queryDate, baseCurrency, orgViewId);
            DataSet payBillAccruedDataSet = getPayBillAccruedDataSet(algoKey, orgIds, queryDate, baseCurrency, orgViewId);
            return recBillAccruedDataSet.union(payBillAccruedDataSet);
        } else if (RECEIVEBILL.equals(rptype)) {
            return getRecBillAccruedDataSet(algoKey, orgIds, queryDate, baseCurrency, orgViewId);
        } else {
            return getPayBillAccruedDataSet(algoKey, orgIds, queryDate, baseCurrency, orgViewId);
        }
    }

    /**
     * 票据贴现
     * @param algoKey 标示
     * @param orgIds 事业部
     * @param queryDate 查询日期
     * @param baseCurrency 基准币别
     * @param orgViewId 组织视图
     * @return
     */
    public static DataSet getRecBillDiscountDataSet(String algoKey, List<Long> orgIds, Date queryDate,
                                                    Long baseCurrency, Long orgViewId) {
        // Unlike the balance and accrued paths, this result is not narrowed to
        // RECEIVABLE_PAY_FIELDS. Callers get every column that getDiscountViewData keeps,
        // including discountdays and the discount trade columns.
        long start = System.currentTimeMillis();
        DataSet recBillDiscountDataSet = queryBillDataSet(algoKey, orgIds, queryDate, baseCurrency, orgViewId, "cdm_drafttradebill", DISCOUNT);
        // The three-character codes in accepterbankcatename are collected from a copy, leaving the
        // original set for the update below. They are resolved to bank categories keyed by
        // type_code, which gives setAccepterBankFunction a map from each code to {id, name}.
        Set<String> allBankNums = DecisionCommonHelper.getFieldValues(recBillDiscountDataSet.copy(), "accepterbankcatename", String.class);
        DataSet bankCateDs = DecisionCommonHelper.getUniqueBankCate(allBankNums);
        Map<Object, Object[]> bankCateNumbers = DecisionCommonHelper.getFieldValues(bankCateDs, "type_code",new String[]{"id","name"});
        recBillDiscountDataSet = DraftBillUpdateFieldFunction.updateFields(recBillDiscountDataSet,
                DraftBillUpdateFieldFunction.setAccepterFunction(),
                DraftBillUpdateFieldFunction.setAccepterBankFunction(bankCateNumbers)
        );
        // Logs the elapsed milliseconds together with the algo key and view id.
        logger.info("应收票据贴现取数耗时"+algoKey+orgViewId+"cost : "+(System.currentTimeMillis() - start));
        return recBillDiscountDataSet;
    }

    /**
     * Receivable balance as of queryDate: load the rows, drop bills no longer held on the query
     * day, resolve bank categories, recount bills, then project to the shared columns.
     */
    private static DataSet getRecBillBalanceDataSet(String algoKey, List<Long> orgIds, Date queryDate,
                                                    Long baseCurrency, Long orgViewId) {

        long start = System.currentTimeMillis();
        DataSet recBillBalanceDataSet = queryBillDataSet(algoKey, orgIds, queryDate, baseCurrency, orgViewId, "cdm_receivablebill", BALANCE);
        // Must run before the final projection, because it reads startrange, endrange, tradetype
        // and draftbillstatus, and some of these are not in RECEIVABLE_PAY_FIELDS.
        recBillBalanceDataSet = validateRecBillStatus(queryDate, recBillBalanceDataSet);
        Set<String> allBankNums = DecisionCommonHelper.getFieldValues(recBillBalanceDataSet.copy(), "accepterbankcatename", String.class);
        DataSet bankCateDs = DecisionCommonHelper.getUniqueBankCate(allBankNums);
        Map<Object, Object[]> bankCateNumbers = DecisionCommonHelper.getFieldValues(bankCateDs, "type_code",new String[]{"id","name"});
        recBillBalanceDataSet = DraftBillUpdateFieldFunction.updateFields(recBillBalanceDataSet,
                DraftBillUpdateFieldFunction.setAccepterFunction(),
                DraftBillUpdateFieldFunction.setAccepterBankFunction(bankCateNumbers)
        );
        // A row counts as one bill when it has no parent bill (null or 0) or when its joined trade
        // is a pledge release; a child row with any other trade counts zero. Example: supperbillid
        // 0 gives 1, supperbillid 55 with 'trusteeship' gives 0, and supperbillid 55 with
        // 'rlspledge' gives 1.
        recBillBalanceDataSet = recBillBalanceDataSet.updateField("draftbillcount",
                "case when supperbillid is null or supperbillid = 0L or tradetype = 'rlspledge' then 1 else 0 end");
        logger.info("应收票据余额取数耗时"+algoKey+orgViewId+"cost : "+(System.currentTimeMillis() - start));
        return recBillBalanceDataSet.select(RECEIVABLE_PAY_FIELDS);
    }

    /**
     * Payable balance: load the rows, filter by status and trade date, fill the acceptor fields,
     * then project to the shared columns.
     */
    private static DataSet getPayBillBalanceDataSet(String algoKey, List<Long> orgIds, Date queryDate, Long baseCurrency, Long orgViewId) {
        long start = System.currentTimeMillis();
        DataSet payBillBalanceDataSet = queryBillDataSet(algoKey, orgIds, queryDate, baseCurrency, orgViewId, "cdm_payablebill", BALANCE);
        payBillBalanceDataSet = validatePayBillStatus(queryDate, payBillBalanceDataSet);
        // Passing null gives the bank-category step no lookup map; payable rows already carry
        // accepterbankcate from their financial org.
        payBillBalanceDataSet = DraftBillUpdateFieldFunction.updateFields(payBillBalanceDataSet,
                DraftBillUpdateFieldFunction.setAccepterFunction(),
                DraftBillUpdateFieldFunction.setAccepterBankFunction(null)
        );
        logger.info("应付票据余额取数耗时"+algoKey+orgViewId+"cost : "+(System.currentTimeMillis() - start));
        return payBillBalanceDataSet.select(RECEIVABLE_PAY_FIELDS);
    }

    /**
     * Receivable amounts accrued in the date window. No status filter is applied here, unlike the
     * balance path.
     */
    private static DataSet getRecBillAccruedDataSet(String algoKey, List<Long> orgIds, Date queryDate, Long baseCurrency, Long orgViewId) {
        long start = System.currentTimeMillis();
        DataSet recBillAccruedDataSet = queryBillDataSet(algoKey, orgIds, queryDate, baseCurrency, orgViewId, "cdm_receivablebill", ACCRUED);
        Set<String> allBankNums = DecisionCommonHelper.getFieldValues(recBillAccruedDataSet.copy(), "accepterbankcatename", String.class);
        DataSet bankCateDs = DecisionCommonHelper.getUniqueBankCate(allBankNums);
        Map<Object, Object[]> bankCateNumbers = DecisionCommonHelper.getFieldValues(bankCateDs, "type_code",new String[]{"id","name"});
        recBillAccruedDataSet = DraftBillUpdateFieldFunction.updateFields(recBillAccruedDataSet,
                DraftBillUpdateFieldFunction.setAccepterFunction(),
                DraftBillUpdateFieldFunction.setAccepterBankFunction(bankCateNumbers)
        );
        // Only the parent-bill test is used here because accrued rows carry no tradetype column:
        // the receivable accrued loader never joins trade bills.
        recBillAccruedDataSet = recBillAccruedDataSet.updateField("draftbillcount",
                "case when supperbillid is null or supperbillid = 0L then 1 else 0 end");
        logger.info("应收票据发生额取数耗时"+algoKey+orgViewId+"cost : "+(System.currentTimeMillis() - start));
        return recBillAccruedDataSet.select(RECEIVABLE_PAY_FIELDS);
    }

    /**
     * Payable accrued amounts. Bills with a refund trade were already excluded in the loader.
     */
    private static DataSet getPayBillAccruedDataSet(String algoKey, List<Long> orgIds, Date queryDate, Long baseCurrency, Long orgViewId) {
        long start = System.currentTimeMillis();
        DataSet payBillAccruedDataSet = queryBillDataSet(algoKey, orgIds, queryDate, baseCurrency, orgViewId, "cdm_payablebill", ACCRUED);
        payBillAccruedDataSet = DraftBillUpdateFieldFunction.updateFields(payBillAccruedDataSet,
                DraftBillUpdateFieldFunction.setAccepterFunction(),
                DraftBillUpdateFieldFunction.setAccepterBankFunction(null)
        );
        logger.info("应付票据发生额取数耗时"+algoKey+orgViewId+"cost : "+(System.currentTimeMillis() - start));
        return payBillAccruedDataSet.select(RECEIVABLE_PAY_FIELDS);
    }

    /**
     * Shared loader for all three amount types. It turns queryDate into an exclusive cut-off at
     * midnight after the query day, so every "less than" bound in the view-data methods means "on
     * or before the query day". For example, a query at 15:00 on day D gives the start of day D+1.
     */
    private static DataSet queryBillDataSet(String algoKey, List<Long> orgIds, Date queryDate,
                                            Long baseCurrency, Long orgViewId, String entity, String amountType){
        DataSet result;
        // 截止时间
        Date nextTruncateDate = DateUtils.truncateDate(DateUtils.getNextDay(queryDate, 1));
        // 数据集唯一的key，就是按视图按天存
        String cacheKey = getCacheKey(orgViewId, queryDate, entity, amountType, baseCurrency);
        // 取数是否走缓存
        boolean isQueryDataCache = SysParamHelper.getQueryCacheFlag();
        // 是否用公用区域
        boolean isNoCache = DataSetCacheManagerHelper.isNoCache(cacheKey);
        // This path is taken only when the system parameter enables cached queries and
        // DataSetCacheManagerHelper does not mark this key as uncached. The loader then runs for
        // every org of the view and its result is stored under a view-wide key. The orgid filter
        // afterwards narrows it to the requested orgs, so users with different org selections on
        // the same view, day, entity, type and currency share one entry.
        if(isQueryDataCache && !isNoCache){//走缓存
            // 获取该视图下所有的组织
            List<Long> allOrgIds = TmcOrgDataHelper.getAllOrgIdsByViewId(orgViewId);
            // 取所有组织下的数据放入缓存的公用区域
            result = CacheManager.getCacheOrElseGet(orgViewId, algoKey, cacheKey, () -> {
                DataSet allViewData;
                // Any amount type other than balance or accrued falls through to the discount
                // loader; the uncached path repeats the same three-way choice.
                if (BALANCE.equals(amountType)) {
                    allViewData = getAllBalanceViewData(algoKey, nextTruncateDate, baseCurrency, orgViewId, allOrgIds, entity);
                }else if (ACCRUED.equals(amountType)) {
                    allViewData = getAllAccruedViewData(algoKey, nextTruncateDate, baseCurrency, orgViewId, allOrgIds, entity);
                }else {
                    allViewData = getDiscountViewData(algoKey, nextTruncateDate, baseCurrency, orgViewId, allOrgIds, entity);
                }
                return allViewData;
            });
            // 将缓存中的数据，过滤出用户查询范围中的组织
            result = result.filter("orgid in orgIds", Collections.singletonMap("orgIds", orgIds));

        }else{//不走缓存
            // The uncached path queries only the requested orgs, so no orgid filter is needed
            // afterwards.
            if (BALANCE.equals(amountType)) {
                result = getAllBalanceViewData(algoKey, nextTruncateDate, baseCurrency, orgViewId, orgIds, entity);
            }else if (ACCRUED.equals(amountType)) {
                result = getAllAccruedViewData(algoKey, nextTruncateDate, baseCurrency, orgViewId, orgIds, entity);
            }else {
                result = getDiscountViewData(algoKey, nextTruncateDate, baseCurrency, orgViewId, orgIds, entity);
            }
        }
        return result;
    }

    /**
     * Loads bills still outstanding at the cut-off, together with their trade events. Here
     * queryDate is already the exclusive cut-off from queryBillDataSet.
     */
    private static DataSet getAllBalanceViewData(String algoKey, Date queryDate, Long baseCurrency, Long orgViewId, List<Long> orgIds, String entity) {
        // An expiry on or after the cut-off keeps bills that have not expired by the end of the
        // query day. Settlement types 5 and 6 are the only draft types read here and in the other
        // two loaders.
        QFilter qFilter = new QFilter("company", QCP.in, orgIds)
                .and("billstatus", QCP.equals, BillStatusEnum.AUDIT.getValue())
                .and("draftbilltype.settlementtype", QCP.in, Arrays.asList("5", "6"))
                .and("draftbillexpiredate", QCP.large_equals, queryDate)
                .and("draftbilltranstatus", QCP.equals, "success");
        String selectFields = "";
        // An extension plugin may substitute another entity for the bill entity. The filters and
        // field lists stay the same, so a substitute must expose these fields.
        String realEntity = getDraftBillEntityName(entity);
        // Receivable bills are dated by their registration bizdate and payable bills by their
        // issue date; either date must fall before the cut-off.
        if ("cdm_receivablebill".equals(entity)) {
          selectFields = RECEIVABLE_FIELDS + ", " + RECEIVABLE_BUSINESS_FIELDS;
            qFilter.and("bizdate", QCP.less_than, queryDate)
                    .and("rptype", QCP.equals, RECEIVEBILL);
        }else {
            selectFields = PAYABLE_FIELDS + ", " + RECEIVABLE_BUSINESS_FIELDS;
            qFilter.and("issuedate", QCP.less_than, queryDate)
                    .and("rptype", QCP.equals, PAYBILL);
        }
        DataSet allViewData = QueryServiceHelper.queryDataSet(algoKey, realEntity, selectFields,
                qFilter.toArray(), null);
        // Trade bills are read without an org or date bound. The join keys restrict them to the
        // loaded bills, and receivable pledges are date-bounded later.
        QFilter businessQfilter = new QFilter("draftbilltranstatus", QCP.equals, "success")
                .and("billstatus", QCP.equals, BillStatusEnum.AUDIT.getValue());
        String realDrafttradebillEntity = getDraftBillEntityName("cdm_drafttradebill");
        DataSet businessProcessData = QueryServiceHelper.queryDataSet(algoKey, realDrafttradebillEntity,
                BUSINESS_PROCESS_FIELDS, businessQfilter.toArray(), null);
        // Entries with no bill id can never match a bill, so they are dropped before joining.
        businessProcessData = businessProcessData.filter("draftbillid != 0L");
        if ("cdm_receivablebill".equals(entity)) {
            // Keeps the first three characters of the union number as a bank-category code. A null
            // becomes the literal 'isnull', so the lookup key is never null.
            allViewData = allViewData.updateField("accepterbankcatename", "case when accepterbankcatename is null then 'isnull' else Left(accepterbankcatename, 3) end");
            // Index 0 holds bills created by equal splitting from a trade; it is used only to
            // remap trade entries in updateBusinessProcessData. Indexes 1 and 2 are unioned back
            // as the bill rows.
            DataSet[] splitDataSets = allViewData.splitByFilter(new String[]{"equaltradebillid != 0L and isfromequalspilt = true", "equaltradebillid != 0L and isfromequalspilt = true"}, true);
            DataSet splitDrafitSet = splitDataSets[0];
            businessProcessData = updateBusinessProcessData(queryDate, businessProcessData, splitDrafitSet);
            allViewData = splitDataSets[1].union(splitDataSets[2]);
            // startrange and endrange start as 0L placeholders and are filled by the range-update
            // function. validateRecBillStatus compares them with pledged ranges, and the ordering
            // groups the rows of one bill number by ascending start.
            allViewData = allViewData.addFields(new String[]{"0L", "0L"}, new String[]{"startrange", "endrange"});
            allViewData = DraftBillUpdateFieldFunction.updateFields(allViewData, DraftBillUpdateFieldFunction.billRangeUpdateFunction());
            allViewData = allViewData.orderBy(new String[]{"draftbillno", "startrange asc", "endrange desc"});
        }
        // Attaches the trade's bizdate and tradetype by bill id and company; bills without a
        // matching trade keep null in both. Because the bill's own date was aliased to
        // registereddate, bizdate here is the trade date.
        allViewData = allViewData.leftJoin(businessProcessData).on("id", "draftbillid")
                .on("orgid", "draftbillcompany")
                .select(allViewData.getRowMeta().getFieldNames(), new String[] { "bizdate", "tradetype" })
                .finish();
        // amount is seeded from the original-currency amount and handed to tranDataSetRate with
        // the view, the base currency and the cut-off date.
        allViewData = allViewData.updateField("amount", "originalamount");
        allViewData = AmountTransHelper.tranDataSetRate(allViewData, orgViewId, baseCurrency, "currency", Collections.singleton("amount"), queryDate);
        return allViewData;
    }

    /**
     * Rewrites trade entries so they point at equal-split child bills, and reduces pledge and
     * trusteeship events to the latest audited one per bill. The later join therefore sees only
     * the latest event of each of these kinds.
     */
    private static DataSet updateBusinessProcessData(Date queryDate, DataSet businessProcessData, DataSet splitDrafitSet) {
        // The trade layout is captured before joining, so the select restores exactly the trade
        // columns and drops realdraftbillid once it has been used.
        RowMeta businessRowMeta = businessProcessData.getRowMeta();
        // An entry matches a child row when the trade's id equals the child's equaltradebillid and
        // the entry's bill is the child's parent; the child's id then replaces draftbillid.
        // Example: trade 9 on parent bill 100, with child 101 (equaltradebillid 9, supperbillid
        // 100), becomes an entry on bill 101. Entries with no child keep their bill id.
        businessProcessData = businessProcessData.leftJoin(splitDrafitSet).on("id", "equaltradebillid").on("draftbillid", "supperbillid")
                .select(businessRowMeta.getFieldNames(), new String[]{"id realdraftbillid"}).finish();
        businessProcessData = businessProcessData.updateField("draftbillid", "case when realdraftbillid is not null then realdraftbillid else draftbillid end")
                .select(businessRowMeta.getFieldNames());
        // Index 0 holds pledge and pledge-release entries, index 1 holds trusteeship and retrieve
        // entries, and index 2 holds every other trade type, which passes through unchanged.
        DataSet[] recbusinessProcessDatas = businessProcessData.splitByFilter(new String[] { "tradetype in ('pledge','rlspledge')", "tradetype in ('trusteeship','retrieve')" }, true);
        // Only pledge events dated before the cut-off count. For each bill, the maximum auditdate
        // is found and joined back on bill and auditdate, which keeps the row or rows with the
        // latest audit. For a pledge audited earlier and a release audited later, only the release
        // survives.
        DataSet pledgeSet = recbusinessProcessDatas[0].filter("bizdate < querydate", Collections.singletonMap("querydate", queryDate));
        DataSet pledgeSetCopy = pledgeSet.copy().groupBy(new String[] { "draftbillid" }).max("auditdate").finish();
        pledgeSet = pledgeSetCopy.leftJoin(pledgeSet).on("draftbillid", "draftbillid").on("auditdate", "auditdate").select(pledgeSet.getRowMeta().getFieldNames()).finish();
        // Trusteeship and retrieve entries get the same latest-audit reduction, but without a date
        // bound.
        DataSet trusteeshipSet = recbusinessProcessDatas[1].copy().groupBy(new String[] { "draftbillid" }).max("auditdate").finish();
        trusteeshipSet = trusteeshipSet.leftJoin(recbusinessProcessDatas[1]).on("draftbillid", "draftbillid").on("auditdate", "auditdate").select(recbusinessProcessDatas[1].getRowMeta().getFieldNames()).finish();
        // The reassembled set has the original trade columns and is ready for the join in
        // getAllBalanceViewData.
        businessProcessData = recbusinessProcessDatas[2].union(pledgeSet, trusteeshipSet);
        return businessProcessData;
    }

    /**
     * Loads bills registered (receivable) or issued (payable) within a window. The lower bound
     * comes from FinanceCostDateHelper, the upper bound from getAccruedTypeMaxDate, and queryDate
     * is the exclusive cut-off.
     */
    private static DataSet getAllAccruedViewData(String algoKey, Date queryDate, Long baseCurrency, Long orgViewId, List<Long> orgIds, String entity) {
        QFilter qFilter = new QFilter("company", QCP.in, orgIds)
                .and("draftbilltype.settlementtype", "in", Arrays.asList("5", "6"))
                .and("billstatus", QCP.equals, BillStatusEnum.AUDIT.getValue())
                .and("draftbilltranstatus", QCP.equals, "success");
        String selectFields = "";
        // Lower bound: FinanceCostDateHelper applied, with offset -11, to DateUtils.getLastDay of
        // the cut-off.
        Date firstDateOfAnyMonth = FinanceCostDateHelper.getFirstOrEndDateByHalfYearOffset(DateUtils.getLastDay(queryDate, 1), -11, true, true);
        String realEntity = getDraftBillEntityName(entity);
        // Exclusive upper bound: the earlier of the getLastYearDate results for the cut-off and
        // for the current time, so the window never extends past the bound computed from now.
        Date maxQueryDate = getAccruedTypeMaxDate(queryDate);
        if ("cdm_receivablebill".equals(entity)) {
            selectFields = RECEIVABLE_FIELDS + ", " + RECEIVABLE_BUSINESS_FIELDS;
            qFilter.and("bizdate", QCP.large_equals, firstDateOfAnyMonth)
                    .and("bizdate", QCP.less_than, maxQueryDate)
                    .and("rptype", QCP.equals, RECEIVEBILL);
        }else {
            selectFields = PAYABLE_FIELDS + ", " + RECEIVABLE_BUSINESS_FIELDS;
            qFilter.and("issuedate", QCP.large_equals, firstDateOfAnyMonth)
                    .and("issuedate", QCP.less_than, maxQueryDate)
                    .and("rptype", QCP.equals, PAYBILL);
        }
        DataSet allViewData = QueryServiceHelper.queryDataSet(algoKey, realEntity, selectFields,
                qFilter.toArray(), null);
        // Receivable rows get the same three-character bank code as in the balance loader; payable
        // rows keep their financial-org category.
        if ("cdm_receivablebill".equals(entity)) {
            allViewData = allViewData.updateField("accepterbankcatename", "case when accepterbankcatename is null then 'isnull' else Left(accepterbankcatename, 3) end");
        }

        // For payable bills only refund trades are joined. Rows whose joined tradetype is 'refund'
        // are dropped, and the select returns to the bill columns, so tradetype and the trade's
        // bizdate do not reach the result.
        if ("cdm_payablebill".equals(entity)) {
            QFilter businessQfilter = new QFilter("draftbilltranstatus", QCP.equals, "success")
                    .and("billstatus", QCP.equals, BillStatusEnum.AUDIT.getValue());
            String realDrafttradebillEntity = getDraftBillEntityName("cdm_drafttradebill");
            DataSet businessProcessData = QueryServiceHelper.queryDataSet(algoKey, realDrafttradebillEntity,
                    BUSINESS_PROCESS_FIELDS, businessQfilter.toArray(), null);
            businessProcessData = businessProcessData.filter("draftbillid != 0L and tradetype = 'refund'");
            String[] allViewDataFieldNames = allViewData.getRowMeta().getFieldNames();
            allViewData = allViewData.leftJoin(businessProcessData).on("id", "draftbillid")
                    .on("orgid", "draftbillcompany")
                    .select(allViewDataFieldNames, new String[] { "bizdate", "tradetype" })
                    .finish();
            allViewData = allViewData.filter("tradetype != 'refund'").select(allViewDataFieldNames);
        }
        // 逻辑就是把原币倒到本币字段，设置原币的汇率，然后后面转换成查询币别后，本币字段的值就是原币倒查询币别后的金额
        allViewData = allViewData.updateField("amount", "originalamount");
        // 新增汇率
        allViewData = AmountTransHelper.tranDataSetRate(allViewData, orgViewId, baseCurrency, "currency", Collections.singleton("amount"), queryDate);
        // A null bizdate column is added so accrued rows contain every column of
        // RECEIVABLE_PAY_FIELDS.
        return allViewData.addField("null", "bizdate");
    }

    /**
     * Loads discounted receivable bills and their discount trades in the same window as the
     * accrued loader, apportions each trade's interest across its bills, and converts amounts.
     */
    private static DataSet getDiscountViewData(String algoKey, Date queryDate, Long baseCurrency, Long orgViewId, List<Long> orgIds, String entity) {
        Date maxQueryDate = getAccruedTypeMaxDate(queryDate);
        Date firstDateOfAnyMonth = FinanceCostDateHelper.getFirstOrEndDateByHalfYearOffset(DateUtils.getLastDay(queryDate, 1), -11, true, true);
        // Discount trades in the window. The trade's bizdate is the discount date from which
        // discount days are counted.
        QFilter[] qFilters = new QFilter("company", QCP.in, orgIds)
                .and("billstatus", QCP.equals, BillStatusEnum.AUDIT.getValue())
                .and("draftbilltranstatus", QCP.equals, "success")
                .and("tradetype", QCP.equals, "discount")
                .and("bizdate", QCP.less_than, maxQueryDate)
                .and("bizdate", QCP.large_equals, firstDateOfAnyMonth)
                .toArray();
        String realDrafttradebillEntity = getDraftBillEntityName("cdm_drafttradebill");
        DataSet businessProcessData = QueryServiceHelper.queryDataSet(algoKey, realDrafttradebillEntity,
                BUSINESS_PROCESS_FIELDS + "," + DISCOUNT_INTEREST_FIELDS, qFilters, null);
        businessProcessData = businessProcessData.filter("draftbillid != 0L");
        // Receivable bills in discounted status, registered within the same window.
        QFilter recQFilter = new QFilter("company", QCP.in, orgIds)
                .and("draftbilltype.settlementtype", "in", Arrays.asList("5","6"))
                .and("billstatus", QCP.equals, BillStatusEnum.AUDIT.getValue())
                .and("draftbillstatus", QCP.equals, "discounted")
                .and("draftbilltranstatus", QCP.equals, "success")
                .and("bizdate", QCP.large_equals, firstDateOfAnyMonth)
                .and("bizdate", QCP.less_than, maxQueryDate)
                .and("rptype", QCP.equals, RECEIVEBILL);
        String selectFields = DISCOUNT_FIELDS + ", " + RECEIVABLE_BUSINESS_FIELDS;
        String realRecEntity = getDraftBillEntityName("cdm_receivablebill");
        DataSet allViewData = QueryServiceHelper.queryDataSet(algoKey, realRecEntity, selectFields,
                recQFilter.toArray(), null);
        allViewData = allViewData.updateField("accepterbankcatename", "case when accepterbankcatename is null then 'isnull' else Left(accepterbankcatename, 3) end");
        // Same equal-split remap as in updateBusinessProcessData, written inline and without the
        // pledge and trusteeship reduction.
        DataSet[] splitDataSets = allViewData.splitByFilter(new String[]{"equaltradebillid != 0L and isfromequalspilt = true", "equaltradebillid != 0L and isfromequalspilt = true"}, true);
        DataSet splitDrafitSet = splitDataSets[0];
        RowMeta businessRowMeta = businessProcessData.getRowMeta();
        businessProcessData = businessProcessData.leftJoin(splitDrafitSet).on("id", "equaltradebillid").on("draftbillid", "supperbillid")
                .select(businessRowMeta.getFieldNames(), new String[] { "id realdraftbillid" }).finish();
        businessProcessData = businessProcessData.updateField("draftbillid", "case when realdraftbillid is not null then realdraftbillid else draftbillid end").select(businessRowMeta.getFieldNames());
        allViewData = splitDataSets[1].union(splitDataSets[2]);
        allViewData = allViewData.leftJoin(businessProcessData).on("id", "draftbillid")
                .on("orgid", "draftbillcompany")
                .select(allViewData.getRowMeta().getFieldNames(), new String[] { "bizdate", "tradetype", "billno", "discount_days", "discountrate", "discount_interest", "recbodyname", "recbodybankcateid", "recbodybankcatename" }).finish();
        // Keeps only bills that matched a discount trade, since billno comes from the trade.
        allViewData = allViewData.filter("billno != null");
        // Both filters are "true", so each output holds every row: one copy stays as detail rows
        // and the other is summed per trade.
        DataSet[] allViewDatas = allViewData.splitByFilter(new String[]{"true", "true"}, false);
        allViewData = allViewDatas[0];
        DataSet allInterestData = allViewDatas[1];
        String[] fieldNames = allViewData.getRowMeta().getFieldNames();
        // discountdays is the number of days from the trade date to expiry plus the trade's
        // discount_days. tempamount weighs each bill by amount times days.
        allInterestData = allInterestData.addField("DATEDIF(bizdate, expiredate, D) + discount_days", DISCOUNT_DAYS);
        allInterestData = allInterestData.addField("originalamount * discountdays", "tempamount");
        allViewData = allViewData.addField("DATEDIF(bizdate, expiredate, D) + discount_days", DISCOUNT_DAYS);
        allViewData = allViewData.addField("originalamount * discountdays", "tempamount");
        // The per-trade sum over all bills sharing that billno is the denominator of the interest
        // split.
        allInterestData = allInterestData.groupBy(new String[]{"billno"}).sum("tempamount", "tempamounttotal").finish();
        allViewData = allViewData.leftJoin(allInterestData).on("billno", "billno").select(allViewData.getRowMeta().getFieldNames(), new String[]{"tempamounttotal"}).finish();
        // Each bill receives the trade's interest in proportion to its weight. Example: a trade
        // interest of 300 with bill A at 1000 × 30 = 30000 and bill B at 2000 × 30 = 60000 gives a
        // total of 90000, so A gets 100 and B gets 200. A zero total gives 0 instead of a
        // division.
        allViewData = allViewData.updateField("discountinterest", "case when tempamounttotal = 0.0 then 0.0 else discount_interest * (tempamount /  tempamounttotal) end");
        // 逻辑就是把原币倒到本币字段，设置原币的汇率，然后后面转换成查询币别后，本币字段的值就是原币倒查询币别后的金额
        allViewData = allViewData.updateField("amount", "originalamount").select((String[]) ArrayUtils.addAll(fieldNames, new String[]{DISCOUNT_DAYS}));
        allViewData = AmountTransHelper.tranDataSetRate(allViewData, orgViewId, baseCurrency, "currency", Collections.singleton("amount"), queryDate);
        return allViewData;
    }

    /**
     * Keeps receivable bills still held at the end of queryDate; this is the original query date,
     * not the cut-off. Rows whose joined trade is 'pledge' are split off to build the pledged
     * ranges and are not in the result.
     */
    private static DataSet validateRecBillStatus(Date queryDate, DataSet recBillBalanceDataSet) {
        DataSet[] recBillBalanceDataSets = recBillBalanceDataSet.splitByFilter(new String[]{"tradetype = 'pledge'"}, true);
        Map<String, Map<String, Date>> pledgeMap = getPledgeMap(recBillBalanceDataSets);
        recBillBalanceDataSet = recBillBalanceDataSets[1];
        Date truncateQueryDate = DateUtils.truncateDate(queryDate);

        recBillBalanceDataSet = recBillBalanceDataSet.filter(new FilterFunction() {
            @Override
            public boolean test(Row row) {
                String draftbillstatus = row.getString("draftbillstatus");
                Date bizdate = row.getDate("bizdate");
                String draftbillno = row.getString("draftbillno");
                long startrange = row.getLong("startrange");
                long endrange = row.getLong("endrange");

                // 子票区间落在质押区间内且业务日期晚于质押日期的记录过滤掉
                Map<String, Date> pledgeBillInfoMap = pledgeMap.get(draftbillno);
                // A missing trade date also drops a row whose range lies inside a pledged range.
                // Example: a pledge "1-100" on day D and a row covering 10 to 50 with trade date
                // D+2 give 10 ≥ 1, 50 ≤ 100 and D+2 > D, so that row is removed.
                if (pledgeBillInfoMap != null) {
                    for (Map.Entry<String, Date> entry : pledgeBillInfoMap.entrySet()) {
                        String pledgeRange = entry.getKey();
                        Date opBizdate = entry.getValue();
                        // Range keys have the form start-end, as stored by getPledgeMap.
                        String[] pledgeRanges = pledgeRange.split("-");
                        if (startrange >= Long.parseLong(pledgeRanges[0]) && endrange <= Long.parseLong(pledgeRanges[1]) && (bizdate == null || DateUtils.truncateDate(bizdate).getTime() > DateUtils.truncateDate(opBizdate).getTime())) {
                            return Boolean.FALSE;
                        }
                    }
                }
                // Registered and collocated bills are kept. Endorsed, pledged, discounted and
                // collected bills are kept only when their trade date is missing or falls after
                // the query day. Any other status drops the row. Example: an endorsed bill with
                // trade date D+1, queried on day D, is kept.
                switch (draftbillstatus) {
                    case "registered":
                    case "collocated":
                        return Boolean.TRUE;
                    case "endorsed":
                    case "pledged":
                    case "discounted":
                    case "collected":
                        if (bizdate != null && DateUtils.truncateDate(bizdate).getTime() <= truncateQueryDate.getTime()) {
                            return Boolean.FALSE;
                        }
                        return Boolean.TRUE;
                    default :
                        return Boolean.FALSE;
                }
            }
        });
        return recBillBalanceDataSet;
    }

    /**
     * Maps each bill number to its pledged ranges and their trade dates, built from the rows at
     * index 0. Ranges without a hyphen or with an empty side are skipped. A range repeated for the
     * same bill keeps the date of the row read last.
     */
    private static Map<String, Map<String, Date>> getPledgeMap(DataSet[] recBillBalanceDataSets) {
        Map<String, Map<String, Date>> pledgeMap = new HashMap<>(64);
        Iterator<Row> iterator = recBillBalanceDataSets[0].iterator();
        while (iterator.hasNext()) {
            Row row = iterator.next();
            String draftbillno = row.getString("draftbillno");
            String originalsubbillrang = row.getString("originalsubbillrang");
            if (!originalsubbillrang.contains("-")) {
                continue;
            }
            String[] range = originalsubbillrang.split("-");
            if (EmptyUtil.isEmpty(range[0]) || EmptyUtil.isEmpty(range[1])) {
                continue;
            }
            Date bizdate = row.getDate("bizdate");
            Map<String, Date> pledgeBillInfoMap = pledgeMap.get(draftbillno);
            if (pledgeBillInfoMap == null) {
                pledgeBillInfoMap = new HashMap<>(16);
                pledgeBillInfoMap.put(originalsubbillrang, bizdate);
                pledgeMap.put(draftbillno, pledgeBillInfoMap);
                continue;
            }
            pledgeBillInfoMap.put(originalsubbillrang, bizdate);
        }
        return pledgeMap;
    }

    /**
     * Payable bills held at the end of queryDate. Registered bills are kept unless a refund trade
     * is dated on or before the query day; paid-off bills are kept only when the trade date falls
     * after the query day; every other status is dropped. Example: a payoffed bill with trade date
     * D+3, queried on day D, is kept.
     */
    private static DataSet validatePayBillStatus(Date queryDate, DataSet payBillBalanceDataSet) {
        payBillBalanceDataSet = payBillBalanceDataSet.filter(new FilterFunction() {
            @Override
            public boolean test(Row row) {
                String draftbillstatus = row.getString("draftbillstatus");
                Date bizdate = row.getDate("bizdate");
                String tradetype = row.getString("tradetype");
                switch (draftbillstatus) {
                    case "registered":
                        if ("refund".equals(tradetype)) {
                            if (bizdate != null && DateUtils.truncateDate(bizdate).getTime() <= DateUtils.truncateDate(queryDate).getTime()){
                                return Boolean.FALSE;
                            }
                        }
                        return Boolean.TRUE;
                    case "payoffed":
                        if (bizdate != null && DateUtils.truncateDate(bizdate).getTime() > DateUtils.truncateDate(queryDate).getTime()) {
                            return Boolean.TRUE;
                        }
                        return Boolean.FALSE;
                    default:
                        return Boolean.FALSE;
                }
            }
        });
        return payBillBalanceDataSet;
    }

    /**
     * Splits a report set into periods. Each queryDateList element is {start date, end date,
     * label}. When none is given, year, half, season and month periods come from
     * DraftBillCostDateHelper, followed by a one-day period for the query day.
     */
    public static DataSet[] getDateRangeDataSet(DataSet dataSet, Date queryDate, List<Object[]> queryDateList, boolean isUnion) {
        if (EmptyUtil.isEmpty(queryDateList)) {
            queryDateList = new ArrayList<>(64);
            queryDateList.addAll(DraftBillCostDateHelper.getTermDateList(queryDate, "year"));
            queryDateList.addAll(DraftBillCostDateHelper.getTermDateList(queryDate, "half"));
            queryDateList.addAll(DraftBillCostDateHelper.getTermDateList(queryDate, "season"));
            queryDateList.addAll(DraftBillCostDateHelper.getTermDateList(queryDate, "month"));
            Date currentDate = DateUtils.truncateDate(queryDate);
            // Start and end are both the query day at midnight, so the day period covers exactly
            // that day's dateSub.
            queryDateList.add(new Object[]{DateUtils.truncateDate(currentDate), currentDate, "day"});
        }
        dataSet = getDataSetByBusinessDate(dataSet);
        // Each period becomes a filter comparing dateSub with its start and end formatted as
        // yyyyMMdd, inclusive at both ends.
        String[] dateSplits = new String[queryDateList.size()];
        for (int i = 0; i < queryDateList.size(); i++) {
            Object[] objects = queryDateList.get(i);
            Date startDate = (Date)objects[0];
            Date endDate = (Date)objects[1];
            StringBuilder splitDateStr = new StringBuilder(DATE_SUB).append(" >= ").append(DateUtils.formatString(startDate, "yyyyMMdd"))
                    .append(" and ")
                    .append(DATE_SUB).append(" <= ").append(DateUtils.formatString(endDate, "yyyyMMdd"));
            dateSplits[i] = splitDateStr.toString();
        }
        // With isUnion, one dataset is returned holding every period stacked; otherwise the array
        // is aligned with queryDateList by index.
        int maxLength = isUnion ? 1 : queryDateList.size();
        DataSet[] resultSet = new DataSet[maxLength];
        DataSet[] dataSets = dataSet.splitByFilter(dateSplits, false);
        for (int i = 0; i < queryDateList.size(); i++) {
            DataSet dataSetTemp = dataSets[i];
            Object[] objects = queryDateList.get(i);
            String customtype = (String)objects[2];
            // Each slice is tagged with its label and with its index as datetype. Example: index 2
            // labelled 'season' gets customtype 'season' and datetype 2, so the periods in a
            // unioned result can still be told apart.
            dataSetTemp = dataSetTemp.addFields(new String[] { "'" + customtype + "'", i + "" },
                    new String[] {CUSTOMTYPE, DATETYPE});
            if (isUnion) {
                if (i == 0) {
                    resultSet[0] = dataSetTemp;
                } else {
                    resultSet[0] = resultSet[0].union(dataSetTemp);
                }
            } else {
                resultSet[i] = dataSetTemp;
            }
        }
        return resultSet;
    }

    /**
     * Derives dateSub, the yyyyMMdd business date that the period filters compare against.
     */
    private static DataSet getDataSetByBusinessDate(DataSet dataSet) {
        List<String> fieldNames = Arrays.stream(dataSet.getRowMeta().getFieldNames()).collect(Collectors.toList());
        List<String> dateFields = new ArrayList<>();
        Collections.addAll(dateFields, "registereddate", "issuedate", "bizdate");
        // Any of registereddate, issuedate and bizdate that the set lacks is added as a null
        // field, so the case expression below can reference all three.
        dateFields.removeAll(fieldNames);
        if (EmptyUtil.isNoEmpty(dateFields)) {
            String[] absentDateFields = new String[dateFields.size()];
            for (int i = 0; i < dateFields.size(); i++) {
                absentDateFields[i] = dateFields.get(i);
            }
            dataSet = dataSet.addNullField(absentDateFields);
        }
        // Receivable rows are dated by registration, payable rows by issue date and discount rows
        // by trade date. Any other rptype yields null and falls into no period.
        dataSet = dataSet.addField("case when rptype = 'receivebill' then TO_CHAR(registereddate,'yyyyMMdd') " +
                "when rptype = 'paybill' then TO_CHAR(issuedate,'yyyyMMdd') " +
                "when rptype = 'discount' then TO_CHAR(bizdate,'yyyyMMdd') end", DATE_SUB);
        return dataSet;
    }

    /**
     * Extension point for replacing an entity number. The first value returned by registered
     * plugins wins; with no plugin result the argument is returned unchanged. Callers pass entity
     * numbers, although the parameter is named rptype.
     */
    public static String getDraftBillEntityName(String rptype){
        PluginProxy<IDraftBillDecisionRptInterface> pluginProxy =
                PluginProxy.create(IDraftBillDecisionRptInterface.class, "kd.sdk.tmc.tda.extpoint.note.IDraftBillDecisionRptInterface");
        List<String> resultList = pluginProxy.callReplace(plugin -> plugin.getDraftBillEntityName(rptype));
        if(EmptyUtil.isNoEmpty(resultList)){
            return resultList.get(0);
        }
        return rptype;
    }

    /**
     * 发生额及贴现查询的截止日期，取当前日期与查询日期各自 getLastYearDate 结果中较早的一个
     * @param queryDate
     * @return
     */
    private static Date getAccruedTypeMaxDate(Date queryDate){
        Date currentLastDate = DateUtils.getLastYearDate(new Date());
        Date queryLastDate = DateUtils.getLastYearDate(queryDate);
        // When the two times are equal, the query-side date is returned.
        return queryLastDate.getTime() > currentLastDate.getTime() ? currentLastDate : queryLastDate;
    }

    /**
     * 获取缓存标识
     *
     * @param orgViewId  组织视图id
     * @param queryDate  查询日期
     * @param queryEntity  表名
     * @param amountType balance-余额 accrued-发生额 discount-贴现
     * @return 缓存标识
     */
    private static String getCacheKey(Long orgViewId, Date queryDate, String queryEntity, String amountType, Long baseCurrency) {
        // Example key: DraftBillDataHelper-cdm_receivablebill-balance-<orgViewId>-<yyyyMMdd>-<baseCurrency>.
        // Org ids are left out because the cached data covers the whole view.
        return DraftBillDataHelper.class.getSimpleName() + "-" + queryEntity + "-" + amountType + "-" + orgViewId + "-" + DateUtils.formatString(queryDate, "yyyyMMdd") + "-" + baseCurrency;
    }

}
