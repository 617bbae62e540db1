// Stand-in for the treasury base library's financing cost data source (not the real product).
// It reads the loan bills (cfm_loanbill: drawamount, startintdate, expiredate, cleardate, loanrate,
// rateadjust_entry), their audited repayments (cfm_repaymentbill, loans entry) and the finance
// leases (fa_lease_contract: amount, startdate, enddate, startinterestrate), and gives per period
// of the request's date list and per bill the average balance and the interest cost (balance
// times the year rate in percent over 360, day by day).
package kd.tmc.fbp.common.helper;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import kd.bos.algo.Algo;
import kd.bos.algo.DataSet;
import kd.bos.algo.DataSetBuilder;
import kd.bos.algo.DataType;
import kd.bos.algo.Field;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.algo.RowUtil;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.model.tda.finance.FinCostRequest;
import kd.tmc.fbp.common.util.DateUtils;

public class FinanceCostCommonHelper {
    private static final String LEASE_ENTITY = "fa_lease_contract";
    private static final String LOAN_FIELDS = "id,billno,org,org orgid,loantype,"
            + "case when loantype = 'entrust' or loantype = 'ec' then 2 else case when loantype = 'bond' then 1 else "
            + "case when (loantype = 'loan' or loantype = 'sl') and creditortype = 'bank' then 0 else 3 end end end financetype,"
            + "creditortype,case when creditortype = 'innerunit' then creditor else case when creditor.org is null then 0L "
            + "else creditor.org end end creditorinnerorg,creditor.bank_cate bankcate,creditor.bank_cate.name bankcatename,"
            + "currency,drawamount,startintdate,expiredate,cleardate,loanrate";
    private static final String LEASE_FIELDS = "id,billno,org,org orgid,'lease' loantype,3 financetype,creditortype,"
            + "0L creditorinnerorg,0L bankcate,'' bankcatename,currency,amount drawamount,startdate startintdate,"
            + "enddate expiredate,null cleardate,startinterestrate loanrate";
    private static final String[] COST_FIELDS = {"startdate", "enddate", "customtype", "term", "avgbalance", "interest"};

    /** Audited loans of the orgs that run within the period; without containCompany no entrust or ec loans, without containSettle no settlement-centre loans. */
    public static QFilter getQFilter(List<Long> orgIds, Date startDate, Date endDate, boolean containCompany,
                                     boolean containSettle) {
        QFilter filter = new QFilter("org", "in", orgIds).and("billstatus", "=", BillStatusEnum.AUDIT.getValue())
                .and("startintdate", "<=", DateUtils.getDataFormat(endDate, true))
                .and(QFilter.isNull("cleardate").or("cleardate", ">", DateUtils.truncateDate(startDate)));
        if (!containCompany) {
            filter.and("loantype", "not in", Arrays.asList("entrust", "ec"));
        }
        if (!containSettle) {
            filter.and("creditortype", "!=", "settlecenter");
        }
        return filter;
    }

    public static QFilter getLeaseQFilter(List<Long> orgIds, Date startDate, Date endDate) {
        return new QFilter("org", "in", orgIds).and("billstatus", "=", BillStatusEnum.AUDIT.getValue())
                .and("startdate", "<=", DateUtils.getDataFormat(endDate, true))
                .and("enddate", ">", DateUtils.truncateDate(startDate));
    }

    /** The syndicated loans among the period's loans. */
    public static QFilter getSlQFilter(List<Long> orgIds, Date startDate, Date endDate) {
        return getQFilter(orgIds, startDate, endDate, true, true).and("loantype", "=", "sl");
    }

    public static DataSet getAllViewData(FinCostRequest request) {
        String key = request.getAlgoKey();
        DataSet bills = QueryServiceHelper.queryDataSet(key, "cfm_loanbill", LOAN_FIELDS, request.getFilter().toArray(), null);
        if (request.getLeaseFilter() != null) {
            bills = bills.union(QueryServiceHelper.queryDataSet(key, LEASE_ENTITY, LEASE_FIELDS, request.getLeaseFilter().toArray(), null));
        }
        Map<Long, TreeMap<Date, BigDecimal>> repaid = byBill(QueryServiceHelper.queryDataSet(key, "cfm_repaymentbill",
                "loans.e_loanbill loanbill,bizdate day,loans.e_repayamount amount",
                new QFilter("billstatus", "=", BillStatusEnum.AUDIT.getValue()).toArray(), null));
        Map<Long, TreeMap<Date, BigDecimal>> rates = byBill(QueryServiceHelper.queryDataSet(key, "cfm_loanbill",
                "id loanbill,rateadjust_entry.ra_effectdate day,rateadjust_entry.ra_yearrate amount", null, null));

        RowMeta billMeta = bills.getRowMeta();
        List<Field> fields = new ArrayList<>(Arrays.asList(billMeta.getFields()));
        DataType[] costTypes = {DataType.DateType, DataType.DateType, DataType.StringType, DataType.StringType,
                DataType.BigDecimalType, DataType.BigDecimalType};
        for (int i = 0; i < COST_FIELDS.length; i++) {
            fields.add(new Field(COST_FIELDS[i], costTypes[i]));
        }
        DataSetBuilder builder = Algo.create(key).createDataSetBuilder(new RowMeta(fields.toArray(new Field[0])));
        for (Row bill : bills) {
            Long id = bill.getLong("id");
            Date start = DateUtils.truncateDate(bill.getDate("startintdate"));
            Date stop = bill.getDate("cleardate") != null ? bill.getDate("cleardate") : bill.getDate("expiredate");
            for (Object[] period : request.getDateList()) {
                Date first = DateUtils.truncateDate((Date) period[0]);
                Date last = DateUtils.truncateDate((Date) period[1]);
                BigDecimal balances = BigDecimal.ZERO;
                BigDecimal interest = BigDecimal.ZERO;
                BigDecimal rate = null;
                boolean live = false;
                for (Date day = first; !day.after(last); day = DateUtils.getNextDay(day, 1)) {
                    if (day.before(start) || (stop != null && !day.before(DateUtils.truncateDate(stop)))) {
                        continue;
                    }
                    live = true;
                    BigDecimal balance = bill.getBigDecimal("drawamount").subtract(sumTo(repaid.get(id), day));
                    rate = latest(rates.get(id), day, bill.getBigDecimal("loanrate"));
                    balances = balances.add(balance);
                    interest = interest.add(balance.multiply(rate == null ? BigDecimal.ZERO : rate)
                            .divide(new BigDecimal(36000), MathContext.DECIMAL128));
                }
                if (live) {
                    int days = DateUtils.getDiffDays(first, last) + 1;
                    Object[] values = Arrays.copyOf(RowUtil.toArray(bill), fields.size());
                    Object[] cost = {first, last, period[2], period.length > 4 ? period[4] : null,
                            balances.divide(new BigDecimal(days), MathContext.DECIMAL128), interest};
                    System.arraycopy(cost, 0, values, billMeta.getFieldCount(), cost.length);
                    builder.append(values);
                }
            }
        }
        return AmountTransHelper.tranDataSetRate(builder.build(), request.getOrgViewId(), request.getBaseCurrency(), "currency",
                new HashSet<>(Arrays.asList("drawamount", "avgbalance", "interest")), request.getQueryDate());
    }

    /** Syndicated loan rows split into one row per lending bank, amounts shared by the bank's part of the draw. */
    public static DataSet splitBankcateData(QFilter slFilter, DataSet ds) {
        DataSet shares = QueryServiceHelper.queryDataSet("FinanceCostCommonHelper", "cfm_loanbill",
                "id slid,banksyndicate_entry.e_bank.bank_cate ebankcate,banksyndicate_entry.e_bank.bank_cate.name ebankcatename,"
                        + "banksyndicate_entry.e_shareamount eshare,drawamount etotal", slFilter.toArray(), null)
                .filter("eshare is not null and etotal != 0");
        List<Long> slIds = new ArrayList<>();
        for (Row row : shares.copy()) {
            slIds.add(row.getLong("slid"));
        }
        Map<String, Object> params = new HashMap<>();
        params.put("slids", slIds);
        DataSet[] parts = DataSetHelper.splitByFilter(ds, new String[]{"id in slids"}, params, true);
        String[] fields = ds.getRowMeta().getFieldNames();
        DataSet split = parts[0].join(shares).on("id", "slid")
                .select(fields, new String[]{"ebankcate", "ebankcatename", "eshare", "etotal"}).finish()
                .updateFields(new String[]{"bankcate", "bankcatename", "avgbalance", "interest"},
                        new String[]{"ebankcate", "ebankcatename", "avgbalance * eshare / etotal", "interest * eshare / etotal"});
        return parts[1].union(split.select(fields));
    }

    private static Map<Long, TreeMap<Date, BigDecimal>> byBill(DataSet ds) {
        Map<Long, TreeMap<Date, BigDecimal>> result = new HashMap<>();
        for (Row row : ds) {
            if (row.getLong("loanbill") != null && row.getDate("day") != null && row.getBigDecimal("amount") != null) {
                result.computeIfAbsent(row.getLong("loanbill"), k -> new TreeMap<>())
                        .merge(DateUtils.truncateDate(row.getDate("day")), row.getBigDecimal("amount"), BigDecimal::add);
            }
        }
        return result;
    }

    private static BigDecimal sumTo(TreeMap<Date, BigDecimal> amounts, Date day) {
        BigDecimal sum = BigDecimal.ZERO;
        if (amounts != null) {
            for (BigDecimal amount : amounts.headMap(day, true).values()) {
                sum = sum.add(amount);
            }
        }
        return sum;
    }

    private static BigDecimal latest(TreeMap<Date, BigDecimal> rates, Date day, BigDecimal otherwise) {
        Map.Entry<Date, BigDecimal> rate = rates == null ? null : rates.floorEntry(day);
        return rate == null ? otherwise : rate.getValue();
    }
}
