/*
 * Supports receivable/payable analysis by period. getPaymentDays builds "yyyy-MM" labels going
 * back from the query date and keeps only those with summary rows for the given org view, newest
 * first. getAfterFilterDataSet uses that list to choose a default period, then keeps the rows
 * whose param column equals the side and period joined by "_".
 */
package kd.tmc.tda.common.helper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.algo.Algo;
import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.message.service.pa.util.StringUtil;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.util.CollectionUtils;
import kd.tmc.fbp.common.helper.AmountTransHelper;
import kd.tmc.fbp.common.helper.TmcOrgDataHelper;
import kd.tmc.fbp.common.util.DateUtils;

public class AccountReceiveAndPayableHelper {
    /**
     * The four bill types whose summary rows count when looking for available periods.
     */
    private static final List<String> BILL_TYPE_LIST = Arrays.asList("ar_finarbill", "cas_paybill",
            "ap_finapbill", "cas_recbill");

    public static List<String> getPaymentDays(final Date queryDate, final int period, Long orgView) {
        //按期间往前推算各月账期，返回已有汇总数据的账期（倒序）
        final List<String> paymentDays = new ArrayList<>(12);
        // Builds one month label for each i from period down to 1; period 3 gives three labels.
        for (int i = period; i > 0; i--) {
            final Date lastMonth = DateUtils.getLastMonth(queryDate, i);
            final String yearMonth = DateUtils.formatString(lastMonth, "yyyy-MM");
            paymentDays.add(yearMonth);
        }
        QFilter qFilter = new QFilter("paymentday", "in", paymentDays);
        qFilter.and("billtype", "in", BILL_TYPE_LIST);
        List<Long> allViewOrgs = TmcOrgDataHelper.getAllOrgIdsByViewId(orgView);
        qFilter.and("org.id", "in", allViewOrgs);
        DataSet allDs = QueryServiceHelper.queryDataSet(new StringBuilder().append("tda-decisanls-algo-").append(AccountReceiveAndPayableHelper.class).append(".queryArapSummaryData").toString(),
                "tda_arap_sumbill", "paymentday", qFilter.toArray(), null);
        // Grouping removes duplicate periods. "yyyy-MM" strings sort chronologically, so
        // descending order puts the newest period at index 0.
        allDs = allDs.groupBy(new String[]{"paymentday"}).finish().orderBy(new String[]{"paymentday desc"});
        List<String> resultList = new ArrayList<>(12);
        while (allDs.hasNext()) {
            Row row = allDs.next();
            String paymentDay = row.getString("paymentday");
            resultList.add(paymentDay);
        }
        allDs.close();
        return resultList;
    }

    /**
     * An empty input gives a new empty DataSet with the same fields. A blank custsupptype becomes
     * "allside". A blank paymentday becomes the newest available period, which needs a
     * DynamicObject under "orgview" in paramMap; with no period found, the input comes back
     * unfiltered. The key is stored in paramMap under "params", so the caller's map is changed.
     * For example, a blank side and newest period P give "allside_P".
     */
    public static DataSet getAfterFilterDataSet(DataSet dataSet, String custsupptype, String paymentday, int period, Map<String, Object> paramMap) {
        if (dataSet.isEmpty()) {
            RowMeta rowMeta = new RowMeta(dataSet.getRowMeta().getFieldNames(), dataSet.getRowMeta().getDataTypes());
            return Algo.create("EmptyDataSet").createDataSetBuilder(rowMeta).build();
        }
        if (StringUtil.isEmpty(custsupptype)) {
            //不选默认显示全部
            custsupptype = "allside";
        }
        Date queryDate = AmountTransHelper.getQueryDate(paramMap);
        if (StringUtil.isEmpty(paymentday)) {
            Long orgViewId = ((DynamicObject) paramMap.get("orgview")).getLong("id");
            List<String> paymentdayList = getPaymentDays(queryDate, period, orgViewId);
            if (CollectionUtils.isEmpty(paymentdayList)) {
                return dataSet;
            }
            paymentday = paymentdayList.get(0);
        }
        String params = new StringBuilder(custsupptype).append("_").append(paymentday).toString();
        paramMap.put("params", params);
        dataSet = dataSet.filter("param = params", paramMap);
        return dataSet;
    }
}
