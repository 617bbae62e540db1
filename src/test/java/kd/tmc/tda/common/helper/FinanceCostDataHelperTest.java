/*
 * Seeds loans, a repayment, a syndicated loan and a lease, then checks FinanceCostDataHelper's
 * per-month average balance and interest, its merge offsets and the effect of the finance
 * parameter. Every figure follows a 360-day year: a month's interest is average balance × rate ×
 * days / 360. loan, entry and entries build the bills; rows renders chosen fields as sorted text;
 * cost picks the overload with or without the bank-category split. The second test turns the cache
 * flag off and changes the finance parameter, restoring both in finally.
 */
package kd.tmc.tda.common.helper;

import static kd.tmc.tda.common.TestData.date;
import static kd.tmc.tda.common.TestData.id;
import static kd.tmc.tda.common.TestData.ids;
import static kd.tmc.tda.common.TestData.save;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.fbp.common.helper.TmcOrgDataHelper;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.tda.common.TestData;

/**
 * Loans at 3.6 % a year unless said: L1 of A1, 1200 CNY from a bank from 2024-01-01, 200 repaid on
 * 2024-02-15; L2 of A2, 300 CNY from the finance company run by B from 2024-02-01; L3 of B1, a
 * syndicated loan of 100 USD at 7.2 % from 2024-03-01, 60 from bank 1 and 40 from bank 2; L4 of A1,
 * an entrust loan of 100 CNY from B1; L5 of A2, 50 CNY from the settlement centre run by G; LS1 of
 * B1, a lease of 360 CNY at 10 % for 2024.
 */
class FinanceCostDataHelperTest {
    /**
     * Report day shared by every query.
     */
    private static final Date QUERY = date("2024-03-31");
    /**
     * The last three monthly periods, which the rows show ending 0131, 0229 and 0331.
     */
    private static final List<Object[]> MONTHS = FinanceCostDateHelper.getInvestQueryDateList(QUERY, "month").subList(9, 12);

    @BeforeAll
    static void seed() {
        TestData.seed();
        DynamicObject bank1 = save("bd_finorginfo", "name", "Bank 1", "bank_cate", save("bd_bankcgsetting", "name", "Cate1"));
        DynamicObject bank2 = save("bd_finorginfo", "name", "Bank 2", "bank_cate", save("bd_bankcgsetting", "name", "Cate2"));
        DynamicObject l1 = loan("L1", "A1", "loan", "bank", bank1, TestData.cny, "1200", "2024-01-01", "3.6");
        loan("L2", "A2", "loan", "finorg", save("bd_finorginfo", "name", "Finance company", "org", TestData.ORGS.get("B")), TestData.cny, "300", "2024-02-01", "3.6");
        loan("L3", "B1", "sl", "bank", bank1, TestData.usd, "100", "2024-03-01", "7.2", "banksyndicate_entry",
                entries(entry("e_bank", bank1, "e_shareamount", new BigDecimal("60")), entry("e_bank", bank2, "e_shareamount", new BigDecimal("40"))));
        loan("L4", "A1", "entrust", "innerunit", TestData.ORGS.get("B1"), TestData.cny, "100", "2024-03-01", "3.6");
        loan("L5", "A2", "loan", "settlecenter", save("bd_finorginfo", "name", "Settlement centre", "org", TestData.ORGS.get("G")), TestData.cny, "50", "2024-03-01", "3.6");
        // Repaying 200 of L1 on 2024-02-15 gives February a weighted average: (1200 × 14 + 1000 ×
        // 15) / 29 = 1096.5517.
        save("cfm_repaymentbill", "billstatus", "C", "bizdate", date("2024-02-15"), "loans", entries(entry("e_loanbill", l1, "e_repayamount", new BigDecimal("200"))));
        save("fa_lease_contract", "billno", "LS1", "org", TestData.ORGS.get("B1"), "currency", TestData.cny, "amount", new BigDecimal("360"),
                "startdate", date("2024-01-01"), "enddate", date("2024-12-31"), "startinterestrate", new BigDecimal("10"), "billstatus", "C");
    }

    /**
     * Saves an audited loan bill expiring 2025-01-01 from the common fields. more appends further
     * name/value pairs, such as the syndicate entry, so it must hold pairs too.
     */
    private static DynamicObject loan(String number, String org, String type, String creditorType, DynamicObject creditor, DynamicObject currency,
                                      String amount, String start, String rate, Object... more) {
        List<Object> values = new ArrayList<>(Arrays.asList("billno", number, "org", TestData.ORGS.get(org), "loantype", type, "creditortype", creditorType,
                "creditor", creditor, "currency", currency, "drawamount", new BigDecimal(amount), "startintdate", date(start),
                "expiredate", date("2025-01-01"), "loanrate", new BigDecimal(rate), "billstatus", "C"));
        values.addAll(Arrays.asList(more));
        return save("cfm_loanbill", values.toArray());
    }

    /**
     * A detached row, saved only as part of the bill that holds it.
     */
    private static DynamicObject entry(Object... values) {
        DynamicObject entry = new DynamicObject();
        for (int i = 0; i < values.length; i += 2) {
            entry.set((String) values[i], values[i + 1]);
        }
        return entry;
    }

    private static DynamicObjectCollection entries(DynamicObject... rows) {
        DynamicObjectCollection collection = new DynamicObjectCollection();
        collection.addAll(Arrays.asList(rows));
        return collection;
    }

    /** The named fields of each row, dates as MMdd and amounts to 4 places, rows sorted. */
    private static String rows(DataSet ds, String... fields) {
        // Dates become MMdd, and decimals are rounded half up to 4 places then stripped, so 31800
        // / 29 prints as 1096.5517. Other values go through String.valueOf, so null prints as
        // "null". Sorting makes the result independent of row order.
        List<String> rows = new ArrayList<>();
        for (Row row : ds) {
            List<String> values = new ArrayList<>();
            for (String field : fields) {
                Object value = row.get(field);
                values.add(value instanceof Date ? DateUtils.formatString((Date) value, "MMdd") : value instanceof BigDecimal
                        ? ((BigDecimal) value).setScale(4, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString() : String.valueOf(value));
            }
            rows.add(String.join(" ", values));
        }
        Collections.sort(rows);
        return rows.toString();
    }

    /**
     * The overload with the extra true splits syndicated rows by bank category; the seven-argument
     * one does not.
     */
    private static DataSet cost(List<Long> orgs, boolean splitBankCate) {
        Long viewId = (Long) TestData.view.getPkValue();
        Long cny = (Long) TestData.cny.getPkValue();
        return splitBankCate ? FinanceCostDataHelper.getFinanceDataSet("test", orgs, QUERY, cny, viewId, id("G"), MONTHS, true)
                : FinanceCostDataHelper.getFinanceDataSet("test", orgs, QUERY, cny, viewId, id("G"), MONTHS);
    }

    @Test
    void costPerPeriodFromTheViewWideCacheAndItsMergeOffsets() {
        Long viewId = (Long) TestData.view.getPkValue();
        DataSet all = cost(TmcOrgDataHelper.getAllOrgIdsByViewId(viewId), false);
        // L1 in January: 1200 × 0.036 × 31 / 360 = 3.72. L3's 100 USD shows as 700 CNY at 7.2 %:
        // 700 × 0.072 × 31 / 360 = 4.34. LS1 in February: 360 × 0.10 × 29 / 360 = 2.9. L4 and L5
        // are absent under the default finance parameter.
        assertEquals("[L1 0131 1200 3.72, L1 0229 1096.5517 3.18, L1 0331 1000 3.1, L2 0229 300 0.87, L2 0331 300 0.93, L3 0331 700 4.34, "
                + "LS1 0131 360 3.1, LS1 0229 360 2.9, LS1 0331 360 3.1]", rows(all.copy(), "billno", "enddate", "avgbalance", "interest"));
        // A2 alone yields only L2.
        assertEquals("[L2 0229 300, L2 0331 300]", rows(cost(ids("A2"), false), "billno", "enddate", "avgbalance"));
        // An empty org list yields no rows.
        assertEquals("[]", rows(cost(new ArrayList<>(), false), "billno"));
        // In USD, L3 keeps its own 100.
        assertEquals("[L3 0331 100]", rows(FinanceCostDataHelper.getFinanceDataSet("test", ids("B1"), QUERY, (Long) TestData.usd.getPkValue(), viewId, id("G"), MONTHS)
                .filter("billno = 'L3'"), "billno", "enddate", "avgbalance"));

        DataSet merged = FinanceCostDataHelper.getFinanceMergeDataSet(all, TmcOrgDataHelper.getOrgDateSet(viewId), id("G"));
        // Only L2's rows carry an offset: coloffset is −300, minus their balance, with rowoffset
        // 0.
        assertEquals("[L2 0229 0 -300, L2 0331 0 -300]", rows(merged.copy().filter("company = org and (rowoffset != 0 or coloffset != 0)"),
                "billno", "enddate", "rowoffset", "coloffset"));
        // The merge keeps all nine rows.
        assertEquals(9, rows(merged, "billno").split(",").length);
    }

    @Test
    void companyAndSettlementLoansFollowTheFinanceParameterAndSyndicatedLoansSplitByBank() {
        SysParamHelper.getQueryCacheFlag();
        DynamicObject sysParam = BusinessDataServiceHelper.loadSingle("tda_sysparam", "id", null);
        // isquerydatacache is off for this block and set back to true in finally, so the parameter
        // change below shows in the next query.
        sysParam.set("isquerydatacache", false);
        SaveServiceHelper.save(new DynamicObject[]{sysParam});
        // With both entries null, L4 and L5 are left out.
        DynamicObject financeParam = save("tda_param_basic", "name", "tda_finance_param", "params_tag", "{\"data\":[null,null]}");
        try {
            assertEquals("[]", rows(cost(ids("A1", "A2"), false).filter("billno = 'L4' or billno = 'L5'"), "billno"));
            financeParam.set("params_tag", "{\"data\":[\"company,settlefin\",null]}");
            SaveServiceHelper.save(new DynamicObject[]{financeParam});
            // Under "company,settlefin" they count: L4 is 100 × 0.036 × 31 / 360 = 0.31, and L5 is
            // half that.
            assertEquals("[L4 100 0.31, L5 50 0.155]", rows(cost(ids("A1", "A2"), false).filter("billno = 'L4' or billno = 'L5'"),
                    "billno", "avgbalance", "interest"));

            DataSet split = cost(ids("B1"), true);
            // L3's 700 splits by syndicate share, 60 and 40 of 100, giving 420 and 280 with
            // interest 2.604 and 1.736.
            assertEquals("[L3 Cate1 420 2.604, L3 Cate2 280 1.736]", rows(split.copy().filter("billno = 'L3'"), "billno", "bankcatename", "avgbalance", "interest"));
            // The lease rows stay one per month.
            assertEquals("[LS1, LS1, LS1]", rows(split.filter("billno != 'L3'"), "billno"));
        } finally {
            sysParam.set("isquerydatacache", true);
            financeParam.set("params_tag", "{\"data\":[null,null]}");
            SaveServiceHelper.save(new DynamicObject[]{sysParam, financeParam});
        }
    }
}
