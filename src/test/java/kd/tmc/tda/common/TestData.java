package kd.tmc.tda.common;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.fbp.common.util.DateUtils;

/**
 * The host's part in the tests: an org view whose tree is group G over A (with A1, A2) and B (with
 * B1), the currencies CNY (G's base currency) and USD, and USD rates of 7 from 2024-01-01 and 7.2
 * from 2024-06-01. Seeded once into the shared store through the platform's own calls.
 */
public final class TestData {
    public static DynamicObject cny;
    public static DynamicObject usd;
    public static DynamicObject view;
    public static final Map<String, DynamicObject> ORGS = new HashMap<>();

    private TestData() {
    }

    public static synchronized void seed() {
        if (view != null) {
            return;
        }
        RequestContext.get().setCurrUserId(1L);
        cny = save("bd_currency", "number", "CNY", "name", "CNY");
        usd = save("bd_currency", "number", "USD", "name", "USD");
        save("bd_exrate", "fromcurrency", usd, "tocurrency", cny, "rate", new BigDecimal("7"), "effectdate", date("2024-01-01"));
        save("bd_exrate", "fromcurrency", usd, "tocurrency", cny, "rate", new BigDecimal("7.2"), "effectdate", date("2024-06-01"));
        view = save("fbd_companysysviewsch", "number", "V1", "name", "Group view");
        String[][] tree = {{"G", null}, {"A", "G"}, {"B", "G"}, {"A1", "A"}, {"A2", "A"}, {"B1", "B"}};
        for (String[] node : tree) {
            DynamicObject org = save("bos_org", "number", node[0], "name", node[0], "currency", cny, "parent", ORGS.get(node[1]));
            ORGS.put(node[0], org);
            save("bos_org_structure", "view", view, "org", org, "parent", ORGS.get(node[1]));
        }
    }

    public static Long id(String org) {
        return (Long) ORGS.get(org).getPkValue();
    }

    public static List<Long> ids(String... orgs) {
        return Arrays.stream(orgs).map(TestData::id).collect(java.util.stream.Collectors.toList());
    }

    /** The paramMap a report plug-in hands in: the org view object and the base currency id. */
    public static Map<String, Object> paramMap() {
        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("orgview", view);
        paramMap.put("basecurrency", cny.getPkValue());
        return paramMap;
    }

    public static java.util.Date date(String text) {
        return DateUtils.stringToDate(text, "yyyy-MM-dd");
    }

    /** Stores a new object of the entity with the given property-value pairs. */
    public static DynamicObject save(String entity, Object... values) {
        DynamicObject object = BusinessDataServiceHelper.newDynamicObject(entity);
        for (int i = 0; i < values.length; i += 2) {
            object.set((String) values[i], values[i + 1]);
        }
        SaveServiceHelper.save(new DynamicObject[]{object});
        return object;
    }
}
