/*
 * Checks InterCompanyLoansDataHelper and InterCompanyLoansTermHelper on a fixed set of borrowing
 * (cfm_loanbill) and lending (ifm_loanbill) bills. The seed builds the bills with bill() and adds
 * rate, plan and extension rows with entry(). It also records one audited repayment of 200 on L1
 * and 100 on F1. rows() turns a result into sorted text lines, naming the counterparty org through
 * org() and trimming numbers through number(). loans() wraps the data query for a given org list,
 * date, viewing org, side and range. As the returned bill numbers show, borrowing queries pass
 * true and lending queries pass false.
 */
package kd.tmc.tda.common.helper;

import static kd.tmc.tda.common.TestData.date;
import static kd.tmc.tda.common.TestData.id;
import static kd.tmc.tda.common.TestData.ids;
import static kd.tmc.tda.common.TestData.save;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.fbp.common.helper.TmcOrgDataHelper;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.tda.common.TestData;

/**
 * Borrowing bills (cfm_loanbill): L1 of A1 from the settlement centre run by G (rates 3.5, then 4
 * from May; plan 300 + 700; 200 repaid), L2 of B1 in USD from a partner that is A2 (extended to
 * 2026-08-01; plan 40 + 60 USD), L3 of A2 from an outside partner, L4 of A1 from A2 itself; L5 is
 * not audited, L6 cleared and L7 not started by 2024-06-30. Lending bills (ifm_loanbill): F1 of G
 * to A1 (rate 3; plan 500 + 300; 100 repaid), F2 of A2 to B1, F3 of B to an outside partner (USD),
 * F4 of A1 to a partner that is A2.
 */
class InterCompanyLoansTest {
    /**
     * Common non-equity, non-perpetual product given to every bill.
     */
    private static DynamicObject product;

    @BeforeAll
    static void seed() {
        TestData.seed();
        product = save("cfm_finproduct", "name", "Loan", "equitytool", false, "perpetualbond", false);
        // Finance org of G, so L1's counterparty comes out as G.
        DynamicObject centre = save("bd_finorginfo", "name", "Settlement centre", "org", TestData.ORGS.get("G"));
        // A partner tied to company A2, so the counterparty of L2 and F4 is the in-group org A2.
        DynamicObject partnerA2 = save("bd_bizpartner", "name", "A2", "internal_company", TestData.ORGS.get("A2"));
        // Has no internal company, so its bills show '-' as counterparty, isoutgroup 1 and no
        // offset.
        DynamicObject outside = save("bd_bizpartner", "name", "Outside");
        DynamicObject l1 = bill("cfm_loanbill", "L1", "A1", "loan", "1000", "2025-01-01", "creditortype", "settlecenter", "creditor", centre);
        entry(l1, "rateadjust_entry", "ra_yearrate", new BigDecimal("3.5"), "ra_effectdate", date("2024-01-01"));
        // From 2024-05-01 the rate is 4, the rate every L1 row reports at 2024-06-30.
        entry(l1, "rateadjust_entry", "ra_yearrate", new BigDecimal("4"), "ra_effectdate", date("2024-05-01"));
        entry(l1, "repayplan_entry", "exrepaymentdate", date("2024-09-30"), "exdrawamount", new BigDecimal("300"));
        entry(l1, "repayplan_entry", "exrepaymentdate", date("2025-01-01"), "exdrawamount", new BigDecimal("700"));
        DynamicObject l2 = bill("cfm_loanbill", "L2", "B1", "entrust", "100", "2026-02-01", "creditortype", "bizpartner",
                "creditor", partnerA2, "currency", TestData.usd);
        entry(l2, "repayplan_entry", "exrepaymentdate", date("2025-02-01"), "exdrawamount", new BigDecimal("40"));
        entry(l2, "repayplan_entry", "exrepaymentdate", date("2026-02-01"), "exdrawamount", new BigDecimal("60"));
        // The extension is dated 2024-03-01 and tied to L2 by id, and it moves L2's expiry to
        // 2026-08-01. From 2024-06-30 that is 2y, 1m and 2d, the residual term in the rows.
        entry(save("cfm_contractextendbill", "bizdate", date("2024-03-01")), "loanbilllist", "drawbillid", l2.getPkValue(),
                "lrenewalexpiredate", date("2026-08-01"));
        bill("cfm_loanbill", "L3", "A2", "ec", "500", "2024-12-31", "creditortype", "bizpartner", "creditor", outside);
        // L4 to L7 are the same 90 loan from A2. L5 is unaudited (A), L6 was cleared on 2024-06-01
        // and L7 starts 2024-07-01, so at 2024-06-30 only L4 counts.
        for (String no : new String[]{"L4", "L5", "L6", "L7"}) {
            bill("cfm_loanbill", no, "A1", "entrust", "90", "2025-06-30", "creditortype", "innerunit", "creditor", TestData.ORGS.get("A2"),
                    "billstatus", no.equals("L5") ? "A" : "C", "cleardate", no.equals("L6") ? date("2024-06-01") : null,
                    "startintdate", date(no.equals("L7") ? "2024-07-01" : "2024-01-01"));
        }
        DynamicObject f1 = bill("ifm_loanbill", "F1", "A1", "loan", "800", "2025-01-01", "creditortype", "settlecenter", "creditorg", TestData.ORGS.get("G"));
        entry(f1, "rateadjust_entry", "ra_yearrate", new BigDecimal("3"), "ra_effectdate", date("2024-01-01"));
        entry(f1, "repayplan_entry", "exrepaymentdate", date("2024-12-01"), "exdrawamount", new BigDecimal("500"));
        entry(f1, "repayplan_entry", "exrepaymentdate", date("2025-01-01"), "exdrawamount", new BigDecimal("300"));
        bill("ifm_loanbill", "F2", "B1", "entrust", "400", "2025-06-30", "creditorg", TestData.ORGS.get("A2"), "debtortype", "innerunit",
                "debtor", TestData.ORGS.get("B1"));
        // Has no owning org; its 50 USD shows as 360 CNY at 7.2.
        bill("ifm_loanbill", "F3", null, "ec", "50", "2025-06-30", "creditorg", TestData.ORGS.get("B"), "debtortype", "bizpartner",
                "debtor", outside, "currency", TestData.usd);
        bill("ifm_loanbill", "F4", "A2", "ec", "60", "2025-06-30", "creditorg", TestData.ORGS.get("A1"), "debtortype", "bizpartner", "debtor", partnerA2);
        // One audited repayment covers both sides: 200 off L1 and 100 off F1.
        DynamicObject repayment = save("cfm_repaymentbill", "bizdate", date("2024-04-01"), "billstatus", "C");
        entry(repayment, "loans", "e_loanbill", l1, "e_repayamount", new BigDecimal("200"));
        entry(repayment, "loans", "e_loanbill", f1, "e_repayamount", new BigDecimal("100"));
    }

    /**
     * Saves a bill from default pairs (CNY, start 2024-01-01, status C, the shared product), plus
     * org and any extra pairs. A null org is stored as null, as for F3.
     */
    private static DynamicObject bill(String entity, String no, String org, String type, String amount, String expire, Object... more) {
        List<Object> values = new ArrayList<>(List.of("billno", no, "loantype", type, "currency", TestData.cny, "drawamount", new BigDecimal(amount),
                "startintdate", date("2024-01-01"), "expiredate", date(expire), "billstatus", "C", "finproduct", product));
        Collections.addAll(values, "org", org == null ? null : TestData.ORGS.get(org));
        // Extra pairs follow the defaults, so a field named in both (billstatus, currency,
        // startintdate) appears twice in the array, with the extra value last.
        Collections.addAll(values, more);
        return save(entity, values.toArray());
    }

    /** Adds an entry row to the stored bill and saves it again. */
    private static void entry(DynamicObject bill, String entry, Object... values) {
        DynamicObjectCollection rows = bill.getDynamicObjectCollection(entry);
        // The new row takes the entry's own row type, so its fields match the bill's metadata.
        DynamicObject row = new DynamicObject(rows.getDynamicObjectType());
        for (int i = 0; i < values.length; i += 2) {
            // Values alternate field name and value.
            row.set((String) values[i], values[i + 1]);
        }
        rows.add(row);
        SaveServiceHelper.save(new DynamicObject[]{bill});
    }

    /** Per row: bill (@ plan date), counterparty org, isoutgroup, amount left in CNY, rate, residual term, row/column offset. */
    private static String rows(DataSet ds) {
        // Only term data has exrepaymentdate, so only its lines get '@' and the plan date.
        boolean plan = ds.getRowMeta().getFieldIndex("exrepaymentdate", false) >= 0;
        List<String> rows = new ArrayList<>();
        for (Row r : ds) {
            rows.add(r.getString("billno") + (plan ? "@" + DateUtils.formatString(r.getDate("exrepaymentdate"), "yyMMdd") : "") + " "
                    + org(r.getLong("creditorinnerorg")) + " " + r.get("isoutgroup") + " " + number(r, "repayamount") + " " + number(r, "loanrate")
                    + " " + r.getString("residueterm") + " " + number(r, "rowoffset") + "/" + number(r, "coloffset"));
        }
        // Sorting makes the text independent of the data set's row order; lines then order by bill
        // number and plan date.
        Collections.sort(rows);
        return String.join("\n", rows);
    }

    private static String org(Long id) {
        // Looks up an org id's test name; an id that matches no test org, such as an outside
        // partner's, gives '-'.
        return TestData.ORGS.entrySet().stream().filter(e -> e.getValue().getPkValue().equals(id)).map(Map.Entry::getKey).findFirst().orElse("-");
    }

    private static String number(Row row, String field) {
        // Trailing zeros are dropped, so 4.0000 prints as 4 and 800.00 as 800.
        return row.getBigDecimal(field).stripTrailingZeros().toPlainString();
    }

    private static DataSet loans(List<Long> orgIds, String day, String org, boolean isDebit, String range) {
        // The org set is built from the test view on each call; lending queries that need no range
        // call the helper directly.
        return InterCompanyLoansDataHelper.getInterCompanyLoanData("test", orgIds, date(day), (Long) TestData.cny.getPkValue(),
                (Long) TestData.view.getPkValue(), id(org), TmcOrgDataHelper.getOrgDateSet((Long) TestData.view.getPkValue()), isDebit, range);
    }

    @Test
    void loansAtADateOnBothSidesWithGroupOffsets() {
        // Seen from G across the whole group, L1 is 1000 - 200 = 800 at rate 4, 6m2d before
        // 2025-01-01. L2's 100 USD is 720 CNY with a -720 column offset, because its creditor A2
        // is in the group. L3's outside creditor makes it out-group. L4's creditor A2 gives it a
        // -90 row offset.
        assertEquals("L1 G 0 800 4 6m2d 0/0\nL2 A2 0 720 0 2y1m2d 0/-720\nL3 - 1 500 0 6m1d 0/0\nL4 A2 0 90 0 1y -90/0",
                rows(loans(ids("G", "A", "B", "A1", "A2", "B1"), "2024-06-30", "G", true, "outgroup")));
        // On the lending side without a range, F1 is 800 - 100 = 700 at rate 3. F2 gets a column
        // offset like L2, and F4 a row offset like L4.
        assertEquals("F1 A1 0 700 3 6m2d 0/0\nF2 B1 0 400 0 1y 0/-400\nF3 - 1 360 0 1y 0/0\nF4 A2 0 60 0 1y -60/0",
                rows(InterCompanyLoansDataHelper.getInterCompanyLoanData("test", ids("G", "A", "B", "A1", "A2", "B1"), date("2024-06-30"),
                        (Long) TestData.cny.getPkValue(), (Long) TestData.view.getPkValue(), id("G"),
                        TmcOrgDataHelper.getOrgDateSet((Long) TestData.view.getPkValue()), false)));
        // In USD, L2 keeps its 100 and a column offset of -100.
        assertEquals("L2 A2 0 100 0 2y1m2d 0/-100", rows(InterCompanyLoansDataHelper.getInterCompanyLoanData("test", ids("G", "A", "B", "A1", "A2", "B1"), date("2024-06-30"),
                (Long) TestData.usd.getPkValue(), (Long) TestData.view.getPkValue(), id("G"), TmcOrgDataHelper.getOrgDateSet((Long) TestData.view.getPkValue()), true)
                .filter("billno = 'L2'")));
    }

    @Test
    void termRowsFollowEachPlanEntryAfterRepayments() {
        // The 200 repaid on L1 comes off its earliest plan entry, taking 300 down to 100 and
        // leaving 700 on the next. L2's 40 and 60 USD become 288 and 432 CNY, with matching
        // offsets. L3 and L4 have no plan, so each gives one row at expiry.
        assertEquals("L1@240930 G 0 100 4 3m 0/0\nL1@250101 G 0 700 4 6m2d 0/0\nL2@250201 A2 0 288 0 7m2d 0/-288\n"
                        + "L2@260201 A2 0 432 0 1y7m2d 0/-432\nL3@241231 - 1 500 0 6m1d 0/0\nL4@250630 A2 0 90 0 1y -90/0",
                rows(InterCompanyLoansTermHelper.getInterLoanTermData("test", ids("G", "A", "B", "A1", "A2", "B1"), date("2024-06-30"),
                        (Long) TestData.cny.getPkValue(), (Long) TestData.view.getPkValue(), id("G"),
                        TmcOrgDataHelper.getOrgDateSet((Long) TestData.view.getPkValue()), true)));
        // Passing null for the org set gives the same L2 rows, here in USD.
        assertEquals("L2@250201 A2 0 40 0 7m2d 0/-40\nL2@260201 A2 0 60 0 1y7m2d 0/-60", rows(InterCompanyLoansTermHelper.getInterLoanTermData("test", ids("G", "A", "B", "A1", "A2", "B1"), date("2024-06-30"),
                (Long) TestData.usd.getPkValue(), (Long) TestData.view.getPkValue(), id("G"), null, true).filter("billno = 'L2'")));
        // the plug-in may leave the org set to the helper
        assertEquals("F1@241201 A1 0 400 3 5m1d 0/0\nF1@250101 A1 0 300 3 6m2d 0/0", rows(InterCompanyLoansTermHelper.getInterLoanTermData("test",
                ids("G"), date("2024-06-30"), (Long) TestData.cny.getPkValue(), (Long) TestData.view.getPkValue(), id("G"), null, false, "ingroup")));
    }

    @Test
    void aBranchSeesItsOwnOrgsOffsetByColumnAndInGroupDropsOutsideCreditors() {
        // Seen from branch A, L4's in-branch creditor A2 moves its offset to the column (0/-90),
        // and L2 of B1 falls outside the list.
        assertEquals("L1 G 0 800 4 6m2d 0/0\nL3 - 1 500 0 6m1d 0/0\nL4 A2 0 90 0 1y 0/-90", rows(loans(ids("A", "A1", "A2"), "2024-06-30", "A", true, "outgroup")));
        // F2's creditor A2 is in the list but its debtor B1 is not, so F2 gets no offset. F4, lent
        // from A1 to A2, is offset -60 in the column.
        assertEquals("F2 B1 0 400 0 1y 0/0\nF4 A2 0 60 0 1y 0/-60", rows(loans(ids("A", "A1", "A2"), "2024-06-30", "A", false, "outgroup")));
        // The in-group range drops L3, whose creditor is outside, and leaves L4 without an offset.
        assertEquals("L1 G 0 800 4 6m2d 0/0\nL4 A2 0 90 0 1y 0/0", rows(loans(ids("A", "A1", "A2"), "2024-06-30", "A", true, "ingroup")));
        // With A2 and B, only F2 remains; F3, lent to an outside partner, is dropped by the
        // in-group range.
        assertEquals("F2 B1 0 400 0 1y 0/0", rows(loans(ids("A2", "B"), "2024-06-30", "A", false, "ingroup")));
        // before the USD rate change, without the cache
        assertEquals("L2 A2 0 700 0 2y4m1d 0/0", rows(InterCompanyLoansDataHelper.getAllViewData("test", date("2024-03-31"),
                (Long) TestData.cny.getPkValue(), (Long) TestData.view.getPkValue(), ids("B1"), true)));
        // Every bill starts on or after 2024-01-01, so nothing is found at the end of 2023.
        assertEquals("", rows(loans(ids("A", "A1", "A2"), "2023-12-31", "A", true, "outgroup")));
    }
}
