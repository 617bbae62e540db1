// Stand-in for the treasury base library's cash funds data source (not the real product). Balances are read from the store's
// entity fbp_acctbalance (accountbank: bd_accountbanks, currency, bizdate, balance,
// restrictedamt): per account and currency the latest record on or before the date. The
// account's company, its bank (bd_finorginfo: finorgtype.type, org, country) give the other
// columns.
package kd.tmc.fbp.common.helper;

import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;

import kd.bos.algo.DataSet;
import kd.bos.algo.MapFunction;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.algo.RowUtil;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fbp.common.model.cash.CashFundsRequest;
import kd.tmc.fbp.common.util.DateUtils;

public class CashFundsCommonHelper {
    private static final String FIELDS = "accountbank.company company,accountbank,0 fundtype,"
            + "case when accountbank.bank.country is null or accountbank.bank.country.twocountrycode = 'CN' "
            + "or accountbank.bank.country.threecountrycode = 'CHN' then '1' else '0' end isdomestic,"
            + "accountbank.bank.finorgtype.type finorgtype,accountbank.bank.org businessunit,'0' isoffset,"
            + "currency,bizdate,balance - restrictedamt realvalibalance,restrictedamt realrestrictedamt";

    /** Account balances at the request's date (and, with includeLastYear, at the end of last year). */
    public static DataSet getFundDatas(CashFundsRequest request) {
        DataSet ds = balances(request, request.getQueryDate());
        if (request.isIncludeLastYear()) {
            ds = ds.union(balances(request, DateUtils.getLastYearDate(DateUtils.getLastYear(request.getQueryDate(), 1))));
        }
        return ds;
    }

    /** The balances of each day from the first of the query month to the query date. */
    public static DataSet getTrendFundDatas(CashFundsRequest request) {
        DataSet ds = null;
        for (Date day = DateUtils.getFirstDayOfMonth(request.getQueryDate()); !day.after(request.getQueryDate()); day = DateUtils.getNextDay(day, 1)) {
            ds = ds == null ? balances(request, day) : ds.union(balances(request, day));
        }
        if (request.isIncludeLastYear()) {
            ds = ds.union(balances(request, DateUtils.getLastYearDate(DateUtils.getLastYear(request.getQueryDate(), 1))));
        }
        return ds;
    }

    /** Per company and account the balance on the date, in the base currency, with bizdate the date. */
    private static DataSet balances(CashFundsRequest request, Date date) {
        QFilter filter = new QFilter("accountbank.company", "in", request.getOrgIds())
                .and("bizdate", "<=", DateUtils.getDataFormat(date, true));
        DataSet all = QueryServiceHelper.queryDataSet(request.getAlgoKey(), "fbp_acctbalance", FIELDS, filter.toArray(), null);
        String[] fields = all.getRowMeta().getFieldNames();
        DataSet latest = all.copy().groupBy(new String[]{"accountbank", "currency"}).max("bizdate").finish();
        DataSet ds = latest.join(all).on("accountbank", "accountbank").on("currency", "currency").on("bizdate", "bizdate")
                .select(new String[0], fields).finish();
        RowMeta meta = ds.getRowMeta();
        int bizdate = meta.getFieldIndex("bizdate");
        Date day = DateUtils.truncateDate(date);
        ds = ds.map(new MapFunction() {
            public Object[] map(Row row) {
                Object[] values = RowUtil.toArray(row);
                values[bizdate] = day;
                return values;
            }

            public RowMeta getResultRowMeta() {
                return meta;
            }
        });
        return AmountTransHelper.tranDataSetRate(ds, request.getOrgViewId(), request.getBaseCurrency(), "currency",
                new HashSet<>(Arrays.asList("realvalibalance", "realrestrictedamt")), date);
    }
}
