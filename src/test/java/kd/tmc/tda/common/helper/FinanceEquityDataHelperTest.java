/*
 * Checks FinanceEquityDataHelper, which returns the balances of bills under an equity-instrument
 * product at several dates, each row tagged by datestring. The seed adds three such bills to the
 * DebtData ones. equity(day, ...) walks the data set in id order and merges the rows of each
 * datestring into one comma-joined entry of a TreeMap, so dates print in ascending order and
 * amounts lose their trailing zeros.
 */
package kd.tmc.tda.common.helper;

import static kd.tmc.tda.common.TestData.date;
import static kd.tmc.tda.common.TestData.ids;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.util.Map;
import java.util.TreeMap;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.tda.common.TestData;

/**
 * The bills of {@link DebtData} (none an equity instrument), USD at 6.9 from 2023, and three bills
 * of an equity-instrument product: Q1 A1 CNY 500 from 2023-03-01 at 6.0 (5.5 from 2024-01-01),
 * repaid 100 on 2023-09-01; Q2 B1 USD 100 from 2023-10-01 at 7.0, cleared 2024-03-15; Q3 A2 CNY 300
 * from 2024-05-10 at 4.0.
 */
class FinanceEquityDataHelperTest {
    @BeforeAll
    static void seed() {
        DebtData.seed("company");
        // Gives USD bills a rate of 6.9 from 2023, so Q2's 100 USD shows as 690 at the end of
        // 2023.
        TestData.save("bd_exrate", "fromcurrency", TestData.usd, "tocurrency", TestData.cny, "rate", new BigDecimal("6.9"), "effectdate", date("2023-01-01"));
        DynamicObject equity = TestData.save("cfm_finproduct", "name", "Perpetual loan", "equitytool", true, "perpetualbond", false);
        DynamicObject q1 = equity(DebtData.loan("Q1", "A1", "loan", "bank", DebtData.bankOne, TestData.cny, "500", "2023-03-01", "2028-03-01", "2023-03-01", "6.0", "2024-01-01", "5.5"), equity);
        DebtData.repay(q1, "2023-09-01", "100", "C");
        DynamicObject q2 = DebtData.loan("Q2", "B1", "bond", "", null, TestData.usd, "100", "2023-10-01", "2026-10-01", "2023-10-01", "7.0");
        // The clear date is set before equity() saves, so one save stores both it and the product.
        q2.set("cleardate", date("2024-03-15"));
        equity(q2, equity);
        equity(DebtData.loan("Q3", "A2", "loan", "bank", DebtData.bankTwo, TestData.cny, "300", "2024-05-10", "2025-05-10", "2024-05-10", "4.0"), equity);
    }

    /**
     * Links a bill to the given product and saves it again, so the stored bill carries the link.
     */
    private static DynamicObject equity(DynamicObject bill, DynamicObject product) {
        bill.set("finproduct", product);
        SaveServiceHelper.save(new DynamicObject[]{bill});
        return bill;
    }

    /** Per date label, the bills with rate, repaid amount and balance in CNY. */
    private static String equity(String day) {
        return equity(day, TestData.cny, "G", "A", "B", "A1", "A2", "B1");
    }

    private static String equity(String day, DynamicObject currency, String... orgs) {
        Map<Object, String> names = DebtData.names();
        Map<String, String> dates = new TreeMap<>();
        for (Row row : FinanceEquityDataHelper.getFinanceDataSet("test", ids(orgs), date(day),
                (Long) currency.getPkValue(), (Long) TestData.view.getPkValue()).orderBy(new String[]{"id"})) {
            // Rows with the same datestring are appended to the earlier text with ", ".
            dates.merge(row.getString("datestring"), names.get(row.getLong("id")) + " " + row.getBigDecimal("loanrate").stripTrailingZeros().toPlainString()
                    + " " + row.getBigDecimal("repayedamount").stripTrailingZeros().toPlainString()
                    + " " + row.getBigDecimal("repayamount").stripTrailingZeros().toPlainString(), (a, b) -> a + ", " + b);
        }
        return dates.toString();
    }

    @Test
    void equityFinancingAtTheDateLastMonthEndLastYearEndAndAYearEarlier() {
        // At 2024-06-30 the dates are a year earlier, the last year end, the last month end and
        // the day itself. Q1 falls from 500 to 400 after the 100 repaid in 2023-09, and its rate
        // falls from 6 to 5.5 in 2024. Q2 is gone after its 2024-03-15 clear date. Q3 starts on
        // 2024-05-10.
        assertEquals("{20230630=Q1 6 0 500, 20231231=Q1 6 100 400, Q2 7 0 690, 20240531=Q1 5.5 100 400, Q3 4 0 300, 20240630=Q1 5.5 100 400, Q3 4 0 300}",
                equity("2024-06-30"));
        // At 2024-01-31 the last month end and the last year end are both 20231231, and a year
        // earlier no equity bill had started, so only two dates remain.
        assertEquals("{20231231=Q1 6 100 400, Q2 7 0 690, 20240131=Q1 5.5 100 400, Q2 7 0 700}", equity("2024-01-31"));
        assertEquals("{20231231=Q2 7 0 100, 20240131=Q2 7 0 100}", equity("2024-01-31", TestData.usd, "B1"));
        // No bill has started by this date, so the result is empty.
        assertEquals("{}", equity("2022-12-31"));
    }
}
