/*
 * Tests CreditDataHelper.getAllCreditLimit, which returns per credit limit its total and used
 * amount in a base currency, plus a domestic flag, for given orgs and a day. It also tests the
 * ICreditGetDataInterface extension through which a plugin supplies a filter. Seeding stores seven
 * limits and their uses once. The plugin registered there returns whatever replacement holds, and
 * that is null outside the test that sets it.
 */
package kd.tmc.tda.common.helper;

import static kd.tmc.tda.common.TestData.date;
import static kd.tmc.tda.common.TestData.ids;
import static kd.tmc.tda.common.TestData.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.extplugin.PluginProxy;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.sdk.tmc.tda.extpoint.credit.ICreditGetDataInterface;
import kd.tmc.tda.common.TestData;

/**
 * Credit limits at a domestic and a foreign bank: C1 (A1, revolving), C2 (A2, USD, not revolving),
 * the chain C0 &lt; C3 &lt; C4 of B1 (each extension's sourcebillids pointing back to the one it
 * extends), C5 and C6 of A1 closed on 2024-04-30 and 2024-07-01; and their uses with returns.
 */
class CreditDataHelperTest {
    /**
     * volatile makes the filter set by a test visible to the registered plugin on any thread that
     * calls it.
     */
    private static volatile QFilter replacement;

    @BeforeAll
    static void seed() {
        TestData.seed();
        DynamicObject bank = save("bd_finorginfo", "name", "Bank", "finorgtype", save("bd_finorgtype", "type", "0"),
                "bank_cate", save("bd_bankcgsetting", "name", "Bank group"), "country", save("bd_country", "twocountrycode", "CN", "threecountrycode", "CHN"));
        DynamicObject foreign = save("bd_finorginfo", "name", "Foreign bank", "finorgtype", save("bd_finorgtype", "type", "0"),
                "country", save("bd_country", "twocountrycode", "US", "threecountrycode", "USA"));
        DynamicObject c1 = credit("C1", "A1", bank, TestData.cny, "10000", "circle", "2024-01-01", "2024-12-31", null, null);
        DynamicObject c2 = credit("C2", "A2", foreign, TestData.usd, "1000", "single", "2024-01-01", "2024-12-31", null, null);
        DynamicObject c0 = credit("C0", "B1", bank, TestData.cny, "4000", "circle", "2022-01-01", "2024-12-31", null, null);
        DynamicObject c3 = credit("C3", "B1", bank, TestData.cny, "5000", "circle", "2023-01-01", "2024-12-31", null, c0);
        DynamicObject c4 = credit("C4", "B1", bank, TestData.cny, "8000", "circle", "2024-03-01", "2025-03-01", null, c3);
        credit("C5", "A1", bank, TestData.cny, "300", "circle", "2024-01-01", "2024-12-31", "2024-04-30", null);
        credit("C6", "A1", bank, TestData.cny, "400", "circle", "2024-01-01", "2024-12-31", "2024-07-01", null);
        // C1 uses 3000 on 02-01 with returns of 1000 on 03-01 and 500 on 07-01, plus a 500 use on
        // 06-15. Used is 3000 on 02-29 and 2000 from 03-01; on 07-01 it is 3000 − 1500 + 500 =
        // 2000.
        use(c1, "3000", "2024-02-01", null, "1000", "2024-03-01", "500", "2024-07-01");
        use(c1, "500", "2024-06-15", null);
        // C2 is not revolving, so its 100 return is not deducted: used stays 400, shown as 2800 in
        // CNY at a rate of 7.
        use(c2, "400", "2024-02-01", null, "100", "2024-04-01");
        use(c3, "700", "2023-03-10", null);
        // Only C4's 1000 use counts; the 2000 use with a loan-apply source type does not. Both are
        // dated 03-10, so on 03-01 C4 shows 0.
        use(c4, "2000", "2024-03-10", "cfm_loan_apply");
        use(c4, "1000", "2024-03-10", null);
        // Registered once for the class; while replacement is null the helper's own filter is
        // expected to apply.
        PluginProxy.register("kd.sdk.tmc.tda.extpoint.credit.ICreditGetDataInterface", (ICreditGetDataInterface) filter -> replacement);
    }

    private static DynamicObject credit(String no, String org, DynamicObject bank, DynamicObject currency, String total, String prop,
                                        String start, String end, String close, DynamicObject source) {
        DynamicObject credit = BusinessDataServiceHelper.newDynamicObject("cfm_creditlimit");
        Object[] values = {"number", no, "org", TestData.ORGS.get(org), "bank", bank, "currency", currency, "totalamt", new BigDecimal(total),
                "creditprop", prop, "startdate", date(start), "enddate", date(end), "closedate", close == null ? null : date(close),
                "status", "C", "banktype", "bd_finorginfo"};
        // values alternates field name and value, so each step sets one field.
        for (int i = 0; i < values.length; i += 2) {
            credit.set((String) values[i], values[i + 1]);
        }
        // An extension links back to the limit it extends through one sourcebillids row.
        if (source != null) {
            DynamicObject sourceRow = new DynamicObject();
            sourceRow.set("fbasedataid", source);
            credit.getDynamicObjectCollection("sourcebillids").add(sourceRow);
        }
        SaveServiceHelper.save(new DynamicObject[]{credit});
        return credit;
    }

    /** An audited use; returns are amount, day pairs. */
    private static void use(DynamicObject credit, String amount, String created, String sourceType, String... returns) {
        DynamicObject use = BusinessDataServiceHelper.newDynamicObject("cfm_credituse");
        use.set("creditlimit", credit);
        use.set("amount", new BigDecimal(amount));
        use.set("createtime", date(created));
        use.set("sourcetype", sourceType);
        use.set("billstatus", "C");
        for (int i = 0; i < returns.length; i += 2) {
            DynamicObject entry = new DynamicObject();
            entry.set("e_amount", new BigDecimal(returns[i]));
            entry.set("e_returntime", date(returns[i + 1]));
            use.getDynamicObjectCollection("returnentry").add(entry);
        }
        SaveServiceHelper.save(new DynamicObject[]{use});
    }

    /** Per credit number: total/used amount in CNY and the domestic flag. */
    private static Map<String, String> credits(List<Long> orgs, String day) {
        return credits(orgs, day, TestData.cny);
    }

    private static Map<String, String> credits(List<Long> orgs, String day, DynamicObject currency) {
        Map<String, String> rows = new TreeMap<>();
        // The view and the currency are passed by primary key; the currency sets the base for
        // totalamt and useamt.
        for (Row row : CreditDataHelper.getAllCreditLimit("test", (Long) TestData.view.getPkValue(), orgs, date(day), (Long) currency.getPkValue())) {
            rows.put(row.getString("number"), row.getBigDecimal("totalamt").stripTrailingZeros().toPlainString() + "/"
                    + row.getBigDecimal("useamt").stripTrailingZeros().toPlainString() + " " + row.getString("isdomestic"));
        }
        return rows;
    }

    @Test
    void creditLimitsAndTheirUseInBaseCurrencyAtTheGivenDay() {
        // On 05-31: C2 shows as 1000 × 7 and 400 × 7. C4 stands for its chain. C5 has closed,
        // while C6 is still open.
        assertEquals("{C1=10000/2000 1, C2=7000/2800 0, C4=8000/1000 1, C6=400/0 1}", credits(ids("A1", "A2", "B1"), "2024-05-31").toString());
        // On 06-01 the rate is 7.2, giving 7200 and 2880.
        assertEquals("{C2=7200/2880 0}", credits(ids("A2"), "2024-06-01").toString());
        // In USD the amounts stay as stored.
        assertEquals("{C2=1000/400 0}", credits(ids("A2"), "2024-06-01", TestData.usd).toString());

        QFilter filter = new QFilter("number", "=", "C1");
        replacement = filter;
        try {
            // getExtendFilter hands back the plugin's filter object itself.
            assertSame(filter, CreditDataHelper.getExtendFilter(new QFilter("org", "=", 0L)));
            // With the C1-only filter, A2's C2 no longer appears.
            assertEquals("{C1=10000/2000 1}", credits(ids("A1", "A2"), "2024-05-30").toString());
        } finally {
            replacement = null;
        }
    }

    @Test
    void anExtensionChainKeepsItsNewestStartedCredit() {
        // C4 starts on 03-01, so before that C3 is the newest started credit of the chain. C0
        // never shows.
        assertEquals("{C3=5000/700 1}", credits(ids("B1"), "2024-02-29").toString());
        assertEquals("{C4=8000/0 1}", credits(ids("B1"), "2024-03-01").toString());
    }

    @Test
    void revolvingCreditsDeductReturnsUpToTheDayAndClosedCreditsDropFromTheirCloseDay() {
        // C5 closes on 04-30 and is gone from that day; C6 closes on 07-01 and is gone by then.
        assertEquals("{C1=10000/3000 1, C5=300/0 1, C6=400/0 1}", credits(ids("A1"), "2024-02-29").toString());
        assertEquals("{C1=10000/2000 1, C6=400/0 1}", credits(ids("A1"), "2024-04-30").toString());
        assertEquals("{C1=10000/2000 1}", credits(ids("A1"), "2024-07-01").toString());
    }
}
