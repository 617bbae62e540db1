/*
 * Seeds three bank accounts with dates counted back from the current time, then checks that
 * filters built by QingRptFilterParamHelper from a report filter panel's parameter map pick the
 * expected account numbers. select runs the filter from initBankAcctFilter through
 * QueryServiceHelper and returns the matching numbers sorted and comma-joined, so every assertion
 * reads as the set of accounts that pass. Because the dates follow today, each account keeps its
 * place relative to the named date ranges whenever the tests run.
 */
package kd.tmc.tda.common.helper;

import static kd.tmc.tda.common.TestData.ORGS;
import static kd.tmc.tda.common.TestData.save;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.tda.common.TestData;

/**
 * Accounts, dated from today: BANK of A1 at a bank of category C1, with the bank interface, opened
 * this month; FIN of A2 at a finance company, multi-currency, opened 8 months ago; CLEAR of B1, a
 * clearing-house account at the same bank, opened 18 months ago and closed 3 months ago.
 */
class QingRptFilterParamHelperTest {
    /**
     * Kept in static fields so tests can pass these records as filter values.
     */
    private static DynamicObject category;
    private static DynamicObject bank;
    private static DynamicObject purpose;

    @BeforeAll
    static void seed() {
        TestData.seed();
        category = save("bd_bankcgsetting", "name", "C1");
        // Only this bank carries category C1; the finance company has no category and finorgtype
        // type "3".
        bank = save("bd_finorginfo", "name", "Bank", "bank_cate", category, "finorgtype", save("bd_finorgtype", "type", "0"));
        DynamicObject finCompany = save("bd_finorginfo", "name", "Finance company", "finorgtype", save("bd_finorgtype", "type", "3"));
        purpose = save("bd_acctpurpose", "name", "Payroll");
        Date now = DateUtils.getCurrentTime();
        account("BANK", "A1", bank, "0", true, purpose, "normal", false, DateUtils.getMinMonthDate(now), null);
        account("FIN", "A2", finCompany, "0", false, null, "normal", true, DateUtils.getLastMonth(now, 8), null);
        account("CLEAR", "B1", bank, "1", false, null, "closed", false, DateUtils.getLastMonth(now, 18), DateUtils.getLastMonth(now, 3));
    }

    private static void account(String number, String org, DynamicObject bank, String finorgtype, boolean bei, DynamicObject purpose,
                                String status, boolean multiCurrency, Date open, Date close) {
        save("bd_accountbanks", "number", number, "company", ORGS.get(org), "openorg", ORGS.get(org), "bank", bank,
                "finorgtype", finorgtype, "issetbankinterface", bei, "acctproperty", purpose, "acctstatus", status,
                "ismulcurrency", multiCurrency, "opendate", open, "closedate", close);
    }

    /**
     * Wraps records in a DynamicObjectCollection, the form in which the panel's multi-select
     * filters are passed.
     */
    private static DynamicObjectCollection of(DynamicObject... objects) {
        DynamicObjectCollection collection = new DynamicObjectCollection();
        java.util.Collections.addAll(collection, objects);
        return collection;
    }

    /** The paramMap of the report's filter panel: all three companies, institutions included unless said. */
    private static Map<String, Object> params(Object... pairs) {
        Map<String, Object> map = new HashMap<>();
        map.put("filter_company", of(ORGS.get("A1"), ORGS.get("A2"), ORGS.get("B1")));
        map.put("filter_isincludefinorg", true);
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }

    /**
     * A TreeSet sorts and de-duplicates the numbers; if nothing matches, the result is "".
     */
    private static String select(Map<String, Object> params) {
        Set<String> numbers = new TreeSet<>();
        for (DynamicObject account : QueryServiceHelper.query("bd_accountbanks", "number",
                QingRptFilterParamHelper.initBankAcctFilter(params))) {
            numbers.add(account.getString("number"));
        }
        return String.join(",", numbers);
    }

    @Test
    void bankAccountFilterSelectsTheCompaniesAccountsWithoutInstitutions() {
        assertEquals("BANK,CLEAR,FIN", select(params()));
        // Excluding institutions drops FIN, the account at the finance company.
        assertEquals("BANK,CLEAR", select(params("filter_isincludefinorg", false)));
        // initOrgFilter is used on its own here, with only the opening org set, and matches B1's
        // CLEAR.
        Map<String, Object> openOrgOnly = new HashMap<>();
        openOrgOnly.put("filter_openorg", of(ORGS.get("B1")));
        assertEquals("[CLEAR]", QueryServiceHelper.query("bd_accountbanks", "number",
                QingRptFilterParamHelper.initOrgFilter(openOrgOnly).toArray()).stream().map(o -> o.getString("number")).toList().toString());
    }

    @Test
    void eachFilterKeyNarrowsTheAccounts() {
        // FIN still passes the C1 category filter while institutions are included, even though its
        // finance company has no category. Excluding institutions removes it.
        assertEquals("BANK,CLEAR,FIN", select(params("filter_bankcare", of(category))));
        assertEquals("BANK,CLEAR", select(params("filter_isincludefinorg", false, "filter_bankcare", of(category))));
        assertEquals("BANK,CLEAR", select(params("filter_isincludefinorg", false, "filter_bank", of(bank))));
        // The interface flag is a comma-separated string; "false,NA" matches both accounts without
        // the bank interface.
        assertEquals("BANK", select(params("filter_isbeiinterface", "true")));
        assertEquals("CLEAR,FIN", select(params("filter_isbeiinterface", "false,NA")));
        assertEquals("BANK", select(params("filter_acctpurpose", of(purpose))));
        // A trailing comma in the status list still selects the closed account.
        assertEquals("CLEAR", select(params("filter_status", "closed,")));
        // "true" selects only the multi-currency account.
        assertEquals("FIN", select(params("filter_currency", "true")));
    }

    @Test
    void openAndCloseDateRanges() {
        // Opening months counted back from now: BANK 0, FIN 8 and CLEAR 18. This month and this
        // quarter match only BANK, one year adds FIN, and two years adds CLEAR.
        assertEquals("BANK", select(params("opendateranges", "thismonth")));
        assertEquals("BANK", select(params("opendateranges", "thisquarter")));
        assertEquals("BANK,FIN", select(params("opendateranges", "oneyear")));
        assertEquals("BANK,CLEAR,FIN", select(params("opendateranges", "twoyear")));
        assertEquals("BANK,CLEAR,FIN", select(params("opendateranges", "lastweek")));
        Date now = DateUtils.getCurrentTime();
        // The range from 20 months ago to 1 month ago holds CLEAR (18) and FIN (8), but not BANK,
        // which was opened this month.
        assertEquals("CLEAR,FIN", select(params("opendateranges_startdate", DateUtils.getLastMonth(now, 20),
                "opendateranges_enddate", DateUtils.getLastMonth(now, 1))));
        // CLEAR closed 3 months ago, so it falls within six months but not within this month.
        assertEquals("CLEAR", select(params("closedateranges", "sixmonth")));
        assertEquals("", select(params("closedateranges", "thismonth")));
        // The custom close range from 4 months ago to now contains CLEAR's closing date.
        assertEquals("CLEAR", select(params("closedateranges_startdate", DateUtils.getLastMonth(now, 4),
                "closedateranges_enddate", now)));
    }
}
