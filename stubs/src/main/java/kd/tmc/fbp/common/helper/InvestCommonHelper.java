// Stand-in for the treasury base library's investment data source (not the real product). It
// reads wealth-management subscriptions (cim_finsubscribe: org, finorg, currency, amount, rate,
// valuedate, cleardate) through the request's filter and fixed deposits (cim_deposit: org,
// finorg, currency, amount, rate, intdate, cleardate, investvarieties.investtype) through its
// deposit filter; rate is the year rate in percent, given as investrate; finorg is a
// bd_finorginfo. Without a date list it gives the deals live on the query date; with one, per
// period the deals live in it, labelled by customtype and date (yyyyMM, yyyyQn, yyyyH1/H2 or
// yyyy).
package kd.tmc.fbp.common.helper;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fbp.common.model.tda.invest.InvestRequest;
import kd.tmc.fbp.common.util.DateUtils;

public class InvestCommonHelper {
    private static final String FIELDS = "id,billno,org company,finorg,finorg.finorgtype.type finorgtype,"
            + "finorg.org businessunit,'0' isoffset,currency,amount,rate investrate,";

    public static DataSet getAllViewData(InvestRequest request) {
        DataSet deals = QueryServiceHelper.queryDataSet(request.getAlgoKey(), "cim_finsubscribe",
                FIELDS + "'finsubscribe' investtype,valuedate startdate,cleardate", request.getFilter().toArray(), null);
        if (request.getDepositFilter() != null) {
            deals = deals.union(QueryServiceHelper.queryDataSet(request.getAlgoKey(), "cim_deposit",
                    FIELDS + "investvarieties.investtype investtype,intdate startdate,cleardate", request.getDepositFilter().toArray(), null));
        }
        List<Object[]> periods = request.getDateList() == null
                ? Collections.singletonList(new Object[]{request.getQueryDate(), request.getQueryDate(), null})
                : request.getDateList();
        DataSet result = null;
        for (Object[] period : periods) {
            DataSet part = deals.filter("startdate <= last and (cleardate is null or cleardate > first)",
                    params(DateUtils.getDataFormat((Date) period[1], true), DateUtils.truncateDate((Date) period[0])));
            if (period[2] != null) {
                part = part.addFields(new String[]{"'" + period[2] + "'", "'" + label((Date) period[0], (String) period[2]) + "'"},
                        new String[]{"customtype", "date"});
            }
            result = result == null ? part : result.union(part);
        }
        return AmountTransHelper.tranDataSetRate(result, request.getOrgViewId(), request.getBaseCurrency(), "currency",
                new HashSet<>(Collections.singletonList("amount")), request.getQueryDate());
    }

    private static Map<String, Object> params(Date last, Date first) {
        Map<String, Object> params = new HashMap<>();
        params.put("last", last);
        params.put("first", first);
        return params;
    }

    private static String label(Date first, String customType) {
        int month = DateUtils.getMonth(first);
        switch (customType) {
            case "month":
                return DateUtils.formatString(first, "yyyyMM");
            case "season":
                return DateUtils.getYear(first) + "Q" + DateUtils.getSeason(month);
            case "half":
                return DateUtils.getYear(first) + (month <= 6 ? "H1" : "H2");
            default:
                return String.valueOf(DateUtils.getYear(first));
        }
    }
}
