// Stand-in for the treasury base library's currency conversion (not the real product). A view's base currency is that of its
// root org; rates are read from the store's entity bd_exrate (fromcurrency, tocurrency, rate,
// effectdate): the latest rate effective on the date, or the inverse of the reverse pair.
package kd.tmc.fbp.common.helper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.Algo;
import kd.bos.algo.DataSet;
import kd.bos.algo.DataSetBuilder;
import kd.bos.algo.DataType;
import kd.bos.algo.Row;
import kd.bos.algo.RowMetaFactory;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fbp.common.util.DateUtils;

public class AmountTransHelper {
    public static Long getBaseCurrency(Long orgViewId) {
        String root = TmcOrgDataHelper.getOrgRootId(orgViewId);
        DynamicObject currency = root == null ? null : TmcBusinessBaseHelper.getBaseCurrency(Long.valueOf(root));
        return currency == null ? null : (Long) currency.getPkValue();
    }

    /** The rate that turns an amount in one currency into another on the date, as {multiplier, divisor}. */
    private static BigDecimal[] getRate(Long from, Long to, Date date) {
        BigDecimal rate = from.equals(to) ? BigDecimal.ONE : latestRate(from, to, date);
        if (rate != null) {
            return new BigDecimal[]{rate, BigDecimal.ONE};
        }
        BigDecimal inverse = latestRate(to, from, date);
        if (inverse == null || inverse.signum() == 0) {
            throw new KDBizException("No exchange rate from currency " + from + " to " + to + " on " + DateUtils.formatString(date, "yyyy-MM-dd") + ".");
        }
        return new BigDecimal[]{BigDecimal.ONE, inverse};
    }

    private static BigDecimal latestRate(Long from, Long to, Date date) {
        QFilter filter = new QFilter("fromcurrency", "=", from).and("tocurrency", "=", to)
                .and("effectdate", "<=", DateUtils.getDataFormat(date, true));
        BigDecimal rate = null;
        for (Row row : QueryServiceHelper.queryDataSet("AmountTransHelper", "bd_exrate", "rate, effectdate", filter.toArray(), "effectdate")) {
            rate = row.getBigDecimal("rate");
        }
        return rate;
    }

    /**
     * Each row's amount columns converted from the row's currency to baseCurrency on the date; other columns kept, and the
     * rate applied left in a "rate" column (one already there is replaced).
     */
    public static DataSet tranDataSetRate(DataSet ds, Long orgViewId, Long baseCurrency, String currencyField,
                                          Set<String> amountFields, Date date) {
        DataSetBuilder rates = Algo.create("AmountTransHelper").createDataSetBuilder(RowMetaFactory.createRowMeta(
                new String[]{"ratecurrency", "transrate", "transdiv"},
                new DataType[]{DataType.LongType, DataType.BigDecimalType, DataType.BigDecimalType}));
        List<Long> seen = new ArrayList<>();
        for (Row row : ds.copy()) {
            Long currency = row.getLong(currencyField);
            if (currency != null && !seen.contains(currency)) {
                seen.add(currency);
                BigDecimal[] rate = getRate(currency, baseCurrency, date);
                rates.append(new Object[]{currency, rate[0], rate[1]});
            }
        }
        String[] fields = ds.getRowMeta().getFieldNames();
        DataSet joined = ds.leftJoin(rates.build()).on(currencyField, "ratecurrency").select(fields, new String[]{"transrate", "transdiv"}).finish();
        List<String> names = new ArrayList<>();
        List<String> exprs = new ArrayList<>();
        for (String field : amountFields) {
            if (ds.getRowMeta().getFieldIndex(field, false) >= 0) {
                names.add(field);
                exprs.add("case when transrate is null then " + field + " else " + field + " * transrate / transdiv end");
            }
        }
        boolean hasRate = ds.getRowMeta().getFieldIndex("rate", false) >= 0;
        if (hasRate) {
            names.add("rate");
            exprs.add("transrate / transdiv");
        }
        joined = joined.updateFields(names.toArray(new String[0]), exprs.toArray(new String[0]));
        return (hasRate ? joined : joined.addField("transrate / transdiv", "rate")).removeFields("transrate", "transdiv");
    }

    public static DataSet tranDataSetRate(DataSet ds, DataSet currencyDs, Long orgViewId, Long baseCurrency,
                                          String currencyField, Set<String> amountFields, Date date) {
        return tranDataSetRate(ds, orgViewId, baseCurrency, currencyField, amountFields, date);
    }

    /**
     * The amount columns, held in the map's "basecurrency", converted to its "currency" (a
     * bd_currency object or id) on its query date and divided by its "amountunit".
     */
    public static DataSet dealRowOtherValue(DataSet ds, Map<String, Object> paramMap, Set<String> amountFields) {
        Object target = paramMap.get("currency");
        Long to = target instanceof DynamicObject ? (Long) ((DynamicObject) target).getPkValue() : (Long) target;
        Long from = (Long) paramMap.get("basecurrency");
        BigDecimal[] rate = to == null || from == null ? new BigDecimal[]{BigDecimal.ONE, BigDecimal.ONE} : getRate(from, to, getQueryDate(paramMap));
        Object unit = paramMap.get("amountunit");
        BigDecimal divisor = unit == null || unit.toString().isEmpty() ? rate[1] : rate[1].multiply(new BigDecimal(unit.toString()));
        List<String> names = new ArrayList<>();
        List<String> exprs = new ArrayList<>();
        for (String field : amountFields) {
            names.add(field);
            exprs.add(field + " * " + rate[0].toPlainString() + " / " + divisor.toPlainString());
        }
        return ds.updateFields(names.toArray(new String[0]), exprs.toArray(new String[0]));
    }

    /** The map's "querydate" (a Date or yyyy-MM-dd text), or today. */
    public static Date getQueryDate(Map<String, Object> paramMap) {
        Object date = paramMap.get("querydate");
        if (date instanceof String && !((String) date).isEmpty()) {
            return DateUtils.stringToDate(((String) date).substring(0, 10), "yyyy-MM-dd");
        }
        return date instanceof Date ? (Date) date : DateUtils.getCurrentDate();
    }
}
