/*
 * Seeds subscriptions and deposits through TestData.save once for the class, then checks the
 * balances, period series, detail slices and custom-period filters that InvestDataHelper and
 * InvestCostDateHelper return for the query date 2024-06-30. Every assertion reads rows back
 * through sums, which groups the amount column by one or more key fields into a sorted map, so
 * each expected string has a fixed order. All tests share the same seeded bills. In the expected
 * maps S3, D1 and D3 never appear, so the assertions also pin down which bills the helpers leave
 * out.
 */
package kd.tmc.tda.common.helper;

import static kd.tmc.tda.common.TestData.date;
import static kd.tmc.tda.common.TestData.ids;
import static kd.tmc.tda.common.TestData.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.tmc.tda.common.TestData;
import kd.tmc.tda.common.enums.DateRangeEnum;

/**
 * Subscriptions S1-S4 and deposits D1-D4 of A1, A2 and B1 at a bank, at the group's finance
 * company (run by B) and at the settlement centre (run by G); settlement-centre mode is off.
 */
class InvestDataHelperTest {
    /**
     * Primary keys of the test org view and of CNY, filled in seed before any test runs and passed
     * to every helper call.
     */
    private static Long view;
    private static Long cny;

    @BeforeAll
    static void seed() {
        TestData.seed();
        view = (Long) TestData.view.getPkValue();
        cny = (Long) TestData.cny.getPkValue();
        // The three institutions differ only in their finorgtype type code and, for the finance
        // company and the centre, their owning org.
        DynamicObject bank = save("bd_finorginfo", "name", "Bank", "finorgtype", save("bd_finorgtype", "type", "0"));
        DynamicObject finCompany = save("bd_finorginfo", "name", "Finance company", "org", TestData.ORGS.get("B"),
                "finorgtype", save("bd_finorgtype", "type", "3"));
        DynamicObject centre = save("bd_finorginfo", "name", "Settlement centre", "org", TestData.ORGS.get("G"),
                "finorgtype", save("bd_finorgtype", "type", "1"));
        // S1 and S3 share org, bank, amount date and currency, but only the offline S1 shows up in
        // the expected balances.
        subscribe("S1", "A1", bank, TestData.cny, "1000", "2024-01-10", null, "offline", "");
        subscribe("S2", "A2", finCompany, TestData.usd, "100", "2024-05-01", "2024-07-15", "online", "TS");
        subscribe("S3", "A1", bank, TestData.cny, "500", "2024-01-10", null, "online", "");
        subscribe("S4", "B1", bank, TestData.cny, "400", "2024-02-01", "2024-03-31", "offline", "");
        deposit("D1", "B1", centre, "fixed", "2000", "0");
        deposit("D2", "A2", bank, "notice", "300", "0");
        deposit("D3", "A1", bank, "current", "900", "0");
        deposit("D4", "A1", bank, "structure", "50", "1");
        save("tda_param_basic", "name", "tda_acct_queryparamset", "params_tag", "{\"data\":[null,null,false]}");
    }

    /**
     * Every subscription is saved audited (billstatus C), not a renewal, with an empty
     * finservicestatus; a null clearDate leaves it uncleared.
     */
    private static void subscribe(String no, String org, DynamicObject finorg, DynamicObject currency, String amount, String valueDate,
                                  String clearDate, String channel, String bankStatus) {
        save("cim_finsubscribe", "billno", no, "org", TestData.ORGS.get(org), "finorg", finorg, "currency", currency,
                "amount", new BigDecimal(amount), "valuedate", date(valueDate), "cleardate", clearDate == null ? null : date(clearDate),
                "tradechannel", channel, "bebankstatus", bankStatus, "isrenewal", "0", "billstatus", "C", "finservicestatus", "");
    }

    /** An online deposit, its bank status TS unless a redeposit made it; D1 starts on 2024-02-01, the others on 2024-04-01. */
    private static void deposit(String no, String org, DynamicObject finorg, String type, String amount, String redeposit) {
        // Deposits are always in CNY and audited; among the seeded bills only S2 is in USD.
        save("cim_deposit", "billno", no, "org", TestData.ORGS.get(org), "finorg", finorg, "currency", TestData.cny,
                "amount", new BigDecimal(amount), "investvarieties", save("cim_investvarieties", "investtype", type),
                "intdate", date(no.equals("D1") ? "2024-02-01" : "2024-04-01"), "tradechannel", "online", "bebankstatus", "1".equals(redeposit) ? "" : "TS",
                "isredepositgenerate", redeposit, "billstatus", "C", "bizstatus", "");
    }

    /** The amounts summed per value of the key fields. */
    private static Map<String, String> sums(DataSet ds, String... keys) {
        // A TreeMap keeps keys sorted, so the map's toString is the same on every run.
        Map<String, BigDecimal> sums = new TreeMap<>();
        for (Row row : ds) {
            StringBuilder key = new StringBuilder();
            for (String field : keys) {
                // Field values are joined by single spaces; for billno and isoffset this gives
                // keys such as "S2 1".
                key.append(key.length() == 0 ? "" : " ").append(row.getString(field));
            }
            // Rows with the same key have their amounts added together.
            sums.merge(key.toString(), row.getBigDecimal("amount"), BigDecimal::add);
        }
        Map<String, String> out = new TreeMap<>();
        // stripTrailingZeros alone would turn 1000.00 into 1E+3; toPlainString then prints it as
        // "1000".
        sums.forEach((k, v) -> out.put(k, v.stripTrailingZeros().toPlainString()));
        return out;
    }

    @Test
    void balancesPerPeriodPrincipalDetailAndPeriodSlice() {
        Date queryDate = date("2024-06-30");
        // S2 belongs to A2 and sits at the finance company run by B. B is in this org list, so S2
        // is flagged isoffset 1. Its 100 USD appears as 720 in CNY.
        assertEquals("{D2 0=300, D4 0=50, S1 0=1000, S2 1=720}", sums(InvestDataHelper.getInvestBalanceDataSet("test",
                ids("A1", "A2", "B"), queryDate, cny, view), "billno", "isoffset").toString());
        // With only A2 queried, the finance company's org is outside the set, so the same S2 row
        // carries isoffset 0.
        assertEquals("{D2 0=300, S2 0=720}", sums(InvestDataHelper.getInvestBalanceDataSet("test", ids("A2"), queryDate, cny, view),
                "billno", "isoffset").toString());
        // With USD as the target currency, S2 keeps its own amount of 100.
        assertEquals("{S2 0=100}", sums(InvestDataHelper.getInvestBalanceDataSet("test", ids("A2"), queryDate, (Long) TestData.usd.getPkValue(), view)
                .filter("billno = 'S2'"), "billno", "isoffset").toString());
        // An empty org list yields an empty DataSet rather than an error.
        assertTrue(InvestDataHelper.getInvestBalanceDataSet("test", Collections.emptyList(), queryDate, cny, view).isEmpty());

        // Monthly trace: January has S1 (1000). February and March add S4 (400), giving 1400. S4
        // cleared on 2024-03-31, so from April the total is S1 plus D2 (300) plus D4 (50), which
        // is 1350. S2 is missing from these month totals, although it appears as the isoffset 1
        // row in the season detail.
        assertEquals("{202401=1000, 202402=1400, 202403=1400, 202404=1350, 202405=1350, 202406=1350}", sums(InvestDataHelper
                .getInvestDataSet("test", ids("A1", "A2", "B", "B1"), queryDate, cny, view, DateRangeEnum.MONTH), "date").toString());
        // Q1 matches March's 1400 and the Q2 non-offset part matches June's 1350, while S2's 720
        // is split off as the offset row.
        assertEquals("{2024Q1 0=1400, 2024Q2 0=1350, 2024Q2 1=720}", sums(InvestDataHelper.getInvestDetailDataSet("test",
                ids("A1", "A2", "B", "B1"), queryDate, cny, view, DateRangeEnum.SEASON), "date", "isoffset").toString());

        DataSet all = InvestDataHelper.getInvestDataSet("test", ids("A1", "A2", "B1"), queryDate, cny, view, DateRangeEnum.ALL);
        Map<String, Object> paramMap = TestData.paramMap();
        paramMap.put("querydate", queryDate);
        // For a season filter with no chosen period, the expected key is the query date's quarter:
        // 1350 + 720 = 2070.
        assertEquals("{season 2024Q2=2070}", sums(InvestCostDateHelper.getAfterFilterDataSet(all.copy(), "season", true, null, paramMap),
                "customtype", "date").toString());
        // H1 gives 2470, which is 2070 plus S4's 400. S4 cleared on 2024-03-31, inside the
        // half-year but before Q2.
        assertEquals("{half 2024H1=2470}", sums(InvestCostDateHelper.getAfterFilterDataSet(all.copy(), "half", true, "2024H1", paramMap),
                "customtype", "date").toString());
    }
}
