/*
 * Checks that filter values read from a form go into a params map and a page cache, and that
 * reading them back takes the cache first and params second. form() and cache() back the platform
 * interfaces with plain maps, so the test can change values between helper calls and inspect the
 * maps directly. A type and its linked value are treated as one pair.
 */
package kd.tmc.tda.common.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.algo.olap.util.Pair;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;

class TdaCommonHelperTest {

    /** A form with the controls "period" (a select) and "termtype"/"termvalue" (a type and its linked value). */
    private static IFormView form(Map<String, Object> values) {
        return new IFormView() {
            public Object getControl(String key) {
                // Only keys starting with period or term have a control; for missing this returns
                // null, so the helper skips that key.
                return key.startsWith("period") || key.startsWith("term") ? key : null;
            }

            public kd.bos.entity.datamodel.IDataModel getModel() {
                // The model reads the live map, so a value put later is seen by the next helper
                // call.
                return values::get;
            }
        };
    }

    private static IPageCache cache(Map<String, String> store) {
        return new IPageCache() {
            public String get(String key) {
                return store.get(key);
            }

            public void put(String key, String value) {
                store.put(key, value);
            }
        };
    }

    private static String typeLink(IPageCache cache, Map<String, Object> params) {
        // Joins the pair as type/value so that each assert fits on one line.
        Pair<String, String> pair = TdaCommonHelper.getTypeLinkValue(cache, params, "termtype", "termvalue");
        return pair.getValue0() + "/" + pair.getValue1();
    }

    @Test
    void filterValuesGoToTheParamsAndThePageCacheAndComeBackCacheFirst() {
        Map<String, Object> values = new HashMap<>();
        values.put("period", "month");
        values.put("termtype", "year");
        Map<String, Object> params = new HashMap<>();
        Map<String, String> store = new HashMap<>();
        IFormView view = form(values);
        TdaCommonHelper.putSelectValue(view, params, "period");
        // There is no control for missing, so params gains nothing.
        TdaCommonHelper.putSelectValue(view, params, "missing");
        // termvalue is still unset, so neither params nor the cache receive the pair, as the next
        // two asserts show.
        TdaCommonHelper.putTypeLinkValue(view, params, "termtype", "termvalue");
        TdaCommonHelper.cacheTypeLinkValue(view, cache(store), "termtype", "termvalue");
        assertEquals("{period=month}", params.toString());
        assertEquals("{}", store.toString());

        values.put("termvalue", "3");
        TdaCommonHelper.putTypeLinkValue(view, params, "termtype", "termvalue");
        TdaCommonHelper.cacheTypeLinkValue(view, cache(store), "termtype", "termvalue");
        // The form now says season while params keep month, so the two sources can be told apart.
        values.put("period", "season");
        TdaCommonHelper.cacheSelectValue(view, cache(store), "period");
        assertEquals("month", params.get("period"));
        // The cache comes first and gives season; with a null cache, the month in params comes
        // back.
        assertEquals("season", TdaCommonHelper.getSelectValue(cache(store), params, "period"));
        assertEquals("month", TdaCommonHelper.getSelectValue(null, params, "period"));

        // A type in the cache wins, giving day together with the value 3.
        store.put("termtype", "day");
        assertEquals("day/3", typeLink(cache(store), params));
        store.remove("termtype");
        // Once the type is gone from the cache, the whole pair comes from params, so year and the
        // 5 put there are returned.
        params.put("termvalue", "5");
        assertEquals("year/5", typeLink(cache(store), params));
    }
}
