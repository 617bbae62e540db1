/*
 * Checks FinanceDataHelper's debt queries against the bills that DebtData.seed puts in place once
 * for the whole class. Each result goes through DebtData.rows, and the expected strings show its
 * shape: a map keyed by bill number, whose value joins the asked fields with spaces and splits
 * several rows of one bill with " | ". debt asks for one date and org list in CNY on the test
 * view, with G passed last. allViewData asks the all-view query for A1, A2 and B1. All tests share
 * the seeded store, and the last one switches the finance parameters and sets them back in a
 * finally block.
 */
package kd.tmc.tda.common.helper;

import static kd.tmc.tda.common.TestData.date;
import static kd.tmc.tda.common.TestData.ids;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.extplugin.PluginProxy;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.sdk.tmc.tda.extpoint.finance.IFinanceDataFilter;
import kd.tmc.tda.common.TestData;

/** The bills of {@link DebtData}; amounts in CNY (USD at 7.2 from June). */
class FinanceDataHelperTest {
    /**
     * Fourteen fields, in the order the first test's expected values list them; an empty
     * creditortype shows as two spaces in a row.
     */
    private static final String FIELDS = "org,financetype,creditortype,drawamount,repayedamount,repayamount,loanrate,expiredate,term,residueterm,creditorinnerorg,isoutgroup,rowoffset,coloffset";

    @BeforeAll
    static void seed() {
        // Seeds with the same finance-parameter setting that the last test restores.
        DebtData.seed("company");
    }

    private static Map<String, String> debt(String day, String... orgs) {
        return DebtData.rows(FinanceDataHelper.getFinanceDataSet("test", ids(orgs), date(day), (Long) TestData.cny.getPkValue(),
                (Long) TestData.view.getPkValue(), TestData.id("G")), FIELDS);
    }

    private static Map<String, String> allViewData(String day, String fields) {
        return DebtData.rows(FinanceDataHelper.getAllViewData("test", date(day), (Long) TestData.cny.getPkValue(),
                (Long) TestData.view.getPkValue(), ids("A1", "A2", "B1")), fields);
    }

    @Test
    void interestBearingDebtAtADateInBaseCurrencyWithGroupOffsets() {
        Map<String, String> rows = debt("2024-06-30", "G", "A", "B", "A1", "A2", "B1");
        // L1 drew 1000 and repaid 200, leaving 800. E1 and L3 have an in-group creditor (B1 and
        // B), so isoutgroup is 0 and the balance comes back negated as a column offset (-300) or a
        // row offset (-500). The other bills carry 0 0. L2 comes back as two rows, 432 and 288,
        // each with its own repayment.
        assertEquals("{BD=B1 1  300 33.33 266.67 3.2 2027-02-01 3y 2y7m2d 0 1 0 0 | B1 1  400 33.33 266.67 3.2 2027-02-01 3y 2y7m2d 0 1 0 0, "
                + "E1=A1 2 innerunit 300 0 300 2 2025-04-01 1y 9m2d B1 0 0 -300, "
                + "E2=B1 2 other 360 0 360 6 2024-12-10 6m 5m10d 0 1 0 0, "
                + "L1=A1 0 bank 1000 200 800 3.5 2025-07-15 1y6m 1y15d 0 1 0 0, "
                + "L2=A2 0 bank 432 216 216 5 2026-02-01 2y 1y7m2d 0 1 0 0 | A2 0 fincom 288 144 144 5 2026-02-01 2y 1y7m2d B 0 0 -144, "
                + "L3=B1 3 fincom 500 0 500 3 2025-03-01 1y 8m1d B 0 -500 0, "
                + "LS=A2 3 bank 600 100 500 4.5 2026-12-31 2y11m30d 2y6m1d 0 1 0 0}", rows.toString());

        assertEquals("[E1, L1]", debt("2024-06-30", "A1").keySet().toString());
        // At 7.2 CNY per USD the L2 rows become 288/7.2 = 40 with 144/7.2 = 20 left, and 432/7.2 =
        // 60 with 216/7.2 = 30 left.
        assertEquals("40 20 | 60 30", DebtData.rows(FinanceDataHelper.getFinanceDataSet("test", ids("A2"), date("2024-06-30"), (Long) TestData.usd.getPkValue(),
                (Long) TestData.view.getPkValue(), TestData.id("G")), "drawamount,repayamount").get("L2"));
        // No bill has started by the end of 2023, so the map is empty.
        assertEquals("{}", debt("2023-12-31", "G", "A", "B", "A1", "A2", "B1").toString());
        // Once the filter plug-in adds its condition, B1's E2 and L3 drop out and only the bond BD
        // is left.
        PluginProxy.register("kd.sdk.tmc.tda.extpoint.finance.IFinanceDataFilter", (IFinanceDataFilter) () -> "loantype = 'bond'");
        assertEquals("[BD]", debt("2024-06-30", "B1").keySet().toString());
    }

    @Test
    void bankLoanTakesTheRateRepaymentsAndExtensionInForceAtTheDate() {
        String fields = "repayedamount,loanrate,expiredate,residueterm";
        // The same bill at two dates. In May it has rate 3.5, 200 repaid and expiry 2025-01-15,
        // eight months away. By the end of August it has rate 3, 300 repaid and expiry moved to
        // 2025-12-31, 1y4m away; at 2024-06-30 the expiry was 2025-07-15.
        assertEquals("200 3.5 2025-01-15 8m", allViewData("2024-05-15", fields).get("L1"));
        assertEquals("300 3 2025-12-31 1y4m", allViewData("2024-08-31", fields).get("L1"));
    }

    @Test
    void perpetualBondHasNoExpiryNorTerm() {
        DynamicObject perpetual = TestData.save("cfm_finproduct", "name", "Perpetual", "equitytool", false, "perpetualbond", true);
        DynamicObject bond = DebtData.bill("cfm_loanbill", "billno", "PB", "org", TestData.ORGS.get("A1"), "loantype", "bond", "currency", TestData.cny,
                "drawamount", new BigDecimal("700"), "startintdate", date("2024-10-01"), "expiredate", date("2029-10-01"), "billstatus", "C", "finproduct", perpetual);
        DebtData.entry(bond, "rateadjust_entry", "ra_effectdate", date("2024-10-01"), "ra_yearrate", new BigDecimal("5"));
        SaveServiceHelper.save(new DynamicObject[]{bond});
        // The bill has an expiry date, but a product marked perpetualbond gives a null expiry and
        // a blank term and residual term, while the 700 balance stays.
        assertEquals("700 null  ", allViewData("2024-10-31", "repayamount,expiredate,term,residueterm").get("PB"));
    }

    @Test
    void companyLoansAndZeroRateLoansCountOnlyWhenTheFinanceParametersSaySo() {
        // Z is a 90 CNY bank loan of A2 that starts 2024-09-01; the default parameters leave it
        // out.
        DebtData.loan("Z", "A2", "loan", "bank", DebtData.bankTwo, TestData.cny, "90", "2024-09-01", "2025-09-01");
        String fields = "financetype,repayamount,loanrate";
        assertEquals("[BD, E1, E2, L1, L2, L3, LS]", allViewData("2024-09-30", fields).keySet().toString());
        // Under the zerorate setting Z shows up with type 0, balance 90 and rate 0, while E1 and
        // E2 drop out.
        DebtData.financeParams("zerorate");
        try {
            Map<String, String> rows = allViewData("2024-09-30", fields);
            assertEquals("[BD, L1, L2, L3, LS, Z]", rows.keySet().toString());
            assertEquals("0 90 0", rows.get("Z"));
        } finally {
            DebtData.financeParams("company");
        }
    }
}
