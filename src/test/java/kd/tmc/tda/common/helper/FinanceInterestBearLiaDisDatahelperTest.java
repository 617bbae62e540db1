/*
 * Checks how FinanceInterestBearLiaDisDatahelper spreads each bill's balance over its repayment
 * plan. It does this first through the data set for the seeded DebtData bills, then on RepayPlan
 * directly. maturities formats the plan fields of every org's bills in CNY. plan builds one plan
 * from a balance and date/amount pairs, and prints each built row's date, amount and residual
 * term.
 */
package kd.tmc.tda.common.helper;

import static kd.tmc.tda.common.TestData.date;
import static kd.tmc.tda.common.TestData.ids;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.tda.common.TestData;
import kd.tmc.tda.common.model.RepayPlan;
import kd.tmc.tda.common.model.RepayPlanRow;

/** The bills of {@link DebtData}; amounts in CNY (USD at 7.2 from June). */
class FinanceInterestBearLiaDisDatahelperTest {
    @BeforeAll
    static void seed() {
        DebtData.seed("company");
    }

    private static String maturities(String day, String... orgs) {
        return DebtData.rows(FinanceInterestBearLiaDisDatahelper.getInterstBearLiaDisDataSet("test", ids(orgs), date(day),
                (Long) TestData.cny.getPkValue(), (Long) TestData.view.getPkValue(), TestData.id("G"), null),
                "exrepaymentdate,exdrawamount,residueterm,repayamount,rowoffset,coloffset").toString();
    }

    @Test
    void debtBalanceIsSpreadOverTheRepaymentPlanEntries() {
        // L1's 800 splits as 0 on the past 2024-05-31 entry (residual -1d), then 200 and 600 on
        // the later entries. LS's 500 splits as 50 on the query date with a blank term, then 250
        // and 200. L2's two creditor rows each keep the 360 plan amount but split the balance 144
        // and 216.
        assertEquals("{BD=2027-02-01 900 2y7m2d 266.67 0 0 | 2027-02-01 900 2y7m2d 266.67 0 0, "
                + "E1=2025-04-01 300 9m2d 300 0 -300, E2=2024-12-10 360 5m10d 360 0 0, "
                + "L1=2024-05-31 0 -1d 0 0 0 | 2024-09-30 200 3m 200 0 0 | 2025-07-15 600 1y15d 600 0 0, "
                + "L2=2026-02-01 360 1y7m2d 144 0 -144 | 2026-02-01 360 1y7m2d 216 0 0, L3=2025-03-01 500 8m1d 500 -500 0, "
                + "LS=2024-06-30 50  50 0 0 | 2024-12-31 250 6m1d 250 0 0 | 2025-12-31 200 1y6m1d 200 0 0}",
                maturities("2024-06-30", "G", "A", "B", "A1", "A2", "B1"));
        assertEquals("{}", maturities("2023-12-31", "G", "A", "B", "A1", "A2", "B1"));
        // In USD at 7.2, the 360 entry is 50 and the shares are 20 and 30.
        assertEquals("50 20 | 50 30", DebtData.rows(FinanceInterestBearLiaDisDatahelper.getInterstBearLiaDisDataSet("test", ids("A2"), date("2024-06-30"),
                (Long) TestData.usd.getPkValue(), (Long) TestData.view.getPkValue(), TestData.id("G"), null), "exdrawamount,repayamount").get("L2"));
    }

    /**
     * Entries alternate date and amount, so an odd count would index past the end. Every row uses
     * 2024-06-30 as the query date.
     */
    private static List<String> plan(String balance, String... entries) {
        RepayPlan plan = new RepayPlan(1L, date("2024-06-30"), new BigDecimal(balance), false, date("2025-06-30"));
        for (int i = 0; i < entries.length; i += 2) {
            plan.add(new RepayPlanRow(new BigDecimal(entries[i + 1]), date(entries[i]), date("2024-06-30")));
        }
        List<String> rows = new ArrayList<>();
        for (RepayPlanRow row : plan.build().getRepayPlanRows()) {
            rows.add(DateUtils.formatString(row.getExrepaymentDate(), "yyyy-MM-dd") + " " + row.getExdrawAmount() + " " + row.getResidueterm());
        }
        return rows;
    }

    @Test
    void planIsFilledOnTheQueryDateCutToTheBalanceOrGivesANegativeBalanceToItsLastEntry() {
        // Entries of 40 + 30 leave 30 of the 100 unplanned, and that 30 lands on the query date
        // with a blank term.
        assertEquals("[2024-12-31 40 6m1d, 2024-09-30 30 3m, 2024-06-30 30 ]", plan("100", "2024-12-31", "40", "2024-09-30", "30").toString());
        // The two 2024-09-30 entries (50 and 70) come out as one row of 40, so the total stops at
        // 100. The past 2024-03-31 entry gets 0.
        assertEquals("[2024-12-31 60 6m1d, 2024-09-30 40 3m, 2024-03-31 0 -1d]",
                plan("100", "2024-12-31", "60", "2024-09-30", "50", "2024-09-30", "70", "2024-03-31", "20").toString());
        assertEquals("[2024-12-31 100 6m1d]", plan("100", "2024-12-31", "100").toString());
        // With a balance of -50, the first entry drops to 0 and the last one takes the whole -50.
        assertEquals("[2024-12-31 0 6m1d, 2024-09-30 -50 3m]", plan("-50", "2024-12-31", "30", "2024-09-30", "20").toString());
    }
}
