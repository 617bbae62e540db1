/*
 * Tests the cash-fund queries over stored account balances. They cover which balance rows count
 * for given orgs and a day, conversion into the base currency, and how the settlement-centre
 * switch and scenario rules set the offset, domestic and position marks. They also show how the
 * cached path differs from a direct read. Seeding builds four institutions, five accounts with six
 * balance rows and two tda_param_basic records. Tests that flip the settlement switch or the
 * sysparam cache flag restore it in finally, so later tests see the seeded state.
 */
package kd.tmc.tda.common.helper;

import static kd.tmc.tda.common.TestData.date;
import static kd.tmc.tda.common.TestData.ids;
import static kd.tmc.tda.common.TestData.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.tda.common.TestData;

/**
 * Accounts: A1-CNY and A1-POS (a position account) of A1 at a domestic bank, A2-USD of A2 at a
 * foreign bank, B1-FIN of B1 at the group's finance company (run by B) and B1-SC of B1 at the
 * settlement centre (run by G). The scenario parameter excludes position accounts and marks
 * B1-FIN as overseas-restricted.
 */
class CashFundsDataHelperTest {
    /**
     * The tda_acct_queryparamset record, kept so settlementCentre can rewrite its third value.
     */
    private static DynamicObject settlement;

    @BeforeAll
    static void seed() {
        TestData.seed();
        DynamicObject cn = save("bd_country", "twocountrycode", "CN", "threecountrycode", "CHN");
        DynamicObject us = save("bd_country", "twocountrycode", "US", "threecountrycode", "USA");
        DynamicObject bank = save("bd_finorginfo", "name", "Domestic bank", "country", cn, "finorgtype", save("bd_finorgtype", "type", "0"));
        DynamicObject foreign = save("bd_finorginfo", "name", "Foreign bank", "country", us, "finorgtype", save("bd_finorgtype", "type", "0"));
        // The finance company is linked to org B and the centre to org G. The tests show an
        // account is marked offset when its institution's org is among the selected ones.
        DynamicObject finCompany = save("bd_finorginfo", "name", "Finance company", "country", cn, "org", TestData.ORGS.get("B"),
                "finorgtype", save("bd_finorgtype", "type", "3"));
        DynamicObject centre = save("bd_finorginfo", "name", "Settlement centre", "country", cn, "org", TestData.ORGS.get("G"),
                "finorgtype", save("bd_finorgtype", "type", "1"));
        // A1-CNY has two balances; the newest one on or before the query day counts. On 2024-03-15
        // that is 1000 less 100 restricted, so 900 available and 100 restricted. On 2024-03-31 it
        // is 1500.
        balance(account("A1-CNY", "A1", bank, "normal"), TestData.cny, "2024-03-10", "1000", "100");
        balance(account("A1-CNY", "A1", bank, "normal"), TestData.cny, "2024-03-20", "1500", "0");
        balance(account("A1-POS", "A1", bank, "position"), TestData.cny, "2024-03-01", "500", "0");
        balance(account("A2-USD", "A2", foreign, "normal"), TestData.usd, "2024-03-01", "10", "0");
        balance(account("B1-FIN", "B1", finCompany, "normal"), TestData.cny, "2024-02-28", "300", "0");
        balance(account("B1-SC", "B1", centre, "normal"), TestData.cny, "2024-01-31", "200", "0");
        // The scenario array is read by position: index 1 holds the position-account rule and
        // index 3 the rule on B1-FIN.
        save("tda_param_basic", "name", "tda_application_scenarios", "params_tag", "{\"data\":[null," + tag("accttype", "position")
                + ",null," + tag("number", "B1-FIN") + "]}");
        // The third value is the settlement-centre switch, off by default.
        settlement = save("tda_param_basic", "name", "tda_acct_queryparamset", "params_tag", "{\"data\":[null,null,false]}");
    }

    private static String tag(String field, String value) {
        // Builds a filterCondition with one equality row, then escapes its quotes so it can sit as
        // a string element inside the outer params_tag array.
        String condition = "{\"filterCondition\":{\"filterRow\":[{\"fieldName\":\"" + field + "\",\"compareType\":\"=\",\"value\":\"" + value + "\"}]}}";
        return "\"" + condition.replace("\"", "\\\"") + "\"";
    }

    private static DynamicObject account(String number, String company, DynamicObject bank, String type) {
        // Looks the account up by number first, so several balances can be attached to one account
        // without creating it twice.
        DynamicObject stored = BusinessDataServiceHelper.loadSingle("bd_accountbanks", "id",
                new kd.bos.orm.query.QFilter("number", "=", number).toArray());
        return stored != null ? stored : save("bd_accountbanks", "number", number, "company", TestData.ORGS.get(company), "bank", bank, "accttype", type);
    }

    private static void balance(DynamicObject account, DynamicObject currency, String day, String balance, String restricted) {
        save("fbp_acctbalance", "accountbank", account, "currency", currency, "bizdate", date(day),
                "balance", new BigDecimal(balance), "restrictedamt", new BigDecimal(restricted));
    }

    private static void settlementCentre(boolean on) {
        settlement.set("params_tag", "{\"data\":[null,null," + on + "]}");
        SaveServiceHelper.save(new DynamicObject[]{settlement});
    }

    /** Per account number: available/restricted amount, isoffset, and isdomestic_fund where present. */
    private static Map<String, String> byAccount(DataSet ds) {
        // Maps account ids to numbers so rows can be keyed by readable number. The TreeMap sorts
        // keys, so the printed map is stable.
        Map<Object, String> numbers = new java.util.HashMap<>();
        for (DynamicObject account : kd.bos.servicehelper.QueryServiceHelper.query("bd_accountbanks", "id,number", null)) {
            numbers.put(account.get("id"), account.getString("number"));
        }
        Map<String, String> rows = new TreeMap<>();
        // Not every query returns isdomestic_fund, so its presence is checked before it is read.
        boolean fund = ds.getRowMeta().getFieldIndex("isdomestic_fund", false) >= 0;
        for (Row row : ds) {
            rows.put(numbers.get(row.getLong("accountbank")), row.getBigDecimal("realvalibalance").stripTrailingZeros().toPlainString()
                    + "/" + row.getBigDecimal("realrestrictedamt").stripTrailingZeros().toPlainString() + " " + row.getString("isoffset")
                    + (fund ? " " + row.getString("isdomestic_fund") : ""));
        }
        return rows;
    }

    @Test
    void balancesOfTheSelectedOrgsInBaseCurrency() {
        // With position accounts excluded, A1-POS drops. A2-USD's 10 shows as 70 in CNY, a rate of
        // 7. A1-CNY is domestic (1) and A2-USD is not (0).
        Map<String, String> rows = byAccount(CashFundsDataHelper.getFundDataSet("test", ids("A", "A1", "A2"), date("2024-03-15"),
                TestData.paramMap(), false, true));
        assertEquals("{A1-CNY=900/100 0 1, A2-USD=70/0 0 0}", rows.toString());

        // Trend rows, filtered to 2024-03-31, carry each account's latest balance to month end;
        // A1-POS stays because exclusion is off.
        assertEquals("{A1-CNY=1500/0 0, A1-POS=500/0 0, A2-USD=70/0 0}", byAccount(CashFundsDataHelper.getTrendFundDataSet("test",
                ids("A", "A1", "A2"), date("2024-03-31"), TestData.paramMap(), false, false).filter("bizdate = day",
                Collections.singletonMap("day", date("2024-03-31")))).toString());
        // Only CNY rows are kept, then concentration is taken for A1, B and B1. The result holds
        // A1-CNY and B1-FIN, with B1-FIN offset because B is selected. B1-SC is absent because
        // settlement mode is off.
        assertEquals("{A1-CNY=1500/0 0, B1-FIN=300/0 1}", byAccount(CashFundsDataHelper.getFundConcentrateDs(
                CashFundsDataHelper.getFundDataSet("test", ids("G", "A", "B", "A1", "A2", "B1"), date("2024-03-31"), TestData.paramMap(), false, false)
                        .filter("currency = cny", Collections.singletonMap("cny", TestData.cny.getPkValue())).removeFields("isdomestic_fund"),
                ids("A1", "B", "B1"))).toString());
    }

    @Test
    void trendSumsEachMonthEndPerOffsetFlagAndCompany() {
        Map<String, Object> paramMap = TestData.paramMap();
        paramMap.put("org", TestData.ORGS.get("G"));
        Map<String, String> months = new TreeMap<>();
        // merge joins values with the same month and offset key using "+". In March, A1-CNY's 1500
        // and B1-FIN's 300 are two rows; February has only B1-FIN, since A1-CNY's first balance is
        // in March.
        for (Row row : CashFundsTrendDataHelper.getFundDataSet("test", ids("A1", "B1"), date("2024-03-31"), paramMap, true)) {
            months.merge(row.getString("bizdate") + " " + row.getString("isoffset"), row.getBigDecimal("realvalibalance").stripTrailingZeros().toPlainString(), (a, b) -> a + "+" + b);
        }
        assertEquals("{202402 0=300, 202403 0=1500+300}", months.toString());
        paramMap.put("basecurrency", TestData.usd.getPkValue());
        months.clear();
        for (Row row : CashFundsTrendDataHelper.getFundDataSet("test", ids("A1", "B1"), date("2024-03-31"), paramMap, true)) {
            months.merge(row.getString("bizdate") + " " + row.getString("isoffset"), row.getBigDecimal("realvalibalance").setScale(2, RoundingMode.HALF_UP).toPlainString(), (a, b) -> a + "+" + b);
        }
        // In a USD base, 1500 / 7 = 214.29 and 300 / 7 = 42.86, rounded half up to two places.
        assertEquals("{202402 0=42.86, 202403 0=214.29+42.86}", months.toString());
    }

    @Test
    void settlementCentreAccountsCountOnlyInSettlementModeAndItsUnitsAreOffset() {
        // With settlement mode off, B1-SC is not counted, and B1-FIN is offset because B is
        // selected.
        assertEquals("{B1-FIN=300/0 1 0}", byAccount(CashFundsDataHelper.getFundDataSet("test", ids("B", "B1"), date("2024-03-05"),
                TestData.paramMap(), false, true)).toString());
        settlementCentre(true);
        try {
            // With the switch on, B1-SC's 200 counts. With B selected, B1-FIN is the offset one;
            // with G selected, B1-SC is offset instead.
            assertEquals("{B1-FIN=300/0 1 0, B1-SC=200/0 0 1}", byAccount(CashFundsDataHelper.getFundDataSet("test", ids("B", "B1"),
                    date("2024-03-06"), TestData.paramMap(), false, true)).toString());
            assertEquals("{B1-FIN=300/0 0 0, B1-SC=200/0 1 1}", byAccount(CashFundsDataHelper.getFundDataSet("test", ids("G", "B1"),
                    date("2024-03-06"), TestData.paramMap(), false, true)).toString());
        } finally {
            settlementCentre(false);
        }
    }

    @Test
    void positionAccountsAreExcludedOnlyWhenAsked() {
        // Without exclusion, A1-POS's 500 is present alongside A1-CNY.
        assertEquals("{A1-CNY=900/100 0 1, A1-POS=500/0 0 1}", byAccount(CashFundsDataHelper.getFundDataSet("test", ids("A1"),
                date("2024-03-15"), TestData.paramMap(), false, false)).toString());
        // The position rule matches one account of A1 and none of A2.
        assertTrue(BasicParamHelper.accountConfig("positionapplyconditiontag", ids("A2")).isEmpty());
        assertEquals(1, BasicParamHelper.accountConfig("positionapplyconditiontag", ids("A1")).size());
    }

    @Test
    void cachedPathServesAnotherSubsetFromTheViewWideEntryAndTheDirectPathReadsTheStore() {
        // This first query fills the cache for the view. The A2 balance added next is not seen by
        // the cached path, so A2-USD stays 70.
        assertEquals("{A1-CNY=1500/0 0 1}", byAccount(CashFundsDataHelper.getFundDataSet("test", ids("A1"), date("2024-04-30"),
                TestData.paramMap(), false, true)).toString());
        // The bank is null because A2-USD already exists, and account returns the stored one.
        balance(account("A2-USD", "A2", null, "normal"), TestData.usd, "2024-04-20", "20", "0");
        assertEquals("{A2-USD=70/0 0 0}", byAccount(CashFundsDataHelper.getFundDataSet("test", ids("A2"), date("2024-04-30"),
                TestData.paramMap(), false, true)).toString());
        Map<String, Object> usdParams = TestData.paramMap();
        usdParams.put("basecurrency", TestData.usd.getPkValue());
        // A USD base is another cache key, so this query reads the new 20 directly.
        assertEquals("{A2-USD=20/0 0 0}", byAccount(CashFundsDataHelper.getFundDataSet("test", ids("A2"), date("2024-04-30"), usdParams, false, true)).toString());

        // With the query cache off, the new balance shows in CNY: 20 × 7 = 140.
        DynamicObject sysParam = BusinessDataServiceHelper.loadSingle("tda_sysparam", "id", null);
        sysParam.set("isquerydatacache", false);
        SaveServiceHelper.save(new DynamicObject[]{sysParam});
        try {
            assertEquals("{A2-USD=140/0 0 0}", byAccount(CashFundsDataHelper.getFundDataSet("test", ids("A2"), date("2024-04-30"),
                    TestData.paramMap(), false, true)).toString());
        } finally {
            sysParam.set("isquerydatacache", true);
            SaveServiceHelper.save(new DynamicObject[]{sysParam});
        }
    }

    @Test
    void scenarioRulesTouchOnlyBankAccountFundsOfTheConfiguredAccounts() {
        DataSet accounts = QueryServiceHelper.queryDataSet("test", "bd_accountbanks", "id,number", null, null);
        // The position rule leaves out A1-POS, leaving four accounts; the bank rule keeps all
        // five.
        assertEquals("[A1-CNY, A2-USD, B1-FIN, B1-SC]",
                numbers(BasicParamHelper.getBasicParamApplicationConfigs(accounts.copy(), "positionapplyconditiontag"), "").toString());
        assertEquals(5, numbers(BasicParamHelper.getBasicParamApplicationConfigs(accounts.copy(), "bankapplyconditiontag"), "").size());

        // Two rows per account, for fund types 0 and 1, all first marked domestic.
        DataSet funds = accounts.copy().select("id accountbank,number,0 fundtype,'1' isdomestic")
                .union(accounts.copy().select("id accountbank,number,1 fundtype,'1' isdomestic"));
        // Only fund-type 0 rows change: A1-POS is dropped and B1-FIN becomes not domestic. The
        // fund-type 1 rows pass through unchanged.
        funds = BasicParamHelper.includeOverseasFunds(BasicParamHelper.excludePositionFilter(funds, null), null);
        assertEquals("[A1-CNY 0 1, A1-CNY 1 1, A1-POS 1 1, A2-USD 0 1, A2-USD 1 1, B1-FIN 0 0, B1-FIN 1 1, B1-SC 0 1, B1-SC 1 1]",
                numbers(funds, "fundtype").toString());
    }

    /**
     * Sorted so the comparison does not depend on row order.
     */
    private static java.util.List<String> numbers(DataSet ds, String fundField) {
        java.util.List<String> numbers = new java.util.ArrayList<>();
        for (Row row : ds) {
            numbers.add(row.getString("number") + (fundField.isEmpty() ? "" : " " + row.get(fundField) + " " + row.getString("isdomestic_fund")));
        }
        java.util.Collections.sort(numbers);
        return numbers;
    }
}
