/*
 * Seeds bank transactions, monthly summaries and big-amount bills once, then checks how
 * SettleDataHelper totals one day's transactions by area and currency, reads a year of monthly
 * summaries, lists big-amount bills, and turns a date-range choice into a filter string plus its
 * named parameter. sums renders each row as "credit/debit" text and joins rows that share an area
 * or org name and currency with '+', so the expected strings show both the amounts and how many
 * rows came back. Only 2024-06-28 transactions are counted; the one of the day before never
 * appears.
 */
package kd.tmc.tda.common.helper;

import static kd.tmc.tda.common.TestData.date;
import static kd.tmc.tda.common.TestData.ids;
import static kd.tmc.tda.common.TestData.save;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.extplugin.PluginProxy;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.sdk.tmc.tda.extpoint.transdetail.ITransDetailGetDataInterface;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.tda.common.TestData;

/**
 * Bank transactions of 2024-06-28 at a CN bank, a bank with only the three-letter code CHN, a US
 * bank, a bank with blank codes and a clearing house; one of the day before. Monthly summaries of
 * 2023-05, 2023-06 and 2024-06; big-amount bills from 2023-12-31 to 2024-06-29.
 */
class SettleDataHelperTest {

    @BeforeAll
    static void seed() {
        TestData.seed();
        // Banks differ in two-letter and three-letter country codes and in finorgtype type; type
        // "1" marks the clearing-house bank.
        DynamicObject cn = bank("CN", "CHN", "0");
        DynamicObject chn = bank("  ", "CHN", "0");
        DynamicObject us = bank("US", "USA", "0");
        DynamicObject blank = bank(" ", " ", "0");
        DynamicObject clearing = bank("CN", "CHN", "1");
        // Only the 2024-06-28 rows of A1 and A2 show up in the day totals; B1's clearing-house row
        // and A1's 2024-06-27 row are left out.
        trans("A1", cn, TestData.cny, "2024-06-28", "1000", "0");
        trans("A1", us, TestData.usd, "2024-06-28", "0", "10");
        trans("A2", chn, TestData.cny, "2024-06-28", "200", "0");
        trans("A2", blank, TestData.cny, "2024-06-28", "5", "0");
        trans("B1", clearing, TestData.cny, "2024-06-28", "500", "0");
        trans("A1", cn, TestData.cny, "2024-06-27", "300", "0");
        // With 2024-06-28 as the query date, A1's 2023-06 summary is counted but its 2023-05 one
        // is not.
        summary("A1", "2023-05-01", TestData.cny, "1");
        summary("A1", "2023-06-01", TestData.cny, "2");
        summary("B1", "2024-06-01", TestData.usd, "3");
        // Bills 1 (before 2024-01-01) and 6 (after the query date) fall outside the six-month
        // list, leaving 2, 3, 4 and 5.
        big("A1", "2023-12-31", "1");
        big("A1", "2024-01-01", "2");
        big("B1", "2024-05-15", "3");
        big("A2", "2024-06-10", "4");
        big("B1", "2024-06-25", "5");
        big("A1", "2024-06-29", "6");
    }

    private static DynamicObject bank(String two, String three, String type) {
        return save("bd_finorginfo", "name", two + three + type, "country", save("bd_country", "twocountrycode", two, "threecountrycode", three),
                "finorgtype", save("bd_finorgtype", "type", type));
    }

    private static void trans(String org, DynamicObject bank, DynamicObject currency, String day, String credit, String debit) {
        save("bei_transdetail", "company", TestData.ORGS.get(org), "bank", bank, "currency", currency, "bizdate", date(day),
                "creditamount", new BigDecimal(credit), "debitamount", new BigDecimal(debit));
    }

    private static void summary(String org, String month, DynamicObject currency, String amount) {
        DynamicObject bill = save("tda_transdetailsummary", "org", TestData.ORGS.get(org), "monthdate", date(month));
        DynamicObject row = new DynamicObject();
        row.set("currency", currency);
        row.set("creditamount", new BigDecimal(amount));
        row.set("debitamount", BigDecimal.ZERO);
        row.set("creditcount", 1);
        row.set("debitcount", 0);
        row.set("area", "domestic");
        bill.getDynamicObjectCollection("entry").add(row);
        SaveServiceHelper.save(new DynamicObject[]{bill});
    }

    private static void big(String org, String day, String no) {
        save("tda_bigamountbill", "billno", no, "org", TestData.ORGS.get(org), "bizdate", date(day), "currency", TestData.cny,
                "creditamount", new BigDecimal("1000000"), "debitamount", BigDecimal.ZERO);
    }

    /** Credit/debit amounts in CNY summed per area (or org name) and currency. */
    private static String sums(DataSet ds, String key) {
        Map<String, String> sums = new TreeMap<>();
        for (Row row : ds) {
            // Any currency other than CNY is labelled USD; these are the only two currencies the
            // seeded rows use.
            String currency = TestData.cny.getPkValue().equals(row.getLong("currency")) ? "CNY" : "USD";
            // Rows with the same key are joined with '+', so three domestic CNY rows read
            // "1000/0+200/0+5/0".
            sums.merge(row.getString(key) + " " + currency, row.getBigDecimal("creditamount").stripTrailingZeros().toPlainString() + "/"
                    + row.getBigDecimal("debitamount").stripTrailingZeros().toPlainString(), (a, b) -> a + "+" + b);
        }
        return sums.toString();
    }

    private static DataSet transactions(String key, String... orgs) {
        return SettleDataHelper.queryTransDetail("test", (Long) TestData.view.getPkValue(), (Long) TestData.cny.getPkValue(),
                date("2024-06-28"), ids(orgs), key);
    }

    private static DataSet bigAmounts() {
        return SettleDataHelper.queryBigAmtSet("test", (Long) TestData.view.getPkValue(), ids("A1", "A2", "B1"), date("2024-06-28"));
    }

    private static String billnos(DataSet ds) {
        StringBuilder billnos = new StringBuilder();
        for (Row row : ds.orderBy(new String[]{"billno"})) {
            billnos.append(row.getString("billno"));
        }
        return billnos.toString();
    }

    @Test
    void dayTransactionsByAreaAndCurrencyWithoutClearingHouseBanks() {
        // The bank with only CHN and the bank with blank codes both count as domestic; the US
        // bank's 10 USD debit is reported as 72 in CNY.
        assertEquals("{domestic CNY=1000/0+200/0+5/0, overseas USD=0/72}", sums(transactions("trans", "A1", "A2", "B1"), "areaRange"));
        assertEquals("{domestic CNY=200/0+5/0}", sums(transactions("trans", "A2"), "areaRange"));
        // No orgs give no rows.
        assertEquals("{}", sums(transactions("trans"), "areaRange"));
        // With USD as the target currency, the 10 USD debit stays 10.
        assertEquals("{overseas USD=0/10}", sums(SettleDataHelper.queryTransDetail("test", (Long) TestData.view.getPkValue(), (Long) TestData.usd.getPkValue(),
                date("2024-06-28"), ids("A1"), "trans").filter("currency = " + TestData.usd.getPkValue()), "areaRange"));
        // With no extension registered, the extra filter is the always-true 1=1.
        assertEquals("1=1", SettleDataHelper.getExtendFilter().toString());
        // Registers an extension whose filter keeps only USD rows; the next query leaves only the
        // US bank's transaction.
        PluginProxy.register(ITransDetailGetDataInterface.class.getName(), (ITransDetailGetDataInterface) () -> new QFilter("currency", "=", TestData.usd));
        assertEquals("{overseas USD=0/72}", sums(transactions("extended", "A1", "A2", "B1"), "areaRange"));
    }

    @Test
    void summaryOfTwelveMonthsAndBigAmountsOfSixMonths() {
        // A1 has 2 CNY from 2023-06, and B1's 3 USD appears as 21.6 in CNY.
        assertEquals("{A1 CNY=2/0, B1 USD=21.6/0}", sums(SettleDataHelper.queryTransDetailsSummary("test", (Long) TestData.view.getPkValue(),
                (Long) TestData.cny.getPkValue(), ids("A1", "A2", "B1"), date("2024-06-28")), "org_name"));
        assertEquals("{B1 USD=3/0}", sums(SettleDataHelper.queryTransDetailsSummary("test", (Long) TestData.view.getPkValue(),
                (Long) TestData.usd.getPkValue(), ids("B1"), date("2024-06-28")), "org_name"));
        assertEquals("2345", billnos(bigAmounts()));
    }

    @Test
    void dateRangeFilterStringsNameTheirStartDate() {
        // Each entry holds the choice passed, the parameter name expected in the filter, that
        // parameter's start date, and the big-amount bills it keeps. A null choice falls back to
        // six_month and an unknown one to seven_day.
        String[][] choices = {{"one_month", "one_month", "2024-06-01", "45"}, {"two_month", "two_month", "2024-05-01", "345"},
                {"six_month", "six_month", "2024-01-01", "2345"}, {null, "six_month", "2024-01-01", "2345"},
                {"seven_day", "seven_day", "2024-06-21", "5"}, {"other", "seven_day", "2024-06-21", "5"}};
        for (String[] choice : choices) {
            Map<String, Object> params = new HashMap<>();
            String filter = SettleDataHelper.getFilterDateStr(date("2024-06-28"), choice[0], params);
            assertEquals("bizdate>=" + choice[1] + " " + choice[2], filter + " " + DateUtils.formatString((Date) params.get(choice[1]), "yyyy-MM-dd"));
            // The filter string is applied with the same parameter map it filled, which supplies
            // the start date by name.
            assertEquals(choice[3], billnos(bigAmounts().filter(filter, params)));
        }
        Map<String, Object> params = new HashMap<>();
        // 36,000,500 ms is 10 hours and 0.5 seconds later than date("2024-06-28"); the expected
        // start dates still equal the plain dates 2024-06-01 and 2024-06-21.
        SettleDataHelper.getFilterDateStr(new Date(date("2024-06-28").getTime() + 36_000_500L), "one_month", params);
        SettleDataHelper.getFilterDateStr(new Date(date("2024-06-28").getTime() + 36_000_500L), "seven_day", params);
        assertEquals(List.of(date("2024-06-01"), date("2024-06-21")), List.of(params.get("one_month"), params.get("seven_day")));
    }
}
