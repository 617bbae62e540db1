/*
 * Seeds five letters of credit with their arrivals, a linked loan and an amendment once, then
 * checks the per-credit balance and issuance datasets of DraftBillLetterCreditDataHelper. seed
 * stores every row through TestData.save and the credit and entry helpers. All tests read the same
 * static data, so no test may change it. credits flattens a DataSet into a sorted "number=value"
 * map string, and balance wraps the balance query in CNY for a report day and a set of orgs.
 */
package kd.tmc.tda.common.helper;

import static kd.tmc.tda.common.TestData.date;
import static kd.tmc.tda.common.TestData.ids;
import static kd.tmc.tda.common.TestData.save;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.util.Map;
import java.util.TreeMap;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.tda.common.TestData;

/**
 * Letters of credit: LC1 of A1 (1000 CNY; an arrival paid 300 on 2024-05-01, 50 more in August, and
 * a loan of 200 from 2024-05-10 linked to it), LC2 of B1 (100 USD, amended to 150 from 2024-05-10),
 * LC3 of A2 (repealed on 2024-06-15), LC4 of A1 (of 2023, used up by its arrival),
 * LC5 of A1 (issued 2024-07-20). A credit holds its
 * number as creditno and as number (an amendment's row reads lettercredit.number).
 */
class DraftBillLetterCreditDataHelperTest {
    /**
     * Set by seed before any credit is saved, because credit stores it on each letter of credit.
     */
    private static DynamicObject bank;

    @BeforeAll
    static void seed() {
        TestData.seed();
        bank = save("bd_finorginfo", "name", "Bank", "bank_cate", save("bd_bankcgsetting", "name", "Cate"));
        DynamicObject lc1 = credit("LC1", "A1", TestData.cny, "1000", "2024-03-10", "issued", "2024-03-10");
        DynamicObject arrival = save("lc_arrival", "lettercredit", lc1, "billstatus", "C", "arrivaldate", date("2024-04-01"));
        entry(arrival, "entrys", "arrpayamount", new BigDecimal("300"), "arrpaycurrency", TestData.cny, "realpaydate", date("2024-05-01"));
        entry(arrival, "entrys", "arrpayamount", new BigDecimal("50"), "arrpaycurrency", TestData.cny, "realpaydate", date("2024-08-01"));
        DynamicObject loan = save("cfm_loancontractbill", "billstatus", "C", "amount", new BigDecimal("200"), "currency", TestData.cny,
                "startdate", date("2024-05-10"));
        entry(loan, "tradefin_entry", "e_tf_relatebillid", arrival.getPkValue());

        DynamicObject lc2 = credit("LC2", "B1", TestData.usd, "100", "2024-02-01", "issued", "2024-02-01");
        // The change-history row serialises LC2 while its amount is still 100, so it must be
        // written before the amount is raised to 150 below. The edit_card application dated
        // 2024-05-10 then marks when the new amount counts.
        save("fcs_changehistory", "bizid", lc2.getPkValue(), "bizentity", "lc_lettercredit", "seqnumber", 1,
                "billinfo_tag", SerializationUtils.serializeToBase64(lc2));
        lc2.set("amount", new BigDecimal("150"));
        SaveServiceHelper.save(new DynamicObject[]{lc2});
        save("lc_bizapply", "biztype", "edit_card", "billstatus", "C", "lettercredit", lc2, "org", TestData.ORGS.get("B1"),
                "currency", TestData.usd, "amount", new BigDecimal("150"), "bank", bank, "applydate", date("2024-05-10"),
                "bizdate", date("2024-02-01"), "auditdate", date("2024-05-10"), "isforward", false);

        // Repealed with modifytime 2024-06-15. It still shows on 2024-05-09 and 2024-05-20 but is
        // gone by 2024-06-30.
        credit("LC3", "A2", TestData.cny, "400", "2024-04-01", "done_repeal", "2024-06-15");
        DynamicObject lc4 = credit("LC4", "A1", TestData.cny, "80", "2023-05-01", "issued", "2023-05-01");
        arrival = save("lc_arrival", "lettercredit", lc4, "billstatus", "C", "arrivaldate", date("2023-06-01"));
        // This entry has no realpaydate, yet the 80 arrival takes LC4's whole amount, so LC4 is
        // absent from every 2024 balance below.
        entry(arrival, "entrys", "arrpayamount", new BigDecimal("80"), "arrpaycurrency", TestData.cny);
        credit("LC5", "A1", TestData.cny, "60", "2024-07-20", "issued", "2024-07-20");
    }

    /**
     * Saves one audited credit whose creditno, number and billno are all no, and whose bizdate,
     * applydate and auditdate all fall on bizdate. modified sets modifytime, which for LC3 is its
     * repeal day.
     */
    private static DynamicObject credit(String no, String org, DynamicObject currency, String amount, String bizdate, String status, String modified) {
        return save("lc_lettercredit", "creditno", no, "number", no, "billno", no, "org", TestData.ORGS.get(org), "currency", currency,
                "amount", new BigDecimal(amount), "bizdate", date(bizdate), "applydate", date(bizdate), "auditdate", date(bizdate),
                "billstatus", "C", "creditstatus", status, "modifytime", date(modified), "isforward", false, "bank", bank);
    }

    /**
     * Appends a new row to the named entry collection, fills it from name/value pairs, then saves
     * the whole bill. values must come in pairs with String names, or the cast or values[i + 1]
     * throws.
     */
    private static void entry(DynamicObject bill, String entry, Object... values) {
        DynamicObject row = new DynamicObject();
        bill.getDynamicObjectCollection(entry).add(row);
        for (int i = 0; i < values.length; i += 2) {
            row.set((String) values[i], values[i + 1]);
        }
        SaveServiceHelper.save(new DynamicObject[]{bill});
    }

    /** Per credit number: balance (or amount) in CNY. */
    private static String credits(DataSet ds, String field) {
        Map<String, String> rows = new TreeMap<>();
        for (Row row : ds) {
            // A later row with the same creditno replaces the earlier one. stripTrailingZeros
            // followed by toPlainString turns 500.00 into "500", not "500.00" or "5E+2".
            rows.put(row.getString("creditno"), row.getBigDecimal(field).stripTrailingZeros().toPlainString());
        }
        return rows.toString();
    }

    private static String balance(String day, String... orgs) {
        return credits(DraftBillLetterCreditDataHelper.getBillBalanceDataSet("test", ids(orgs), date(day),
                (Long) TestData.cny.getPkValue(), (Long) TestData.view.getPkValue()), "balance");
    }

    @Test
    void balanceIsAmountLessPaidArrivalsAndLinkedLoansAndIssuanceCoversTwelveMonths() {
        // LC1 is 1000 − 300 paid on 2024-05-01 − 200 of the loan from 2024-05-10 = 500; the August
        // 50 falls after the day. Leaving out B1 in the next line drops LC2.
        assertEquals("{LC1=500, LC2=1080}", balance("2024-06-30", "G", "A", "B", "A1", "A2", "B1"));
        assertEquals("{LC1=500}", balance("2024-06-30", "A1", "A2"));
        // In USD the amended LC2 reads its own 150.
        assertEquals("{LC2=150}", credits(DraftBillLetterCreditDataHelper.getBillBalanceDataSet("test", ids("B1"), date("2024-06-30"),
                (Long) TestData.usd.getPkValue(), (Long) TestData.view.getPkValue()), "balance"));
        // The issuance dataset gives the full amount, not the balance. LC4 of 2023 falls outside
        // the twelve months.
        assertEquals("{LC1=1000, LC2=1080}", credits(DraftBillLetterCreditDataHelper.getBillAccruedDataSet("test", ids("A1", "A2", "B1"),
                date("2024-06-30"), (Long) TestData.cny.getPkValue(), (Long) TestData.view.getPkValue()), "amount"));
        // A 2023 report day reaches LC4 of 2023-05-01 but none of the 2024 credits.
        assertEquals("{LC4=80}", credits(DraftBillLetterCreditDataHelper.getBillAccruedDataSet("test", ids("A1", "A2", "B1"),
                date("2023-06-30"), (Long) TestData.cny.getPkValue(), (Long) TestData.view.getPkValue()), "amount"));
        // The day comes before every credit's bizdate, so there are no rows at all.
        assertEquals("{}", balance("2023-01-31", "A1", "A2", "B1"));
    }

    @Test
    void issuanceOfAMonthEndReportDateStartsOnTheFirstOfTheMonthElevenMonthsBefore() {
        // For 2025-06-30 the window starts on 2024-07-01: LC5 of 2024-07-20 is in, and LC1 of
        // 2024-03-10 is out.
        assertEquals("{LC5=60}", credits(DraftBillLetterCreditDataHelper.getBillAccruedDataSet("test", ids("A1", "A2", "B1"),
                date("2025-06-30"), (Long) TestData.cny.getPkValue(), (Long) TestData.view.getPkValue()), "amount"));
    }

    @Test
    void amendmentCountsFromItsApplyDateAndRepealedCreditsUntilTheirRepeal() {
        assertEquals("{LC1=500, LC2=1050, LC3=400}", balance("2024-05-20", "A1", "A2", "B1"));
        // Before 2024-05-10 the loan has not started, so LC1 = 1000 − 300 = 700. LC2 counts at its
        // pre-amendment 100, shown converted to CNY.
        assertEquals("{LC1=700, LC2=700, LC3=400}", balance("2024-05-09", "A1", "A2", "B1"));
    }
}
