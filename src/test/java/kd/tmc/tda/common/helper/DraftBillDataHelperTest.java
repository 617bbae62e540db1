/*
 * Seeds draft bills and their trades once, then checks DraftBillDataHelper's balance, accrued and
 * discount data sets at chosen query days, and DraftBillUpdateFieldFunction's field updates. The
 * seed helpers save bills with the fields the helper reads, and rows flattens any result into one
 * string keyed by bill number so one assertion covers every bill. Expected CNY amounts of USD
 * bills are the USD amount times 7.2. A trade on or before the query day takes a bill out of that
 * day's balance; a later one leaves it in.
 */
package kd.tmc.tda.common.helper;

import static kd.tmc.tda.common.TestData.date;
import static kd.tmc.tda.common.TestData.ids;
import static kd.tmc.tda.common.TestData.save;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kd.bos.algo.Algo;
import kd.bos.algo.DataSet;
import kd.bos.algo.DataSetBuilder;
import kd.bos.algo.DataType;
import kd.bos.algo.Row;
import kd.bos.algo.RowMetaFactory;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.fbp.common.helper.TmcOrgDataHelper;
import kd.tmc.tda.common.TestData;

/**
 * Bills of A1, A2 and B1 around the query day 2024-06-30: bank acceptances (type 6) whose acceptor
 * bank's union number starts with 102 (category "State bank") or 999 (no category), one accepted
 * by a finance company, commercial ones (type 5), a bill split into sub-bill ranges, endorsed,
 * pledged, refunded and discounted bills, in CNY and USD (7.2 on 2024-07-01); one bill registered the day after.
 */
class DraftBillDataHelperTest {
    /**
     * Bill types told apart only by settlementtype: 6 here, 5 for comType.
     */
    private static DynamicObject bankType;
    private static DynamicObject comType;
    /**
     * The only seeded category; pay gives it to every drawer bank, and acceptor banks whose union
     * number starts with 102 fall in it.
     */
    private static DynamicObject cate;

    @BeforeAll
    static void seed() {
        TestData.seed();
        bankType = save("bd_billtype", "settlementtype", "6");
        comType = save("bd_billtype", "settlementtype", "5");
        cate = save("bd_bankcgsetting", "type_code", "102", "name", "State bank", "enable", "1");
        DynamicObject bank = save("bd_bebank", "union_number", "102100000001");
        DynamicObject other = save("bd_bebank", "union_number", "999100000001");
        rec("R1", "A1", bankType, bank, "Bank", TestData.cny, "1000", "2024-03-01", "registered");
        rec("R2", "A1", bankType, other, "Bank", TestData.usd, "100", "2024-06-15", "registered");
        // R3 has no acceptor bank; its acceptor name alone puts it in the finance-company category
        // of the expected balance.
        rec("R3", "A2", bankType, null, "X财务有限公司", TestData.cny, "300", "2024-04-01", "registered");
        rec("R4", "B1", comType, null, "Buyer", TestData.cny, "200", "2024-05-01", "registered");
        // T5 endorses after 2024-06-30, so R5 is still in that day's balance; R6, endorsed on
        // 06-10, is not.
        trade("T5", "endorse", "2024-07-10", rec("R5", "A1", bankType, bank, "Bank", TestData.cny, "400", "2024-02-01", "endorsed"));
        trade("T6", "endorse", "2024-06-10", rec("R6", "A1", bankType, bank, "Bank", TestData.cny, "500", "2024-02-01", "endorsed"));
        // R9 is dated on the query day and counts; R10, dated the day after, is missing from the
        // balance but present in the accrued set.
        rec("R9", "A1", comType, null, "Buyer", TestData.cny, "10", "2024-06-30", "registered");
        rec("R10", "A1", comType, null, "Buyer", TestData.cny, "1", "2024-07-01", "registered");
        // Rows sharing the number R7 stand for sub-bill ranges of one bill; s1 is the root and the
        // others point at it through supperbillid.
        DynamicObject s1 = rec("R7", "A1", bankType, bank, "Bank", TestData.cny, "600", "2024-03-10", "registered");
        DynamicObject s2 = rec("R7", "A1", bankType, bank, "Bank", TestData.cny, "400", "2024-03-10", "registered");
        DynamicObject s3 = rec("R7", "A1", bankType, bank, "Bank", TestData.cny, "200", "2024-03-10", "registered");
        split(s1, "1-600", null);
        split(s2, "601-1000", s1);
        split(s3, "1001-1200", s1);
        split(rec("R7", "A1", bankType, bank, "Bank", TestData.cny, "150", "2024-03-10", "registered"), "601-800", s1);
        // The pledge date 05-01 separates the two R7 balance checks at the end.
        trade("T7", "pledge", "2024-05-01", s2);
        DynamicObject d1 = rec("D1", "A1", bankType, bank, "Bank", TestData.cny, "100000", "2024-04-01", "discounted");
        DynamicObject d2 = rec("D2", "A2", bankType, other, "Bank", TestData.cny, "50000", "2024-04-05", "discounted");
        // D2 gets an earlier expiry than the default, which yields its 153 discount days below.
        d2.set("draftbillexpiredate", date("2024-10-31"));
        DynamicObject discount = trade("TD1", "discount", "2024-06-01", d1, d2);
        discount.set("discount_interest", new BigDecimal("1200"));
        // The expected discount days, 214 and 153, are the days from 06-01 to each expiry (213 and
        // 152) plus this 1.
        discount.set("discount_days", 1);
        discount.set("rate", new BigDecimal("2.5"));
        // D2 is saved again because its expiry changed after its first save.
        SaveServiceHelper.save(new DynamicObject[]{d2, discount});
        pay("P1", "A1", bankType, TestData.cny, "2000", "2024-02-01");
        // P2 is 50 USD and shows as 360 CNY until its refund on 06-25; P3's refund on 07-05 leaves
        // it in the June balances.
        trade("T8", "refund", "2024-06-25", pay("P2", "B1", bankType, TestData.usd, "50", "2024-06-20"));
        trade("T9", "refund", "2024-07-05", pay("P3", "B1", comType, TestData.cny, "80", "2024-06-10"));
    }

    /**
     * Saves a bill with the common fields; it expires on 2024-12-31 unless changed later, and
     * rptype marks it as receivable or payable.
     */
    private static DynamicObject bill(String entity, String no, String org, DynamicObject type, String accepter, DynamicObject currency,
                                      String amount, String day, String status, String rptype) {
        return save(entity, "draftbillno", no, "company", TestData.ORGS.get(org), "draftbilltype", type, "acceptername", accepter,
                "currency", currency, "amount", new BigDecimal(amount), "bizdate", date(day), "issuedate", date(day),
                "draftbillexpiredate", date("2024-12-31"), "draftbillstatus", status, "billstatus", "C", "draftbilltranstatus", "success", "rptype", rptype);
    }

    private static DynamicObject rec(String no, String org, DynamicObject type, DynamicObject bank, String accepter, DynamicObject currency,
                                     String amount, String day, String status) {
        DynamicObject bill = bill("cdm_receivablebill", no, org, type, accepter, currency, amount, day, status, "receivebill");
        // The acceptor bank is set after the first save inside bill, so the bill is saved a second
        // time.
        bill.set("accepterbebank", bank);
        SaveServiceHelper.save(new DynamicObject[]{bill});
        return bill;
    }

    private static DynamicObject pay(String no, String org, DynamicObject type, DynamicObject currency, String amount, String day) {
        DynamicObject bill = bill("cdm_payablebill", no, org, type, "Bank", currency, amount, day, "registered", "paybill");
        // The drawer account's bank carries cate, which is where P1 gets State bank in the
        // expected balance.
        bill.set("draweraccount", save("bd_accountbanks", "bankaccountnumber", no, "bank", save("bd_finorginfo", "bank_cate", cate)));
        SaveServiceHelper.save(new DynamicObject[]{bill});
        return bill;
    }

    private static void split(DynamicObject bill, String range, DynamicObject parent) {
        bill.set("originalsubbillrang", range);
        // A zero parent id marks the root of a split bill.
        bill.set("supperbillid", parent == null ? 0L : parent.getPkValue());
        SaveServiceHelper.save(new DynamicObject[]{bill});
    }

    /**
     * At least one bill is needed, since the trade's company is taken from the first.
     */
    private static DynamicObject trade(String no, String type, String day, DynamicObject... bills) {
        DynamicObject trade = BusinessDataServiceHelper.newDynamicObject("cdm_drafttradebill");
        for (DynamicObject bill : bills) {
            DynamicObject entry = new DynamicObject();
            entry.set("draftbill", bill);
            trade.getDynamicObjectCollection("entrys").add(entry);
        }
        for (Object[] value : new Object[][]{{"billno", no}, {"company", bills[0].get("company")}, {"tradetype", type}, {"bizdate", date(day)},
                {"auditdate", date(day)}, {"billstatus", "C"}, {"draftbilltranstatus", "success"}}) {
            trade.set((String) value[0], value[1]);
        }
        SaveServiceHelper.save(new DynamicObject[]{trade});
        return trade;
    }

    /** Per bill number, in order: the named columns of each of its rows. */
    private static String rows(DataSet ds, String... fields) {
        // A TreeMap orders bill numbers as strings, so R10 sorts before R2.
        Map<String, String> rows = new TreeMap<>();
        for (Row row : ds) {
            StringBuilder text = new StringBuilder();
            for (String field : fields) {
                Object value = row.get(field);
                // Amounts are rounded to two places and stripped of trailing zeros, so 100000.00
                // prints as 100000; null prints as null.
                text.append(' ').append(value instanceof BigDecimal ? ((BigDecimal) value).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString() : value);
            }
            // Rows of one bill number join with "; " in the order the data set returns them.
            rows.merge(row.getString("draftbillno"), text.toString().trim(), (a, b) -> a + "; " + b);
        }
        return rows.toString();
    }

    private static List<Long> orgs() {
        return ids("A1", "A2", "B1");
    }

    private static Long view() {
        return (Long) TestData.view.getPkValue();
    }

    private static Long cny() {
        return (Long) TestData.cny.getPkValue();
    }

    @Test
    void balancesPerAcceptorCategoryInBaseCurrency() {
        // R2 is USD 100 at rate 7.2 and its 999 bank has no category; R7 lists its root range with
        // count 1 and the unpledged 1001-1200 range with count 0; R6, R10, D1, D2 and P2 are
        // absent.
        String rec = "P1=2000 1 State bank 1, P3=80 1 商业承兑 1, R1=1000 1 State bank 1, R2=720 7.2 其他 1, R3=300 1 财司承兑 1, R4=200 1 商业承兑 1, "
                + "R5=400 1 State bank 1, R7=600 1 State bank 1; 200 1 State bank 0, R9=10 1 商业承兑 1";
        assertEquals("{" + rec + "}", rows(DraftBillDataHelper.getBillBalanceDataSet("test", orgs(), date("2024-06-30"), cny(), view(), ""),
                "amount", "rate", "accepterbankcatename", "draftbillcount"));
        // The rptype argument keeps only payable bills; an empty one keeps both kinds.
        assertEquals("{P1=2000, P3=80}", rows(DraftBillDataHelper.getBillBalanceDataSet("test", orgs(), date("2024-06-30"), cny(), view(), "paybill"), "amount"));
        // Queried in USD, R2 keeps its own amount of 100.
        assertEquals("{R2=100}", rows(DraftBillDataHelper.getBillBalanceDataSet("test", ids("A1"), date("2024-06-30"), (Long) TestData.usd.getPkValue(), view(), "receivebill")
                .filter("draftbillno = 'R2'"), "amount"));
        assertEquals("{R4=200}", rows(DraftBillDataHelper.getBillBalanceDataSet("test", ids("B1"), date("2024-06-30"), cny(), view(), "receivebill"), "amount"));
        // An empty org list gives an empty result.
        assertEquals("{}", rows(DraftBillDataHelper.getBillBalanceDataSet("test", Collections.emptyList(), date("2024-06-30"), cny(), view(), "")));
    }

    @Test
    void accruedBillsPerPeriodType() {
        // Unlike the balance, the accrued set keeps discounted, endorsed and later bills (D1, D2,
        // R6, R10), while P2 and P3 are missing.
        DataSet accrued = DraftBillDataHelper.getBillAccruedDataSet("test", orgs(), date("2024-06-30"), cny(), view(), "");
        assertEquals("{D1=receivebill 100000, D2=receivebill 50000, P1=paybill 2000, R1=receivebill 1000, R10=receivebill 1, R2=receivebill 720, R3=receivebill 300, "
                + "R4=receivebill 200, R5=receivebill 400, R6=receivebill 500, R7=receivebill 600; receivebill 400; receivebill 200; receivebill 150, R9=receivebill 10}",
                rows(accrued.copy(), "rptype", "amount"));
        // A copy is passed because accrued is used again below.
        DataSet[] periods = DraftBillDataHelper.getDateRangeDataSet(accrued.copy(), date("2024-06-30"), null, false);
        Map<String, String> sums = new TreeMap<>();
        for (DataSet period : periods) {
            for (Row row : period.groupBy(new String[]{"customtype", "datetype"}).sum("amount").finish()) {
                sums.merge(row.getString("customtype"), row.getString("datetype") + "=" + row.getBigDecimal("amount").stripTrailingZeros().toPlainString(), (a, b) -> a + " " + b);
            }
        }
        // 43 sets in all, 6, 12, 12, 12 and 1 across the period types.
        assertEquals(6 + 12 + 12 + 12 + 1, periods.length);
        // year totals every accrued row, 156481; half leaves out R10's 1, giving 156480; day holds
        // only R9's 10.
        assertEquals("{day=42=10, half=17=156480, month=37=2900 38=2350 39=150300 40=200 41=730, season=28=5250 29=151230, year=5=156481}", sums.toString());
        // With the last argument true only one set comes back.
        assertEquals(1, DraftBillDataHelper.getDateRangeDataSet(accrued, date("2024-06-30"), null, true).length);
        // Nothing from 2018 falls in any period.
        assertEquals("{}", rows(DraftBillDataHelper.getBillAccruedDataSet("test", orgs(), date("2018-06-30"), cny(), view(), "receivebill")));
    }

    @Test
    void discountDaysAndInterestSharedByAmountTimesDays() {
        // The 1200 of interest is shared by amount times days: D1 gets 1200 × 100000×214 ÷
        // (100000×214 + 50000×153) = 883.99, and D2 the rest, 316.01.
        assertEquals("{D1=TD1 100000 214 883.99 2.5 State bank, D2=TD1 50000 153 316.01 2.5 其他}", rows(DraftBillDataHelper.getRecBillDiscountDataSet("test", orgs(), date("2024-06-30"), cny(), view()),
                "billno", "amount", "discountdays", "discountinterest", "discountrate", "accepterbankcatename"));
        // A query a year earlier sees no discount.
        assertEquals("{}", rows(DraftBillDataHelper.getRecBillDiscountDataSet("test", orgs(), date("2023-06-30"), cny(), view())));
    }

    @Test
    void acceptorCategoryFoundNotFoundFinanceCompanyAndCommercial() {
        // Code 103 is enabled twice, so the row carrying it counts as not unique.
        save("bd_bankcgsetting", "type_code", "103", "name", "Twice", "enable", "1");
        save("bd_bankcgsetting", "type_code", "103", "name", "Twice again", "enable", "1");
        DataSetBuilder builder = Algo.create("test").createDataSetBuilder(RowMetaFactory.createRowMeta(
                new String[]{"draftbillno", "billtype", "rptype", "acceptername", "accepterbankcatename", "accepterbankcate", "drawerbank_bankcatename", "drawerbank_bankcate"},
                new DataType[]{DataType.StringType, DataType.StringType, DataType.StringType, DataType.StringType, DataType.StringType,
                        DataType.LongType, DataType.StringType, DataType.LongType}));
        // Here accepterbankcatename holds a union-number prefix; paybill rows also carry the
        // drawer bank's category name and id.
        Object[][] bills = {{"found", "6", "receivebill", "Bank", "102"}, {"not found", "6", "discount", "Bank", "999"},
                {"not unique", "6", "receivebill", "Bank", "103"}, {"no bank", "6", "receivebill", "Bank", "isnull"},
                {"finance company", "6", "discount", "Y财务有限责任公司", "102"}, {"commercial", "5", "receivebill", "Buyer", "102"},
                {"drawer bank", "6", "paybill", "Bank", null, 0L, "Drawer cate", 7L}, {"no drawer bank", "6", "paybill", "Bank", null, 0L, null, null},
                {"commercial payable", "5", "paybill", "Buyer", null, 0L, "Drawer cate", 7L}};
        for (Object[] bill : bills) {
            // copyOf pads the shorter rows with nulls to all eight columns.
            builder.append(Arrays.copyOf(bill, 8));
        }
        DataSet ds = builder.build();
        // Only codes found in the data and enabled once come back, keyed by type_code.
        Map<Object, Object[]> cates = DecisionCommonHelper.getFieldValues(DecisionCommonHelper.getUniqueBankCate(
                DecisionCommonHelper.getFieldValues(ds.copy(), "accepterbankcatename", String.class)), "type_code", new String[]{"id", "name"});
        // The finance company row's acceptor name turns billtype 6 into 20; type 5 bills get a
        // fixed category with id 0; payable bills take the drawer bank's category; a code that is
        // missing, unknown or not unique falls to one fallback category with id 0.
        assertEquals("{commercial=5 商业承兑 0, commercial payable=5 商业承兑 0, drawer bank=6 Drawer cate 7, finance company=20 财司承兑 0, "
                + "found=6 State bank " + cate.getPkValue() + ", no bank=6 其他 0, no drawer bank=6 其他 0, not found=6 其他 0, not unique=6 其他 0}",
                rows(DraftBillUpdateFieldFunction.updateFields(ds, DraftBillUpdateFieldFunction.setAccepterFunction(),
                        DraftBillUpdateFieldFunction.setAccepterBankFunction(cates)), "billtype", "accepterbankcatename", "accepterbankcate"));
    }

    @Test
    void orgLongNumberIsCutToTheLevelAndAShorterOneStaysWhole() {
        List<String> numbers = new ArrayList<>();
        // Keeps at most the first two levels of each org's long number.
        for (Row row : DraftBillUpdateFieldFunction.updateFields(TmcOrgDataHelper.getOrgDateSet(view()), DraftBillUpdateFieldFunction.orgLongNumberUpdateFunction(2))) {
            numbers.add(row.getString("longnumber"));
        }
        Collections.sort(numbers);
        // G has one level and stays whole; the rest are cut to G!A or G!B.
        assertEquals("[G, G!A, G!A, G!A, G!B, G!B]", numbers.toString());
    }

    @Test
    void halfYearEndReportDateReachesBackToItsOldestHalfYear() {
        // Bills of org B from 2020, years before the query day.
        rec("R20", "B", comType, null, "Buyer", TestData.cny, "55", "2020-04-10", "registered");
        DynamicObject discount = trade("TD20", "discount", "2020-03-01", rec("D20", "B", comType, null, "Buyer", TestData.cny, "1000", "2020-02-01", "discounted"));
        discount.set("discount_interest", new BigDecimal("10"));
        discount.set("discount_days", 0);
        SaveServiceHelper.save(new DynamicObject[]{discount});
        // A query on 2025-12-31 still reaches bills from 2020.
        assertEquals("{D20=1000, R20=55}", rows(DraftBillDataHelper.getBillAccruedDataSet("test", ids("B"), date("2025-12-31"), cny(), view(), "receivebill"), "amount"));
        assertEquals("{D20=TD20 1000 10}", rows(DraftBillDataHelper.getRecBillDiscountDataSet("test", ids("B"), date("2025-12-31"), cny(), view()),
                "billno", "amount", "discountinterest"));
    }

    @Test
    void refundOnTheQueryDayAndPledgedSubBillRanges() {
        // P2 is in the balance the day before its refund and gone on the refund day itself.
        assertEquals("{P2=360, P3=80}", rows(DraftBillDataHelper.getBillBalanceDataSet("test", ids("B1"), date("2024-06-24"), cny(), view(), "paybill"), "amount"));
        assertEquals("{P3=80}", rows(DraftBillDataHelper.getBillBalanceDataSet("test", ids("B1"), date("2024-06-25"), cny(), view(), "paybill"), "amount"));
        // At 04-30, before the pledge, all four R7 ranges show, and only the root counts as a
        // bill.
        assertEquals("{D1=null 100000 1, R1=null 1000 1, R5=null 400 1, R6=null 500 1, R7=1-600 600 1; 601-1000 400 0; 601-800 150 0; 1001-1200 200 0}", rows(DraftBillDataHelper.getBillBalanceDataSet("test", ids("A1"), date("2024-04-30"), cny(), view(), "receivebill"), "originalsubbillrang", "amount", "draftbillcount"));
        // From 05-01 the pledged 601-1000 range and the overlapping 601-800 one are gone.
        assertEquals("{D1=null 100000 1, R1=null 1000 1, R5=null 400 1, R6=null 500 1, R7=1-600 600 1; 1001-1200 200 0}", rows(DraftBillDataHelper.getBillBalanceDataSet("test", ids("A1"), date("2024-05-01"), cny(), view(), "receivebill"), "originalsubbillrang", "amount", "draftbillcount"));
    }
}
