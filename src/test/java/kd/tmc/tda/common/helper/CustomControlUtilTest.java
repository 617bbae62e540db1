/*
 * Checks how a designer control's data is built from a report plug-in given only by class name. It
 * also checks how the parameter map is read from a form, a user's default set or platform
 * defaults. seed stores bank accounts of A1, A2 and B1 with dated CNY balances once for all tests.
 * BalancePlugin answers the query and shapes the columns, while view fakes a form whose controls
 * and model values come from one map, so getParamMap(view(...)) feeds customControlDataForPlugin.
 */
package kd.tmc.tda.common.helper;

import static kd.tmc.tda.common.TestData.ORGS;
import static kd.tmc.tda.common.TestData.date;
import static kd.tmc.tda.common.TestData.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDException;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fbp.common.helper.TmcOrgDataHelper;
import kd.tmc.fbp.common.snap.IDataSnapExecute;
import kd.tmc.tda.common.TestData;

/** Balances of accounts of A1, A2 and B1 in CNY; the designer control shows those of the selected org's subtree. */
class CustomControlUtilTest {

    @BeforeAll
    static void seed() {
        // Runs before the saves below, which read ORGS and TestData.cny.
        TestData.seed();
        balance(save("bd_accountbanks", "number", "A1-1", "company", ORGS.get("A1")), "2024-03-01", "1400");
        DynamicObject a2 = save("bd_accountbanks", "number", "A2-1", "company", ORGS.get("A2"));
        // A2 gets two balances; a query dated 2024-03-31 reaches only the 700 one.
        balance(a2, "2024-03-02", "700");
        balance(a2, "2024-05-02", "70");
        // B1 lies outside org A's subtree, so its 7 never appears in the control data of the first
        // test.
        balance(save("bd_accountbanks", "number", "B1-1", "company", ORGS.get("B1")), "2024-03-02", "7");
    }

    private static void balance(DynamicObject account, String day, String amount) {
        save("fbp_acctbalance", "accountbank", account, "currency", TestData.cny, "bizdate", date(day), "balance", new BigDecimal(amount));
    }

    /** The report plug-in that the host hands in: balances up to the query date, methods found by name. */
    public static class BalancePlugin extends AmountPlugin {
        @Override
        public DataSet data(QFilter[] filters) {
            // Optional.get throws NoSuchElementException if no filter is on querydate, so the
            // caller must always pass one.
            Object day = Arrays.stream(filters).filter(f -> "querydate".equals(f.getProperty())).findFirst().get().getValue();
            // Returns every balance on or before the query day, ordered by account number; the org
            // cut happens later in filterResultDataSet, and the aliases company, number and amount
            // are the names the other methods rely on.
            return QueryServiceHelper.queryDataSet("test", "fbp_acctbalance", "accountbank.company company, accountbank.number number, balance amount",
                    new QFilter("bizdate", "<=", day).toArray(), "number");
        }

        /**
         * Private and not called in this class; the helper reaches it by name, as it does
         * getColumnItems and translateCellDisplay.
         */
        private DataSet filterResultDataSet(DataSet ds, Map<String, Object> paramMap) {
            // The subordinate orgs of the form's org within the form's org view; for org A the
            // expected output keeps A1 and A2 and drops B1.
            List<Long> orgs = TmcOrgDataHelper.getAllSubordinateOrgs(((DynamicObject) paramMap.get("orgview")).getLong("id"),
                    Collections.singletonList(((DynamicObject) paramMap.get("org")).getLong("id")), true, true);
            // The list is bound to the name orgs that the filter expression refers to.
            return ds.filter("company in orgs", Collections.singletonMap("orgs", orgs));
        }

        /**
         * Pairs of field and header; their order sets both the dataindex and the header row of the
         * output, and qingsort is filled with the 0-based row number.
         */
        private List<Object[]> getColumnItems() {
            return Arrays.asList(new Object[]{"qingsort", "No."}, new Object[]{"number", "Account"}, new Object[]{"amount", "Amount"});
        }

        private Object translateCellDisplay(String field, Object value, Row row) {
            // Suffixes the account number with A1 or other by the row's company, giving A1-1/A1
            // and A2-1/other in the expected rows.
            return "number".equals(field) ? value + "/" + (row.getLong("company").equals(TestData.id("A1")) ? "A1" : "other") : value;
        }
    }

    public abstract static class AmountPlugin implements IDataSnapExecute {
        @Override
        public DataSet data(String algoKey, String entityName, QFilter[] filters) {
            return null;
        }

        /**
         * Protected and declared only in this base class, so finding it for a BalancePlugin means
         * the lookup climbs the superclass chain.
         */
        protected Set<String> getAmountFields() {
            return Collections.singleton("amount");
        }
    }

    private static IFormView view(Map<String, Object> values) {
        // A key counts as a control on the form only when the map holds it, and the model reads
        // values from the same map; a missing key yields null from both.
        return new IFormView() {
            public Object getControl(String key) {
                return values.containsKey(key) ? key : null;
            }

            public kd.bos.entity.datamodel.IDataModel getModel() {
                return values::get;
            }
        };
    }

    @Test
    void controlDataOfTheFormsOrgAndDateInItsCurrencyAndUnit() {
        Map<String, Object> values = new HashMap<>();
        values.put("orgview", TestData.view);
        values.put("org", ORGS.get("A"));
        values.put("querydate", date("2024-03-31"));
        values.put("currency", TestData.usd);
        values.put("amountunit", "10");
        // 20 and 10 are 1400 and 700 each divided by 70, one factor for both rows from the USD
        // currency and the amountunit of 10; B1's balance and A2's later 70 are absent.
        assertEquals("{\"dataindex\":[[\"qingsort\",\"No.\"],[\"number\",\"Account\"],[\"amount\",\"Amount\"]],"
                        + "\"rows\":[[\"No.\",\"Account\",\"Amount\"],[0,\"A1-1/A1\",20],[1,\"A2-1/other\",10]]}",
                CustomControlUtil.customControlDataForPlugin(BalancePlugin.class.getName(), CustomControlUtil.getParamMap(view(values))));
    }

    private static Object pk(Object object) {
        return ((DynamicObject) object).getPkValue();
    }

    @Test
    void paramsComeFromTheFormOrTheUsersDefaultSetOrThePlatformDefaults() {
        // Starts from TestData's full parameter set and adds term settings.
        Map<String, Object> values = new HashMap<>(TestData.paramMap());
        values.put("termtype", "month");
        values.put("term", "3");
        values.put("ccrtermtype", "year");
        values.put("custsupptype", "");
        // Only these eight properties, in this order, become filters; ccrtermtype and the blank
        // custsupptype add none.
        assertEquals("[orgview, org, querydate, amountunit, currency, basecurrency, termtype, term]", Arrays.toString(Arrays.stream(
                CustomControlUtil.getQueryFilters(CustomControlUtil.getParamMap(view(values)))).map(QFilter::getProperty).toArray()));

        // A view with no controls, so every parameter falls back to stored defaults.
        IFormView bare = view(Collections.emptyMap());
        DynamicObject platformView = TestData.save("fbd_companysysviewsch", "id", 8L, "number", "F8");
        TestData.save("bd_currency", "id", 1L, "number", "C1");
        // G is placed at the root of platform view 8, which the expected default org follows.
        save("bos_org_structure", "view", platformView, "org", ORGS.get("G"), "parent", null);
        Map<String, Object> params = CustomControlUtil.getParamMap(bare);
        // Without a user default set the view, org and currency are the platform ones and
        // amountunit is 100000000.
        assertEquals(Arrays.asList(8L, ORGS.get("G").getPkValue(), 1L, "100000000", TestData.cny.getPkValue()), Arrays.asList(
                pk(params.get("orgview")), pk(params.get("org")), pk(params.get("currency")), params.get("amountunit"), params.get("basecurrency")));

        // A default set for user 1 overrides the view and amountunit; the expected currency then
        // becomes CNY while the org stays G.
        save("tda_userdefaultset", "user", 1L, "orgview", TestData.view, "amountunit", "10000");
        params = CustomControlUtil.getParamMap(bare);
        assertEquals(Arrays.asList(TestData.view.getPkValue(), ORGS.get("G").getPkValue(), TestData.cny.getPkValue(), "10000"), Arrays.asList(
                pk(params.get("orgview")), pk(params.get("org")), pk(params.get("currency")),
                params.get("amountunit")));
    }

    @Test
    void pluginMethodsAreFoundByNameUpTheClassChainAndFailuresGiveNoData() {
        BalancePlugin plugin = new BalancePlugin();
        assertEquals(Collections.singleton("amount"), TdaCommonHelper.getAmountFields(plugin));
        // An unknown method name gives null rather than an exception.
        assertNull(TdaCommonHelper.invokeMethod(plugin, "missing"));
        // An argument list that fits no getColumnItems signature surfaces as KDException.
        assertThrows(KDException.class, () -> TdaCommonHelper.invokeMethod(plugin, "getColumnItems", "unexpected"));
        // A class that cannot be loaded yields an empty string instead of an exception.
        assertEquals("", CustomControlUtil.customControlDataForPlugin("kd.x.NoSuchPlugin", TestData.paramMap()));
    }
}
