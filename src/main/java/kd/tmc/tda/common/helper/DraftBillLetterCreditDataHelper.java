/*
 * Builds letter-of-credit report data sets for an org view and report day, either outstanding
 * balances or the audited credits booked in the last twelve months, with amounts converted to a
 * base currency. queryBillDataSet turns the day into the next midnight cutoff, then either
 * computes for the requested orgs directly or gets a cached set for every org in the view and
 * narrows it. The balance path reads audited credits and swaps in the version from the latest
 * audited change application where there is one. It then subtracts unredeemed arrival advances and
 * linked loan contract amounts, both summed per credit. The accrued path only reads credits and
 * converts their amounts.
 */
package kd.tmc.tda.common.helper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Set;

import kd.bos.algo.Algo;
import kd.bos.algo.DataSet;
import kd.bos.algo.DataSetBuilder;
import kd.bos.algo.DataType;
import kd.bos.algo.RowMeta;
import kd.bos.algo.RowMetaFactory;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.helper.AmountTransHelper;
import kd.tmc.fbp.common.helper.BillChangeHistoryHelper;
import kd.tmc.fbp.common.helper.DataSetCacheManagerHelper;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.helper.TmcOrgDataHelper;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.tda.common.cache.CacheManager;

public class DraftBillLetterCreditDataHelper {
    private static final Log logger = LogFactory.getLog(DraftBillLetterCreditDataHelper.class);

    /**
     * Properties loaded from the change history entity; billinfo_tag carries the serialized bill
     * that getFirstChangeHistoryByBizId deserializes into an earlier credit version.
     */
    private static final String CHANGE_HISTORY_PROPS = "id, bizid, bizentity, billinfo_tag," +
            "creator, createtime, seqnumber, lastversion, applyentity, applyid, applybillno, reason," +
            " version, applycreate";

    /**
     * Shared select list for the credit and apply queries; amount, originalbalance and balance
     * start as 0.0 placeholders that later steps fill. farcount and spotcount turn isforward into
     * 1/0 counters, so summing them counts forward and spot credits.
     */
    private static final String SELECT_FIELDS = "id,org orgid,org.name as orgname,applydate,credittype,credittype.name credittypename,"
            + "bizdate,isforward,forwarddays,currency,bank.bank_cate bankcate,bank.bank_cate.name bankcatename,bank.name bankname,amount originalamount, 0.0 as amount,"
            + "noticebank,benefiterother,amountscalelow,amountscaleupper,billstatus,0.0 as originalbalance, 0.0 as balance,"
            + "case when isforward = '1' then 1 else 0 end as farcount,case when isforward = '0' then 1 else 0 end as spotcount";


    private static final String BILLNO = "billno";
    private static final String CREDITNO = "creditno";
    private static final String CREDIT_STATUS = "creditstatus";
    private static final String MODIFYTIME = "modifytime";

    /**
     * 信用证结果数据集的输出字段
     */
    private static final String LETTER_CREDIT_FIELDS = "id, orgid,orgname,billno,creditno,creditstatus," +
            "applydate,credittype,credittypename,bizdate,isforward,forwarddays,currency,bankcate," +
            "bankcatename,bankname,originalamount,amount,noticebank,benefiterother,amountscalelow," +
            "amountscaleupper,billstatus,originalbalance,balance,farcount,spotcount";


    /**
     * Outstanding balance per credit, keeping only rows whose balance is positive.
     */
    public static DataSet getBillBalanceDataSet(String algoKey, List<Long> orgIds, Date queryDate, Long baseCurrency, Long orgViewId) {
        return queryBillDataSet(algoKey, orgIds, queryDate, baseCurrency, orgViewId, "lc_lettercredit", "balance");
    }

    /**
     * Audited, unrevoked credits whose business date falls in the twelve-month window, with amount
     * in base currency and no deductions.
     */
    public static DataSet getBillAccruedDataSet(String algoKey, List<Long> orgIds, Date queryDate, Long baseCurrency, Long orgViewId) {
        return queryBillDataSet(algoKey, orgIds, queryDate, baseCurrency, orgViewId, "lc_lettercredit", "accrued");
    }

    /**
     * 根据金额类型查询信用证余额数据或应计数据
     */
    private static DataSet queryBillDataSet(String algoKey, List<Long> orgIds, Date queryDate, Long baseCurrency,
                                            Long orgViewId, String entity, String amountType) {
        // Every later filter compares with "<", so moving to the next day's midnight includes all
        // of the report day: 15 June at 10:30 becomes 16 June 00:00, and a credit dated 15 June
        // 18:00 still qualifies.
        Date nextTruncateDate = DateUtils.truncateDate(DateUtils.getNextDay(queryDate, 1));
        DataSet result = null;
        String cacheKey = getCacheKey(orgViewId, queryDate, amountType, baseCurrency);
        //参数设置里面配置强制不使用缓存
        boolean isQueryDataCache = SysParamHelper.getQueryCacheFlag();
        boolean isNoCache = DataSetCacheManagerHelper.isNoCache(cacheKey);

        //要求每次查询都最新的数据
        if (!isQueryDataCache || isNoCache) {
            //不使用缓存
            if ("balance".equals(amountType)) {
                result = getAllBalanceViewData(algoKey, nextTruncateDate, baseCurrency, orgViewId, orgIds, entity);
            } else {
                result = getAllAccruedViewData(algoKey, nextTruncateDate, baseCurrency, orgViewId, orgIds, entity);
            }
        } else {
            //获取视图下所有组织
            List<Long> allOrgIds = TmcOrgDataHelper.getAllOrgIdsByViewId(orgViewId);

            result = CacheManager.getCacheOrElseGet(orgViewId, algoKey, cacheKey, () -> {
                return "balance".equals(amountType) ? getAllBalanceViewData(algoKey, nextTruncateDate, baseCurrency, orgViewId, allOrgIds, entity)
                        : getAllAccruedViewData(algoKey, nextTruncateDate, baseCurrency, orgViewId, allOrgIds, entity);
            });
            // The cached data covers the whole view, so it is narrowed here to the requested orgs;
            // the uncached branch above already queried only those orgs.
            result = result.filter("orgid in orgIds", Collections.singletonMap("orgIds", orgIds));
        }
        return result;
    }

    /**
     * 全部的信用证余额数据，这个会被缓存起来
     */
    private static DataSet getAllBalanceViewData(String algoKey, Date queryDate, Long baseCurrency, Long orgViewId, List<Long> orgIds, String entity) {

        long start = System.currentTimeMillis();

        //查询已审核，且业务日期在指定日期之前的信用证
        QFilter qFilter = new QFilter("org", "in", orgIds)
                .and("billstatus", "=", BillStatusEnum.AUDIT.getValue())
                .and("bizdate", "<", queryDate);

        // modifytime is fetched only for the revoked/closed test below and is removed straight
        // after it.
        DataSet allViewData = QueryServiceHelper.queryDataSet(algoKey, entity, SELECT_FIELDS + ","
                + CREDITNO + "," + BILLNO + "," + CREDIT_STATUS + "," + MODIFYTIME, qFilter.toArray(), null);

        //已撤销、已结清的信用证只保留修改时间不早于查询日期的
        DataSet[] allViewDatas = allViewData.splitByFilter(new String[]{"creditstatus in ('done_repeal','done_close')"}, true);

        // A credit revoked or closed on or after the cutoff still counts as open for the report
        // day, while one closed earlier is dropped.
        allViewData = allViewDatas[0].filter("modifytime >= queryDate", Collections.singletonMap("queryDate", queryDate)).union(allViewDatas[1]);

        // The apply rows have no modifytime, so the field must go before the union below selects
        // the apply rows by this set's field names.
        allViewData = allViewData.removeFields(new String[]{MODIFYTIME});

        // The ids are read from a copy, which keeps allViewData usable for the steps that follow.
        Set<Long> letterCreditIds = DecisionCommonHelper.getFieldValues(allViewData.copy(), "id", Long.class);

        //处理已审核的改证业务申请单
        DataSet applyDataSet = getApplyDataSet(algoKey, queryDate, letterCreditIds);

        // Two always-true filters give two data sets with the same rows: the first is read for its
        // credit ids and the second is unioned below.
        DataSet[] applyDataSets = applyDataSet.splitByFilter(new String[]{"true", "true"}, false);

        //业务申请单信用证
        Set<Long> applyLetterCreditIds = DecisionCommonHelper.getFieldValues(applyDataSets[0],
                "lettercredit", Long.class);

        //allViewData是信用证本身的数据，需要过滤掉在申请单里面已经处理过的
        allViewData = allViewData.filter("id not in applyLetterCreditIds", Collections.singletonMap("applyLetterCreditIds", applyLetterCreditIds));

        //和申请单的数据进行合并，以申请单的数据为准
        allViewData = allViewData.union(applyDataSets[1].select(allViewData.getRowMeta().getFieldNames()));

        //查询信用证下的到证
        DataSet allArrivalDataSet = getAllArrivalDataSet(algoKey, queryDate, baseCurrency, orgViewId, letterCreditIds);

        // Arrival ids are read from a copy so that allArrivalDataSet can still be joined
        // afterwards.
        Set<Long> arrivalIds = DecisionCommonHelper.getFieldValues(allArrivalDataSet.copy(), "id", Long.class);

        //查询到证关联的贷款合同金额
        DataSet loanContractDataSet = getLoanContractDataSet(algoKey, queryDate, baseCurrency, orgViewId, arrivalIds);

        // Arrivals without a linked loan contract get a null loancontractamount from the left
        // join, which the next step turns into 0.0.
        allArrivalDataSet = allArrivalDataSet.leftJoin(loanContractDataSet)
                .on("id", "arrivalId")
                .select(new String[]{"lettercredit", "arrpayamount",
                        "loancontractamount"})
                .finish();

        allArrivalDataSet = allArrivalDataSet.updateFields(new String[]{"arrpayamount",
                        "loancontractamount"
                }, new String[]{"case when arrpayamount is null then 0.0 else arrpayamount end",
                        "case when loancontractamount is null then 0.0 else loancontractamount end"
                });
        // Collapses arrivals to one row per credit, e.g. two arrivals with advances 300 and 200
        // give arrpayamount 500.
        allArrivalDataSet = allArrivalDataSet.groupBy(new String[]{"lettercredit"})
                .sum("arrpayamount")
                .sum("loancontractamount")
                .finish();

        //金额取原币金额，再折算为本位币
        allViewData = allViewData.updateField("amount", "originalamount");

        allViewData = AmountTransHelper.tranDataSetRate(allViewData, orgViewId, baseCurrency, "currency",
                Collections.singleton("amount"), queryDate);

        //余额=金额-垫款-贷款合同金额
        allViewData = allViewData.leftJoin(allArrivalDataSet).on("id", "lettercredit")
                .select(allViewData.getRowMeta().getFieldNames(),
                        new String[]{"arrpayamount",
                                "loancontractamount"})
                .finish();

        // Credits without arrivals get nulls from the left join; zeroing them keeps the
        // subtraction below from yielding null.
        allViewData = allViewData.updateFields(new String[]{"arrpayamount",
                        "loancontractamount"
                }, new String[]{"case when arrpayamount is null then 0.0 else arrpayamount end",
                        "case when loancontractamount is null then 0.0 else loancontractamount end"
                });

        // Example: amount 1000, advances 300, loan contracts 200 give originalbalance2 500.
        allViewData = allViewData.addField("amount - arrpayamount - loancontractamount", "originalbalance2");

        // originalbalance and balance both receive the same base-currency figure; the select then
        // drops originalbalance2, arrpayamount and loancontractamount and sets the output order.
        allViewData = allViewData.updateFields(new String[]{"originalbalance",
                        "balance"
                }, new String[]{"originalbalance2",
                        "originalbalance2"
                })
                .select(LETTER_CREDIT_FIELDS);

        // The elapsed time is integer-divided by 1000, so it is logged in whole seconds and
        // anything under one second shows 0.
        logger.info("信用证余额取数，组织视图：" + " + " + orgViewId + " 耗时：" + (System.currentTimeMillis() - start) / 1000);
        // 过滤掉余额不为正的信用证
        allViewData = allViewData.filter("balance > 0");
        return allViewData;
    }

    /**
     * Returns at most one row per changed credit: the version in force at the cutoff, taken from
     * audited edit_card applications or from the credit's first change history entry.
     */
    private static DataSet getApplyDataSet(String algoKey, Date queryDate, Set<Long> letterCreditIds) {
        QFilter applyQfilter = new QFilter("biztype", "=", "edit_card")
                .and("billstatus", "=", BillStatusEnum.AUDIT.getValue())
                .and("lettercredit", "in", letterCreditIds);

        String select = SELECT_FIELDS + ",lettercredit,"
                + "lettercredit.creditstatus creditstatus, lettercredit.number creditno, lettercredit.billno billno, auditdate";

        DataSet queryApplyDataSet = QueryServiceHelper.queryDataSet(algoKey, "lc_bizapply", select,
                applyQfilter.toArray(), null);

        // Three identical copies of the applications: the rows themselves, a source of credit ids,
        // and a source of bank category values.
        DataSet[] dataSets = queryApplyDataSet.splitByFilter(new String[]{"true", "true", "true"}, false);

        //改证前的信用证版本从变更历史中获取，银行类别从申请单补上
        Set<Long> changeLetterCreditIds = DecisionCommonHelper.getFieldValues(dataSets[1], "lettercredit", Long.class);

        // The first history entry (seqnumber 1) stores the credit as it was before any change; its
        // rows use the application layout without bankcate and bankcatename.
        DataSet firstChangeVersionSet = getFirstChangeHistoryByBizId(changeLetterCreditIds, dataSets[0].getRowMeta());

        // A groupBy with no aggregate leaves the distinct credit/bank category pairs from the
        // applications.
        DataSet bankcateSet = dataSets[2].groupBy(new String[]{"lettercredit", "bankcate", "bankcatename"}).finish();

        // Adds the bank category taken from the applications, then reselects in the application
        // field order so the union below lines up column by column.
        firstChangeVersionSet = firstChangeVersionSet.leftJoin(bankcateSet).on("lettercredit", "lettercredit")
                .select(firstChangeVersionSet.getRowMeta().getFieldNames(), new String[]{"bankcate", "bankcatename"}).finish()
                .select(dataSets[0].getRowMeta().getFieldNames());

        // The pre-change version competes with the applications, so a cutoff before every change
        // application falls back to the original credit figures.
        DataSet allApplyDataSet = dataSets[0].union(firstChangeVersionSet);

        // queryDate here is already the next-day cutoff passed down from queryBillDataSet.
        allApplyDataSet = allApplyDataSet.filter("applydate < queryDate", Collections.singletonMap("queryDate", queryDate));

        DataSet[] allApplyDataSets = allApplyDataSet.splitByFilter(new String[]{"true", "true"}, false);

        // Finds, per credit, the latest audit date among the rows left after the date filter.
        DataSet lastApplyDataSet = allApplyDataSets[0].groupBy(new String[]{"lettercredit"})
                .max("auditdate")
                .finish();

        // Joining on both credit and audit date brings back the full row of that latest version.
        lastApplyDataSet = lastApplyDataSet.leftJoin(allApplyDataSets[1])
                .on("lettercredit", "lettercredit")
                .on("auditdate", "auditdate")
                .select(allApplyDataSets[1].getRowMeta().getFieldNames()).finish();

        // Setting id to the credit id lets these rows replace the credit's own rows in
        // getAllBalanceViewData.
        return lastApplyDataSet.updateField("id", "lettercredit");
    }

    /**
     * 信用证下面所有的到证数据，包括取下面未赎单的垫款金额
     */
    private static DataSet getAllArrivalDataSet(String algoKey, Date queryDate, Long baseCurrency, Long orgViewId, Set<Long> letterCreditIds) {
        // 筛选已审核且到证日期早于查询日期的到证
        QFilter arrivalQfilter = new QFilter("lettercredit", "in", letterCreditIds)
                .and("billstatus", "=", BillStatusEnum.AUDIT.getValue())
                .and("arrivaldate", "<", queryDate);

        // One row per arrival entry; lettercredit is a header field, so every entry of an arrival
        // carries the same credit.
        DataSet allArrivalDataSet = QueryServiceHelper.queryDataSet(algoKey, "lc_arrival", "id, lettercredit, " +
                "entrys.arrpayamount arrpayamount, entrys.arrpaycurrency arrpaycurrency," +
                " entrys.realpaydate realpaydate", arrivalQfilter.toArray(), null);

        //过滤 实际付款日为空或早于报表日期
        allArrivalDataSet = allArrivalDataSet.filter("realpaydate is null or realpaydate < queryDate", Collections.singletonMap("queryDate", queryDate));

        // Trims the fields so only what the currency conversion and grouping need is carried on.
        allArrivalDataSet = allArrivalDataSet.select("id, lettercredit, arrpayamount, arrpaycurrency, realpaydate");

        //转成本位币
        allArrivalDataSet = AmountTransHelper.tranDataSetRate(allArrivalDataSet, orgViewId, baseCurrency,
                "arrpaycurrency", Collections.singleton("arrpayamount"), queryDate);

        // Groups entries per arrival; max of lettercredit just keeps its single value while the
        // entry advances are summed.
        allArrivalDataSet = allArrivalDataSet.groupBy(new String[]{"id"})
                .max("lettercredit")
                .sum("arrpayamount")
                .finish();
        return allArrivalDataSet;
    }

    /**
     * 已审核的关联到证的贷款合同数据
     */
    private static DataSet getLoanContractDataSet(String algoKey, Date queryDate, Long baseCurrency, Long orgViewId, Set<Long> arrivalIds) {

        // Only audited contracts started before the cutoff with a trade finance entry pointing at
        // one of the given arrivals are read.
        QFilter loancontractQfilter = new QFilter("tradefin_entry.e_tf_relatebillid", "in", arrivalIds)
                .and("billstatus", "=", BillStatusEnum.AUDIT.getValue())
                .and("startdate", "<", queryDate);

        DataSet loanContractDataSet = QueryServiceHelper.queryDataSet(algoKey,
                "cfm_loancontractbill", "id,tradefin_entry.e_tf_relatebillid arrivalId," +
                        "amount loancontractamount,currency,currency.name,startdate,enddate,auditdate", loancontractQfilter.toArray(), null);

        loanContractDataSet = loanContractDataSet.select("arrivalId,loancontractamount,currency,startdate");

        //转成本位币
        loanContractDataSet = AmountTransHelper.tranDataSetRate(loanContractDataSet, orgViewId, baseCurrency,
                "currency", Collections.singleton("loancontractamount"), queryDate);

        // One row per arrival, adding up every contract linked to it in base currency.
        loanContractDataSet = loanContractDataSet.groupBy(new String[]{"arrivalId"}).sum("loancontractamount").finish();
        return loanContractDataSet;
    }


    private static DataSet getAllAccruedViewData(String algoKey, Date queryDate, Long baseCurrency, Long orgViewId, List<Long> orgIds, String entity) {

        // The window starts on the first of the month 11 months before the report date, the day
        // before queryDate. A report date of 15 June covers 1 July of the previous year through 15 June.
        Date minMonthDate = DateUtils.getMinMonthDate(DateUtils.getLastMonth(DateUtils.getLastDay(queryDate, 1), 11));

        // Closed credits stay in this window; only revoked ones are left out, and no balance
        // deduction is applied.
        QFilter qFilter = new QFilter("org", "in", orgIds)
                .and("bizdate", "<", queryDate) // 业务日期小于查询日期
                .and("bizdate", ">=", minMonthDate) // 业务日期在近12个月内
                .and("billstatus", "=", BillStatusEnum.AUDIT.getValue())
                .and("creditstatus", "not in", Collections.singletonList("done_repeal")); // 不取已撤销

        DataSet allViewData = QueryServiceHelper.queryDataSet(algoKey, entity, SELECT_FIELDS + ","
                + CREDITNO + "," + BILLNO + "," + CREDIT_STATUS, qFilter.toArray(), null);

        // As in the balance path, originalamount keeps the contract currency and amount becomes
        // base currency.
        allViewData = allViewData.updateField("amount", "originalamount");

        //转成本位币
        allViewData = AmountTransHelper.tranDataSetRate(allViewData, orgViewId, baseCurrency, "currency",
                Collections.singleton("amount"), queryDate);

        return allViewData.select(LETTER_CREDIT_FIELDS);
    }


    /**
     * Rebuilds the pre-change version of each given credit from its first change history entry, as
     * rows in the layout of getApplyDataSet minus the bank category fields.
     */
    private static DataSet getFirstChangeHistoryByBizId(Set<Long> bizIds, RowMeta rowMeta) {

        QFilter qFilter = new QFilter("bizid", "in", bizIds)
                .and("bizentity", "=", "lc_lettercredit")
                .and("seqnumber", "=", 1);

        DynamicObject[] firstChangeVersions = TmcDataServiceHelper.load("fcs_changehistory",
                CHANGE_HISTORY_PROPS, qFilter.toArray());

        // The builder layout is the application layout without bankcate and bankcatename, which
        // are joined back by the caller.
        RowMeta builderRowMeta = getBuilderRowMeta(rowMeta);

        DataSetBuilder builder = Algo.create("BuildLetterCreditChangeVersionSet").createDataSetBuilder(builderRowMeta);

        for (DynamicObject firstChangeVersion : firstChangeVersions) {
            try {
                DynamicObject historyBill = BillChangeHistoryHelper.deserializeBillInfo(firstChangeVersion);
                // Values must follow the builder field order: id, org id and name, applydate,
                // credit type id and name, bizdate, isforward, forwarddays, currency, bankname,
                // amounts and placeholders, the far/spot counters, then lettercredit,
                // creditstatus, creditno, billno and auditdate. Missing references become 0L or an
                // empty string.
                builder.append(new Object[]{historyBill.getLong("id"),
                        historyBill.getDynamicObject("org") == null ? 0L : historyBill.getDynamicObject("org").getLong("id"),
                        historyBill.getDynamicObject("org") == null ? "" : historyBill.getDynamicObject("org").getString("name"),
                        historyBill.getDate("applydate"),
                        historyBill.getDynamicObject("credittype") == null ? 0L : historyBill.getDynamicObject("credittype").getLong("id"),
                        historyBill.getDynamicObject("credittype") == null ? "" : historyBill.getDynamicObject("credittype").getString("name"),
                        historyBill.getDate("bizdate"), historyBill.getBoolean("isforward"), historyBill.getInt("forwarddays"),
                        historyBill.getDynamicObject("currency") == null ? 0L : historyBill.getDynamicObject("currency").getLong("id"),
                        historyBill.getDynamicObject("bank") == null ? "" : historyBill.getDynamicObject("bank").getString("name"),
                        historyBill.getBigDecimal("amount"), new BigDecimal("0.0"), historyBill.getString("noticebank"),
                        historyBill.getString("benefiterother"), historyBill.getBigDecimal("amountscalelow"), historyBill.getBigDecimal("amountscaleupper"),
                        historyBill.getString("billstatus"), new BigDecimal("0.0"), new BigDecimal("0.0"),
                        historyBill.getBoolean("isforward") ? 1 : 0,
                        historyBill.getBoolean("isforward") ? 0 : 1,
                        historyBill.getLong("id"),
                        historyBill.getString("creditstatus"),
                        historyBill.getString("creditno"),
                        historyBill.getString("billno"),
                        historyBill.getDate("auditdate")
                });
            } catch (Exception e) {
            }
        }
        // An entry that fails to deserialize or append is skipped, so the result can hold fewer
        // rows than there are history entries.
        return builder.build();
    }


    /**
     * 给源rowmeta中去除bankcate、bankcatename字段
     */
    private static RowMeta getBuilderRowMeta(RowMeta rowMeta) {
        // Copies names and types pairwise so that each kept field keeps its original data type.
        int length = rowMeta.getFieldNames().length;
        List<String> fieldNames = new ArrayList<>(length);
        List<DataType> dataTypes = new ArrayList<>(length);

        for (int i = 0; i < length; i++) {
            String fieldName = rowMeta.getFieldName(i);
            if ("bankcate".equals(fieldName) || "bankcatename".equals(fieldName)) {
                continue;
            } else {
                fieldNames.add(rowMeta.getFieldName(i));
                dataTypes.add(rowMeta.getDataType(i));
            }
        }
        return RowMetaFactory.createRowMeta(
                fieldNames.toArray(new String[0]),
                dataTypes.toArray(new DataType[0]));
    }


    /**
     * The key has only amount type, view, day and baseCurrency. It omits orgIds, so all callers
     * with the same view, day and currency share one cached set.
     */
    private static String getCacheKey(Long orgViewId, Date queryDate, String amountType, Long baseCurrency) {
        // The date is formatted as yyyyMMdd, so every time on the same cutoff day maps to the same
        // key.
        return "LetterDataHelper-" + amountType + "-" + orgViewId + "-" + DateUtils.formatString(queryDate, "yyyyMMdd") + "-" + baseCurrency;
    }
}
