/*
 * Stores a small group with cash accounts through the platform's save calls, then asks
 * CashFundsDataHelper for the account balances of two companies on one day and prints them. G is
 * placed above A and B in org view V1. A holds a CNY and a USD account and B a CNY account, all at
 * one bank, and each account has one balance row dated before the query day. The helper gets the
 * view and CNY as base currency in the same paramMap shape a report plug-in passes, and its rows
 * are printed with ids turned back into numbers.
 */
package kd.tmc.tda.example;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.tda.common.helper.CashFundsDataHelper;

/**
 * Plays the host for the cash-balance job: stores a group G with companies A and B, a CNY and a
 * USD account of A and a CNY account of B with their balances, then asks the library, as a report
 * plug-in would, for the balances of A and B on 2024-03-31 in CNY.
 */
public class CashBalanceExample {
    public static void main(String[] args) {
        RequestContext.get().setCurrUserId(1L);
        DynamicObject cny = save("bd_currency", "number", "CNY");
        DynamicObject usd = save("bd_currency", "number", "USD");
        // Gives USD a rate of 7.1 into CNY, effective 2024-01-01, which is before the query day of
        // 2024-03-31.
        save("bd_exrate", "fromcurrency", usd, "tocurrency", cny, "rate", new BigDecimal("7.1"), "effectdate", date("2024-01-01"));
        DynamicObject view = save("fbd_companysysviewsch", "number", "V1");
        DynamicObject g = save("bos_org", "number", "G", "currency", cny);
        DynamicObject a = save("bos_org", "number", "A", "currency", cny);
        DynamicObject b = save("bos_org", "number", "B", "currency", cny);
        // The three structure rows make G the root of view V1 and put A and B under it; the helper
        // receives this view through paramMap.
        save("bos_org_structure", "view", view, "org", g);
        save("bos_org_structure", "view", view, "org", a, "parent", g);
        save("bos_org_structure", "view", view, "org", b, "parent", g);
        DynamicObject bank = save("bd_finorginfo", "name", "Bank", "finorgtype", save("bd_finorgtype", "type", "0"));
        DynamicObject a1 = save("bd_accountbanks", "number", "A-CNY", "company", a, "bank", bank);
        DynamicObject a2 = save("bd_accountbanks", "number", "A-USD", "company", a, "bank", bank);
        DynamicObject b1 = save("bd_accountbanks", "number", "B-CNY", "company", b, "bank", bank);
        // A's CNY account has 1200 in balance with 200 of it restricted; its other two balance
        // rows have no restricted amount.
        save("fbp_acctbalance", "accountbank", a1, "currency", cny, "bizdate", date("2024-03-28"), "balance", new BigDecimal("1200"), "restrictedamt", new BigDecimal("200"));
        save("fbp_acctbalance", "accountbank", a2, "currency", usd, "bizdate", date("2024-03-15"), "balance", new BigDecimal("100"), "restrictedamt", BigDecimal.ZERO);
        save("fbp_acctbalance", "accountbank", b1, "currency", cny, "bizdate", date("2024-02-29"), "balance", new BigDecimal("500"), "restrictedamt", BigDecimal.ZERO);

        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("orgview", view);
        paramMap.put("basecurrency", cny.getPkValue());
        // Only A and B are asked for, so G's own accounts are not part of the query; every balance
        // row is dated on or before 2024-03-31.
        DataSet ds = CashFundsDataHelper.getFundDataSet("example", Arrays.asList((Long) a.getPkValue(), (Long) b.getPkValue()),
                date("2024-03-31"), paramMap, false, true);
        System.out.println("company account currency available restricted");
        for (Row row : ds) {
            // Each column prints in the order of the header line; company, account and currency
            // come back as ids and are turned into numbers through number().
            System.out.println(number("bos_org", row.getLong("company")) + " " + number("bd_accountbanks", row.getLong("accountbank")) + " "
                    + number("bd_currency", row.getLong("currency")) + " " + row.getBigDecimal("realvalibalance") + " " + row.getBigDecimal("realrestrictedamt"));
        }
    }

    /**
     * Loads the object of the entity with that id and returns its number, so output shows codes
     * such as A-USD instead of ids.
     */
    private static String number(String entity, Long id) {
        return BusinessDataServiceHelper.load(new Object[]{id}, kd.bos.entity.EntityMetadataCache.getDataEntityType(entity))[0].getString("number");
    }

    private static java.util.Date date(String text) {
        return DateUtils.stringToDate(text, "yyyy-MM-dd");
    }

    /**
     * Takes property names and values in alternating pairs, for example ("number", "CNY"), and
     * saves at once so later objects can reference this one; an odd count of values fails with an
     * index error on the last name.
     */
    private static DynamicObject save(String entity, Object... values) {
        DynamicObject object = BusinessDataServiceHelper.newDynamicObject(entity);
        for (int i = 0; i < values.length; i += 2) {
            object.set((String) values[i], values[i + 1]);
        }
        SaveServiceHelper.save(new DynamicObject[]{object});
        return object;
    }
}
