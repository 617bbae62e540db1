/*
 * Seeds two bank loans, a lease and a cash account under the test view, runs
 * CacheManager.cachePreHeating for one view and day, and reads the cache entries it left, using
 * each helper's own getCacheKey. The checks cover which month-ends the debt entries cover, which
 * bills the debt and cost entries hold, that the cash entry goes away with the snapshot entries,
 * and that with the cache flag off the warm-up leaves no entries. Amounts are read in CNY, the
 * view's base currency, so B1's USD loan appears converted.
 */
package kd.tmc.tda.common.cache;

import static kd.tmc.tda.common.TestData.date;
import static kd.tmc.tda.common.TestData.save;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.util.Date;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.DynamicObjectType;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.fbp.common.helper.DataSetCacheManagerHelper;
import kd.tmc.tda.common.TestData;
import kd.tmc.tda.common.helper.CashFundsDataHelper;
import kd.tmc.tda.common.helper.FinanceCostDataHelper;
import kd.tmc.tda.common.helper.FinanceDataHelper;
import kd.tmc.tda.common.helper.SysParamHelper;

/** A1 has a bank loan of 1000 CNY from 2024-01-10 at 3.6 %, a lease of 500 CNY and an account with 500 CNY; B1 a loan of 100 USD from 2024-02-01. */
class CachePreHeatingTest {

    @BeforeAll
    static void seed() {
        TestData.seed();
        SysParamHelper.getQueryCacheFlag();
        // Each account balance references a bank, so one is created up front for the account saved
        // below.
        DynamicObject bank = save("bd_finorginfo", "name", "Bank", "finorgtype", save("bd_finorgtype", "type", "0"));
        loan("L1", "A1", TestData.cny, "1000", "2024-01-10");
        loan("L2", "B1", TestData.usd, "100", "2024-02-01");
        save("fa_lease_contract", "billno", "LEASE1", "org", TestData.ORGS.get("A1"), "billstatus", "C", "currency", TestData.cny,
                "amount", new BigDecimal("500"), "startdate", date("2024-01-01"), "enddate", date("2026-01-01"), "startinterestrate", new BigDecimal("4"));
        save("fbp_acctbalance", "accountbank", save("bd_accountbanks", "number", "A1-CNY", "company", TestData.ORGS.get("A1"), "bank", bank),
                "currency", TestData.cny, "bizdate", date("2024-03-01"), "balance", new BigDecimal("500"), "restrictedamt", BigDecimal.ZERO);
    }

    /**
     * Saves a loan bill whose draw amount is the given amount, with start and business date both
     * set to start, expiry on 2025-12-31, and a fixed 3.6 rate that is also its single
     * rate-adjustment entry effective from start.
     */
    private static void loan(String number, String org, DynamicObject currency, String amount, String start) {
        DynamicObjectCollection rates = new DynamicObjectCollection(new DynamicObjectType("rateadjust_entry"));
        rates.add(rates.getDynamicObjectType().createInstance());
        rates.get(0).set("ra_yearrate", new BigDecimal("3.6"));
        rates.get(0).set("ra_effectdate", date(start));
        save("cfm_loanbill", "billno", number, "org", TestData.ORGS.get(org), "billstatus", "C", "loantype", "loan", "creditortype", "bank",
                "currency", currency, "drawamount", new BigDecimal(amount), "startintdate", date(start), "bizdate", date(start),
                "expiredate", date("2025-12-31"), "loanrate", new BigDecimal("3.6"), "interesttype", "fixed", "rateadjust_entry", rates);
    }

    /** The distinct rows of the cache entry, as the given fields; "none" without an entry. */
    private static String cached(String key, String... fields) {
        // Reads the entry stored under algo key "test", the key the warm-up stored under; a key
        // with no entry gives null and prints as "none".
        DataSet ds = DataSetCacheManagerHelper.getDataSetFromCache("test", key);
        if (ds == null) {
            return "none";
        }
        // A sorted set is used, so the result does not depend on row order and duplicate rows
        // print once.
        java.util.Set<String> rows = new java.util.TreeSet<>();
        for (Row row : ds) {
            StringBuilder text = new StringBuilder();
            for (String field : fields) {
                text.append(' ').append(row.get(field));
            }
            rows.add(text.toString().trim());
        }
        return rows.toString();
    }

    @Test
    void warmUpFillsDebtCostAndCashOfTheViewAndDateOnlyWithTheCacheOn() {
        Long view = (Long) TestData.view.getPkValue();
        Long cny = (Long) TestData.cny.getPkValue();
        Date day = date("2024-03-31");
        CacheManager.cachePreHeating(view, day);
        // L2's 100 USD shows as 700 because the seeded USD rate of 7, effective 2024-01-01, is the
        // one in force on 2024-03-31: 100 × 7 = 700.
        assertEquals("[L1 1000, L2 700]", cached(FinanceDataHelper.getCacheKey(view, day, cny), "billno", "repayamount"));
        // On 2024-01-31 only L1, which started on 2024-01-10, is outstanding; L2 starts on
        // 2024-02-01.
        assertEquals("[L1 1000]", cached(FinanceDataHelper.getCacheKey(view, date("2024-01-31"), cny), "billno", "repayamount"));
        // The month-end 2023-04-30 has an entry that is empty because no loan had started yet,
        // while 2023-03-31 has no entry at all, so the warm-up covers the month-ends from
        // 2023-04-30 through the day.
        assertEquals("[]", cached(FinanceDataHelper.getCacheKey(view, date("2023-04-30"), cny), "billno"));
        assertEquals("none", cached(FinanceDataHelper.getCacheKey(view, date("2023-03-31"), cny), "billno"));
        // The cost entry for the day lists the lease together with both loans.
        assertEquals("[L1, L2, LEASE1]", cached(FinanceCostDataHelper.getCacheKey(view, day, cny), "billno"));
        assertEquals("[500]", cached(CashFundsDataHelper.getCacheKey(view, day, false, cny), "realvalibalance"));

        // Clearing the snapshot entries also removes the warm-up's cash entry, so the warm-up's
        // entries count among them.
        CacheManager.clearSnapDataSetCache(null);
        assertEquals("none", cached(CashFundsDataHelper.getCacheKey(view, day, false, cny), "realvalibalance"));

        // With the query cache flag off, a second warm-up leaves neither a debt nor a cash entry
        // behind.
        DynamicObject sysParam = BusinessDataServiceHelper.loadSingle("tda_sysparam", "id", null);
        sysParam.set("isquerydatacache", false);
        SaveServiceHelper.save(new DynamicObject[]{sysParam});
        CacheManager.cachePreHeating(view, day);
        assertEquals("none", cached(FinanceDataHelper.getCacheKey(view, day, cny), "billno"));
        assertEquals("none", cached(CashFundsDataHelper.getCacheKey(view, day, false, cny), "realvalibalance"));
    }
}
