/*
 * Tests AccountReceiveAndPayableHelper against stored payment-month summary bills. getPaymentDays
 * lists the months that hold data for the view's orgs, newest first and capped at a count.
 * getAfterFilterDataSet cuts a bill DataSet down to one side and one month. Bills are seeded once
 * for the class, and each assertion builds a fresh query through bills() because iterating a
 * DataSet uses it up.
 */
package kd.tmc.tda.common.helper;

import static kd.tmc.tda.common.TestData.date;
import static kd.tmc.tda.common.TestData.save;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.tda.common.TestData;

/**
 * Payment-month summary bills of the view's orgs: receivables of A1 in 2024-05 (all sides and
 * customers), payables of B1 in 2024-04, another bill type in 2024-03 and a receivable of the
 * current month 2024-06; and one of an org outside the view in 2024-02.
 */
class AccountReceiveAndPayableHelperTest {

    @BeforeAll
    static void seed() {
        TestData.seed();
        bill("A1", "ar_finarbill", "2024-05", "allside", "100");
        bill("A1", "ar_finarbill", "2024-05", "customer", "60");
        bill("B1", "ap_finapbill", "2024-04", "allside", "70");
        bill("A2", "other_bill", "2024-03", "allside", "30");
        bill("A2", "cas_recbill", "2024-06", "allside", "40");
        // A bill of org X, which is not in the view. Its month 2024-02 never appears among the
        // payment days.
        save("tda_arap_sumbill", "org", save("bos_org", "number", "X"), "billtype", "cas_paybill", "paymentday", "2024-02",
                "param", "allside_2024-02", "amount", BigDecimal.ONE);
    }

    /**
     * param joins side and month, for example allside_2024-05. This is the value the filter
     * assertions read back for each row.
     */
    private static void bill(String org, String billtype, String month, String side, String amount) {
        save("tda_arap_sumbill", "org", TestData.ORGS.get(org), "billtype", billtype, "paymentday", month,
                "param", side + "_" + month, "amount", new BigDecimal(amount));
    }

    private static DataSet bills() {
        return QueryServiceHelper.queryDataSet("test", "tda_arap_sumbill", "org, paymentday, param, amount", null, null);
    }

    /**
     * Renders each row as param=amount in iteration order. toPlainString keeps amounts out of
     * exponent notation, so the strings compare exactly.
     */
    private static String params(DataSet ds) {
        List<String> params = new ArrayList<>();
        for (Row row : ds) {
            params.add(row.getString("param") + "=" + row.getBigDecimal("amount").toPlainString());
        }
        return params.toString();
    }

    @Test
    void monthsWithDataNewestFirstAndTheMonthSlice() {
        Long view = (Long) TestData.view.getPkValue();
        // From 2024-06-30 with a count of five, only 2024-05 and 2024-04 are listed. The current
        // month's 2024-06, the other bill type's 2024-03 and the outside org's 2024-02 are left
        // out.
        assertEquals("[2024-05, 2024-04]", AccountReceiveAndPayableHelper.getPaymentDays(date("2024-06-30"), 5, view).toString());
        // The count caps the list, and zero gives an empty list.
        assertEquals("[2024-05]", AccountReceiveAndPayableHelper.getPaymentDays(date("2024-06-30"), 1, view).toString());
        assertEquals("[]", AccountReceiveAndPayableHelper.getPaymentDays(date("2024-06-30"), 0, view).toString());

        Map<String, Object> paramMap = TestData.paramMap();
        paramMap.put("querydate", date("2024-06-30"));
        // With side and month both null, the result is the allside row of the newest month,
        // 2024-05.
        assertEquals("[allside_2024-05=100]", params(AccountReceiveAndPayableHelper.getAfterFilterDataSet(bills(), null, null, 3, paramMap)));
        assertEquals("[customer_2024-05=60]", params(AccountReceiveAndPayableHelper.getAfterFilterDataSet(bills(), "customer", "2024-05", 3, paramMap)));
        // An empty side acts like null and selects allside for the named month.
        assertEquals("[allside_2024-04=70]", params(AccountReceiveAndPayableHelper.getAfterFilterDataSet(bills(), "", "2024-04", 3, paramMap)));
        // A count of zero with empty side and month leaves all six seeded rows. Splitting "[a, b,
        // ...]" on commas counts them.
        assertEquals(6, params(AccountReceiveAndPayableHelper.getAfterFilterDataSet(bills(), "", "", 0, paramMap)).split(",").length);
        // Empty input still carries its four columns and yields no rows.
        DataSet empty = AccountReceiveAndPayableHelper.getAfterFilterDataSet(bills().filter("amount > 1000"), "", "", 3, paramMap);
        assertEquals("[org, paymentday, param, amount][]", Arrays.toString(empty.getRowMeta().getFieldNames()) + params(empty));
    }
}
