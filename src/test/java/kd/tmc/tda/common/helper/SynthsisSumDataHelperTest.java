/*
 * Runs the month summary for group G twice over seeded June 2024 data. It checks that the second
 * run rewrites the same nine rows, and what each project's figures come to. seed() lays down cash,
 * loans, an equity instrument, investments and liquidity bills through TestData, DebtData and the
 * save services. records() reads every summary row back as one text line keyed by project, so the
 * assertions compare strings rather than BigDecimals whose scales vary.
 */
package kd.tmc.tda.common.helper;

import static kd.tmc.tda.common.TestData.ORGS;
import static kd.tmc.tda.common.TestData.date;
import static kd.tmc.tda.common.TestData.save;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.tda.common.TestData;

/**
 * Group G on 2024-06-30 against 2024-05-31 (USD at 7, then 7.2): cash of A1 1000 then 1500 CNY and
 * of A2 10 USD abroad; A1's bank loan L1 of 1000 CNY at 4 (200 repaid on 06-15) and A2's loan L2
 * of 100 USD at 5 abroad, B1's loan from the group's finance company, B1's equity instrument of 300
 * at 4; A1's deposit of 1000 at 2 and A2's subscription of 10 USD at 3 from June; G's liquidity
 * bills, assets and debts 9000/4500 in May and 10000/4000 in June.
 */
class SynthsisSumDataHelperTest {

    /**
     * TestData.seed() goes first, because everything below refers to ORGS, TestData.cny and usd,
     * or TestData.view.
     */
    private static void seed() {
        TestData.seed();
        DynamicObject cn = save("bd_country", "twocountrycode", "CN");
        DynamicObject bank = save("bd_finorginfo", "name", "Bank", "country", cn, "finorgtype", save("bd_finorgtype", "type", "0"));
        DynamicObject abroad = save("bd_finorginfo", "name", "Foreign bank", "country", save("bd_country", "twocountrycode", "US"),
                "finorgtype", bank.get("finorgtype"));
        // The finance company belongs to org B, so L3 below is a loan inside the group; its 500
        // appears in none of the asserted figures.
        DynamicObject finCompany = save("bd_finorginfo", "name", "Finance company", "country", cn, "org", ORGS.get("B"),
                "finorgtype", save("bd_finorgtype", "type", "3"));
        DynamicObject a1 = save("bd_accountbanks", "number", "A1-1", "company", ORGS.get("A1"), "bank", bank);
        DynamicObject a2 = save("bd_accountbanks", "number", "A2-1", "company", ORGS.get("A2"), "bank", abroad);
        // A1's May balance of 1000 is last month's domestic cash and the June 20 row of 1500 is
        // this month's; its restricted 100 does not lower the asserted 1500.
        save("fbp_acctbalance", "accountbank", a1, "currency", TestData.cny, "bizdate", date("2024-05-31"), "balance", new BigDecimal("1000"), "restrictedamt", BigDecimal.ZERO);
        save("fbp_acctbalance", "accountbank", a1, "currency", TestData.cny, "bizdate", date("2024-06-20"), "balance", new BigDecimal("1500"), "restrictedamt", new BigDecimal("100"));
        // A2's only balance is dated May 1, yet it counts in both months: 10 USD gives 70 at 7 and
        // 72 at 7.2.
        save("fbp_acctbalance", "accountbank", a2, "currency", TestData.usd, "bizdate", date("2024-05-01"), "balance", BigDecimal.TEN, "restrictedamt", BigDecimal.ZERO);

        // L1 and Q1 are changed and saved again after loan(), while L2 and L3 are not, yet L2's
        // 720 shows up in IDA; so loan() stores the bill itself and the second save only adds the
        // region or the product.
        DynamicObject l1 = DebtData.loan("L1", "A1", "loan", "bank", bank, TestData.cny, "1000", "2024-01-01", "2025-12-31", "2024-01-01", "4.0");
        l1.set("region", "R1");
        SaveServiceHelper.save(new DynamicObject[]{l1});
        // The 200 repaid on June 15 leaves L1 at 800 for June, against 1000 for May.
        DebtData.repay(l1, "2024-06-15", "200", "C");
        DebtData.loan("L2", "A2", "loan", "bank", abroad, TestData.usd, "100", "2024-01-01", "2025-12-31", "2024-01-01", "5.0");
        DebtData.loan("L3", "B1", "loan", "finorg", finCompany, TestData.cny, "500", "2024-01-01", "2025-12-31", "2024-01-01", "3.0");
        DynamicObject equity = DebtData.loan("Q1", "B1", "loan", "bank", bank, TestData.cny, "300", "2024-01-01", "2028-12-31", "2024-01-01", "4.0");
        // An equity tool that is not a perpetual bond: Q1's 300 is reported under EA and stays out
        // of IDA.
        equity.set("finproduct", save("cfm_finproduct", "name", "Perpetual", "equitytool", true, "perpetualbond", false));
        equity.set("region", "R1");
        SaveServiceHelper.save(new DynamicObject[]{equity});

        // Interest runs from January, so the deposit's rate of 2 counts in both months.
        save("cim_deposit", "billno", "D1", "org", ORGS.get("A1"), "finorg", bank, "currency", TestData.cny, "amount", new BigDecimal("1000"),
                "rate", new BigDecimal("2"), "investvarieties", save("cim_investvarieties", "investtype", "fixed"), "intdate", date("2024-01-01"),
                "tradechannel", "offline", "isredepositgenerate", "0", "billstatus", "C", "bizstatus", "");
        // Its value date is June 1, so the foreign rate of 3 exists only for this month and May's
        // PR is the deposit alone.
        save("cim_finsubscribe", "billno", "S1", "org", ORGS.get("A2"), "finorg", abroad, "currency", TestData.usd, "amount", BigDecimal.TEN,
                "rate", new BigDecimal("3"), "valuedate", date("2024-06-01"), "tradechannel", "offline", "isrenewal", "0", "billstatus", "C",
                "finservicestatus", "");
        // Period 5 gives assets 9000 and debts 4500, period 6 gives 10000 and 4000; these feed NA,
        // ADR, IDR and IDER.
        for (Object[] bill : new Object[][]{{5, "9000", "4500"}, {6, "10000", "4000"}}) {
            save("tda_liquiditybill", "orgview", TestData.view, "org", ORGS.get("G"), "accountyear", 2024, "accountperiod", bill[0],
                    "assetsamt", new BigDecimal((String) bill[1]), "debtamt", new BigDecimal((String) bill[2]));
        }
    }

    /** Per project: this month's total/domestic/foreign, last month's total, the change and its rate, to 4 places. */
    private static Map<String, String> records() {
        // Keyed by project, so a second row for the same project would overwrite the first; the
        // count of 9 in the test rules that out.
        Map<String, String> records = new TreeMap<>();
        for (DynamicObject record : QueryServiceHelper.query("tda_synthesissumdata", "project,bizdate,currmonthtotal,currmonthdomestic,"
                + "currmonthforeign,lastmonthtotal,changeamt,changerate,budget", null)) {
            List<String> values = new ArrayList<>();
            for (String field : new String[]{"currmonthtotal", "currmonthdomestic", "currmonthforeign", "lastmonthtotal", "changeamt", "changerate", "budget"}) {
                BigDecimal value = (BigDecimal) record.get(field);
                // For example, 0.46916 becomes 0.4692 and 1500.0000 becomes 1500; a null, as
                // budget always is here, becomes -.
                values.add(value == null ? "-" : value.setScale(4, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString());
            }
            records.put(record.getString("project"), String.join(" ", values));
        }
        return records;
    }

    @Test
    void monthSummaryIsSavedOncePerProjectAndUpdatedOnTheNextRun() {
        seed();
        // The helper is given June 30, yet every stored row carries bizdate June 1.
        SynthsisSumDataHelper helper = new SynthsisSumDataHelper(TestData.view, ORGS.get("G"), TestData.cny, date("2024-06-30"));
        helper.refreshSumData();
        List<Object> ids = new ArrayList<>();
        QueryServiceHelper.query("tda_synthesissumdata", "id", null).forEach(record -> ids.add(record.get("id")));
        // The second run is over unchanged data; the same nine ids in the same order show it
        // updates the rows rather than adding or replacing them.
        helper.refreshSumData();
        List<Object> again = new ArrayList<>();
        QueryServiceHelper.query("tda_synthesissumdata", "id,bizdate,bizterm", null).forEach(record -> {
            again.add(record.get("id"));
            assertEquals(date("2024-06-01"), record.getDate("bizdate"));
        });
        assertEquals(9, ids.size());
        assertEquals(ids, again);

        Map<String, String> records = records();
        // FD: June is A1's 1500 plus 72 from A2's 10 USD at 7.2, giving 1572; May is 1000 plus 70,
        // giving 1070; the change is 502 and the rate is 502 / 1070 = 0.46916.
        assertEquals("1572 1500 72 1070 502 0.4692 -", records.get("FD"));
        // IDA: June is L1's 800 plus L2's 100 USD at 7.2 = 720, giving 1520; May is 1000 plus 700,
        // giving 1700; the rate is -180 / 1700 = -0.10588. L3's 500 and Q1's 300 are not in it.
        assertEquals("1520 800 720 1700 -180 -0.1059 -", records.get("IDA"));
        // EA: Q1's 300 in both months, all domestic, so the change and the rate are 0.
        assertEquals("300 300 0 300 0 0 -", records.get("EA"));
        // FC: domestic 4 and foreign 5 match the rates of L1 and L2; the rate of change is 0.0096
        // / 4.35 = 0.0022.
        assertEquals("4.3596 4 5 4.35 0.0096 0.0022 -", records.get("FC"));
        // PR: June weighs the deposit with the subscription, (1000 × 2 + 72 × 3) / 1072 = 2.06716,
        // against May's 2; the rate is 0.0672 / 2 = 0.0336.
        assertEquals("2.0672 2 3 2 0.0672 0.0336 -", records.get("PR"));
        // NA: assets less debts, 10000 - 4000 = 6000 against 9000 - 4500 = 4500, with a rate of
        // 1500 / 4500; there is no domestic or foreign split, so those columns are null.
        assertEquals("6000 - - 4500 1500 0.3333 -", records.get("NA"));
        // ADR: debts over assets in percent, 4000 / 10000 = 40 against 4500 / 9000 = 50; the rate
        // is -10 / 50 = -0.2.
        assertEquals("40 - - 50 -10 -0.2 -", records.get("ADR"));
        // IDR: IDA over assets in percent, 1520 / 10000 = 15.2 against 1700 / 9000 = 18.8889; the
        // rate is -3.6889 / 18.8889 = -0.1953.
        assertEquals("15.2 - - 18.8889 -3.6889 -0.1953 -", records.get("IDR"));
        // IDER: IDA plus EA over assets, (1520 + 300) / 10000 = 18.2 against (1700 + 300) / 9000 =
        // 22.2222; the rate is -4.0222 / 22.2222 = -0.181.
        assertEquals("18.2 - - 22.2222 -4.0222 -0.181 -", records.get("IDER"));
    }
}
