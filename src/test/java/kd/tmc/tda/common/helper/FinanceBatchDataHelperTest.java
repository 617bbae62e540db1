/*
 * Seeds the shared DebtData bills plus six more loans, then checks the month-by-month debt rows of
 * FinanceBatchDataHelper in CNY. slots groups a DataSet by a "yyyyMM param" key, listing each
 * bill's name and repayamount in id order. allViewData runs getAllViewData over every org in ORGS.
 * The zero-rate test switches the finance parameters and puts them back in finally, because every
 * test reads the same seeded data and parameters.
 */
package kd.tmc.tda.common.helper;

import static kd.tmc.tda.common.TestData.date;
import static kd.tmc.tda.common.TestData.ids;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Map;
import java.util.TreeMap;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.tda.common.TestData;

/**
 * The bills of {@link DebtData} and: L4 A1 bank loan USD 200 from 2024-02-10, cleared 2024-05-20;
 * Y A2 CNY 50 from 2024-12-31; C1 B1 CNY 40 from 2025-01-10, cleared 2025-03-31; M1 and M2 A1 CNY 10
 * and 20 from 2025-03-31 and 2025-04-01; Z A2 CNY 80 from 2025-02-15 without a rate.
 */
class FinanceBatchDataHelperTest {
    /**
     * Split into org ids for every query, so each query covers all six orgs.
     */
    private static final String ORGS = "G,A,B,A1,A2,B1";

    @BeforeAll
    static void seed() {
        DebtData.seed("company");
        // L4 is cleared on 2024-05-20: it is in 202403 ALL but no longer in 202405 ALL.
        cleared(DebtData.loan("L4", "A1", "loan", "bank", DebtData.bankOne, TestData.usd, "200", "2024-02-10", "2025-02-10", "2024-02-10", "4.2"), "2024-05-20");
        DebtData.loan("Y", "A2", "loan", "bank", DebtData.bankOne, TestData.cny, "50", "2024-12-31", "2025-12-31", "2024-12-31", "3");
        cleared(DebtData.loan("C1", "B1", "loan", "bank", DebtData.bankTwo, TestData.cny, "40", "2025-01-10", "2026-01-10", "2025-01-10", "3"), "2025-03-31");
        DebtData.loan("M1", "A1", "loan", "bank", DebtData.bankOne, TestData.cny, "10", "2025-03-31", "2025-09-30", "2025-03-31", "3");
        DebtData.loan("M2", "A1", "loan", "bank", DebtData.bankOne, TestData.cny, "20", "2025-04-01", "2025-10-01", "2025-04-01", "3");
        // Saved without a rate, so it appears only once zerorate is added to the finance
        // parameters.
        DebtData.loan("Z", "A2", "loan", "bank", DebtData.bankTwo, TestData.cny, "80", "2025-02-15", "2026-02-15");
    }

    /**
     * Sets cleardate on a bill that is already saved and saves it again.
     */
    private static void cleared(DynamicObject bill, String day) {
        bill.set("cleardate", date(day));
        SaveServiceHelper.save(new DynamicObject[]{bill});
    }

    /** Per month and row kind ("202402 ALL"), the bills with their balance in CNY. */
    private static Map<String, String> slots(DataSet ds) {
        Map<Object, String> names = DebtData.names();
        Map<String, String> slots = new TreeMap<>();
        // Ordering by datestr then id keeps each joined list stable, e.g. "202403 ALL" → "L1 800,
        // L2 700, BD 1000, L4 1400".
        for (Row row : ds.orderBy(new String[]{"datestr", "id"})) {
            slots.merge(row.getString("datestr") + " " + row.getString("param"), names.get(row.getLong("id")) + " "
                    + row.getBigDecimal("repayamount").stripTrailingZeros().toPlainString(), (a, b) -> a + ", " + b);
        }
        return slots;
    }

    private static Map<String, String> allViewData(String day) {
        return slots(FinanceBatchDataHelper.getAllViewData("test", date(day), (Long) TestData.cny.getPkValue(), (Long) TestData.view.getPkValue(), ids(ORGS.split(","))));
    }

    @Test
    void debtStockAndNewDebtAtTwelveMonthEndsWithoutInternalBorrowing() {
        DataSet ds = FinanceBatchDataHelper.getFinanceDataSet("test", ids(ORGS.split(",")), date("2024-12-31"), (Long) TestData.cny.getPkValue(), (Long) TestData.view.getPkValue());
        // slots reads a copy, which leaves ds for the filter further down.
        Map<String, String> slots = slots(ds.copy());
        assertEquals("[202401 ALL, 202401 CurrentMonth, 202401 CurrentYear, 202402 ALL, 202402 CurrentMonth, 202402 CurrentYear, 202403 ALL]",
                slots.keySet().stream().limit(7).collect(java.util.stream.Collectors.toList()).toString());
        // Keys sort as text, so within a month ALL comes before CurrentMonth and CurrentYear.
        // There are 28 keys over the twelve months.
        assertEquals(12 + 12 + 4, slots.size());
        assertEquals("L1 1000", slots.get("202401 CurrentMonth"));
        // With the USD query filtered to USD rows, repayamount stays in USD: L4 shows 200 here but
        // 1400 in the CNY rows.
        assertEquals("L2 100, L4 200", slots(FinanceBatchDataHelper.getFinanceDataSet("test", ids(ORGS.split(",")), date("2024-12-31"),
                (Long) TestData.usd.getPkValue(), (Long) TestData.view.getPkValue()).filter("currency = " + TestData.usd.getPkValue())).get("202402 CurrentMonth"));
        assertEquals("L1 800, L2 700, BD 1000, L4 1400", slots.get("202403 ALL"));
        assertEquals(slots.get("202403 ALL"), slots.get("202403 CurrentYear"));
        assertEquals("L1 800, L2 350, BD 900", slots.get("202405 ALL"));
        assertEquals("E2 360", slots.get("202406 CurrentMonth"));
        // Y of 2024-12-31 is new debt in the last month of the window.
        assertEquals("L1 700, L2 360, E2 360, BD 900, Y 50", slots.get("202412 ALL"));
        assertEquals("Y 50", slots.get("202412 CurrentMonth"));
        // These are the financetype 0 rows of 202408 ALL, with the named columns in the given
        // order. The text values are the helper's own labels.
        assertEquals("{L1=0 人民币 2 6个月-1年 银行借款 3 300 存量数据, L2=1 美元 3 1-3年 银行借款 5 360 存量数据}",
                DebtData.rows(ds.filter("datestr = '202408' and param = 'ALL' and financetype = 0"),
                        "currencysort,currencytypename,term,termname,financetypename,loanrate,repayedamount,paramname").toString());

        assertEquals("fa_lease_contract", FinanceBatchDataHelper.getLeaseFormId());
        // A report day before any seeded bill yields no slots.
        assertEquals("{}", slots(FinanceBatchDataHelper.getFinanceDataSet("test", ids(ORGS.split(",")), date("2023-06-30"),
                (Long) TestData.cny.getPkValue(), (Long) TestData.view.getPkValue())).toString());
    }

    @Test
    void monthAndYearBoundariesClearedBillsAndTheZeroRateRule() {
        Map<String, String> slots = allViewData("2025-06-30");
        // C1, cleared 2025-03-31, still counts in the January and February rows.
        assertEquals("C1 40", slots.get("202501 CurrentYear"));
        // M1 starts on 2025-03-31, the month's last day, so it is March new debt; M2 of 2025-04-01
        // is not.
        assertEquals("M1 10", slots.get("202503 CurrentMonth"));
        assertEquals("M1 10", slots.get("202503 CurrentYear"));
        assertEquals("C1 40", slots.get("202502 CurrentYear"));
        // Z has no rate, so 202502 CurrentYear lists it only under zerorate. finally restores the
        // default so other tests are unaffected.
        DebtData.financeParams("company,zerorate");
        try {
            assertEquals("C1 40, Z 80", allViewData("2025-06-30").get("202502 CurrentYear"));
        } finally {
            DebtData.financeParams("company");
        }
    }
}
