package kd.tmc.tda.common.helper;

import static kd.tmc.tda.common.TestData.ORGS;
import static kd.tmc.tda.common.TestData.date;
import static kd.tmc.tda.common.TestData.save;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.tda.common.TestData;

/**
 * Debt bills of the view V1, stored as the host stores them. Banks One and Two are outside the
 * group; the finance company is run by B. Per bill (billno): org, kind, currency, drawn amount,
 * interest start and expiry, rate entries, repayments up to 2024-06-30:
 * L1 A1 bank loan CNY 1000 2024-01-15..2025-01-15 (extended on 2024-06-01 to 2025-07-15), 4.0 then
 * 3.5 from 05-01 (3.0 from 08-01), repaid 200 (and 50 unaudited; 100 on 07-15), plan 100/300/600;
 * L2 A2 syndicated USD 100 (Bank Two 60, finance company 40), 5.0, repaid 50, no plan;
 * L3 B1 syndicated loan without members from the finance company, CNY 500, 3.0;
 * E1 A1 entrusted loan from B1 (an inner unit) CNY 300, 2.0; E2 B1 ec loan from an outside partner
 * USD 50 from 06-10, 6.0; BD B1 bond CNY 1000, 3.2, investors Bank One 400 and the finance company
 * 300 (self-subscribed), repaid 100, Bank One's 100 bought back; LS A2 lease CNY 600, 4.5, rent paid
 * 100, rent plan 250 + 200. Later jobs add their own bills through {@link #loan}.
 */
final class DebtData {
    static DynamicObject bankOne;
    static DynamicObject bankTwo;
    static DynamicObject finCompany;
    static DynamicObject loans;
    private static DynamicObject params;

    private DebtData() {
    }

    static void seed(String financeParams) {
        TestData.seed();
        params = save("tda_param_basic", "name", "tda_finance_param");
        financeParams(financeParams);
        bankOne = save("bd_finorginfo", "name", "Bank One", "bank_cate", save("bd_bankcgsetting", "name", "State"),
                "finorgtype", save("bd_finorgtype", "type", "0"));
        bankTwo = save("bd_finorginfo", "name", "Bank Two", "bank_cate", save("bd_bankcgsetting", "name", "Joint"),
                "finorgtype", bankOne.get("finorgtype"));
        finCompany = save("bd_finorginfo", "name", "Finance company", "org", ORGS.get("B"), "finorgtype", save("bd_finorgtype", "type", "3"));
        loans = save("cfm_finproduct", "name", "Loan", "equitytool", false, "perpetualbond", false);

        DynamicObject l1 = loan("L1", "A1", "loan", "bank", bankOne, TestData.cny, "1000", "2024-01-15", "2025-01-15", "2024-01-15", "4.0", "2024-05-01", "3.5", "2024-08-01", "3.0");
        entry(l1, "repayplan_entry", "exrepaymentdate", date("2024-05-31"), "exdrawamount", new BigDecimal("100"));
        entry(l1, "repayplan_entry", "exrepaymentdate", date("2024-09-30"), "exdrawamount", new BigDecimal("300"));
        entry(l1, "repayplan_entry", "exrepaymentdate", date("2025-07-15"), "exdrawamount", new BigDecimal("600"));
        SaveServiceHelper.save(new DynamicObject[]{l1});
        repay(l1, "2024-03-01", "200", "C");
        repay(l1, "2024-04-01", "50", "A");
        repay(l1, "2024-07-15", "100", "C");
        extend(l1, "2024-06-01", "2025-07-15");
        extend(l1, "2024-07-10", "2025-12-31");

        DynamicObject l2 = loan("L2", "A2", "sl", "bank", bankTwo, TestData.usd, "100", "2024-02-01", "2026-02-01", "2024-02-01", "5.0");
        entry(l2, "banksyndicate_entry", "e_bank", bankTwo, "e_shareamount", new BigDecimal("60"));
        entry(l2, "banksyndicate_entry", "e_bank", finCompany, "e_shareamount", new BigDecimal("40"));
        SaveServiceHelper.save(new DynamicObject[]{l2});
        repay(l2, "2024-04-30", "50", "C");
        loan("L3", "B1", "sl", "finorg", finCompany, TestData.cny, "500", "2024-03-01", "2025-03-01", "2024-03-01", "3.0");
        loan("E1", "A1", "entrust", "innerunit", ORGS.get("B1"), TestData.cny, "300", "2024-04-01", "2025-04-01", "2024-04-01", "2.0");
        loan("E2", "B1", "ec", "other", save("bd_bizpartner", "name", "Partner"), TestData.usd, "50", "2024-06-10", "2024-12-10", "2024-06-10", "6.0");

        DynamicObject bond = loan("BD", "B1", "bond", "", null, TestData.cny, "1000", "2024-02-01", "2027-02-01", "2024-02-01", "3.2");
        DynamicObject investor = entry(bond, "investor_entry", "e_investorid", bankOne.getPkValue(), "e_investorname", "Bank One",
                "e_investamount", new BigDecimal("400"), "e_isselfsubscribe", false);
        entry(bond, "investor_entry", "e_investorid", finCompany.getPkValue(), "e_investorname", "Finance company",
                "e_investamount", new BigDecimal("300"), "e_isselfsubscribe", true);
        SaveServiceHelper.save(new DynamicObject[]{bond});
        repay(bond, "2024-04-01", "100", "C");
        DynamicObject buyBack = repay(bond, "2024-05-01", "0", "C");
        buyBack.set("isbuyback", true);
        entry(buyBack.getDynamicObjectCollection("loans").get(0), "buyback_entry", "e_investentryid", investor.getPkValue(), "e_buybackamt", new BigDecimal("100"));
        SaveServiceHelper.save(new DynamicObject[]{buyBack});

        DynamicObject lease = save("fl_leasecontractbill", "billno", "LS", "org", ORGS.get("A2"), "billstatus", "C", "contractstatus", "C",
                "loantype", "finlease", "creditortype", "bank", "creditor", bankOne, "currency", TestData.cny, "amount", new BigDecimal("600"),
                "startdate", date("2024-01-01"), "enddate", date("2026-12-31"), "finproduct", loans);
        entry(lease, "entry_rentplan", "paydate", date("2024-12-31"), "principal", new BigDecimal("250"));
        entry(lease, "entry_rentplan", "paydate", date("2025-12-31"), "principal", new BigDecimal("200"));
        SaveServiceHelper.save(new DynamicObject[]{lease});
        DynamicObject receipt = bill("fl_receiptbill", "loancontractbill", lease, "billstatus", "C");
        entry(receipt, "rateadjust_entry", "ra_effectdate", date("2024-01-01"), "ra_yearrate", new BigDecimal("4.5"));
        SaveServiceHelper.save(new DynamicObject[]{receipt});
        save("fl_rentpaybill", "loancontractbill", lease, "billstatus", "C", "bizdate", date("2024-03-31"), "amount", new BigDecimal("100"));
    }

    /** Sets the finance parameters' list of flags (company, zerorate, settlefin). */
    static void financeParams(String flags) {
        params.set("params_tag", "{\"data\":[\"" + flags + "\",null]}");
        SaveServiceHelper.save(new DynamicObject[]{params});
    }

    /** An audited loan bill with rate entries given as effective date and year rate pairs. */
    static DynamicObject loan(String billno, String org, String loantype, String creditortype, DynamicObject creditor, DynamicObject currency,
                              String amount, String start, String expire, String... rates) {
        DynamicObject bill = bill("cfm_loanbill", "billno", billno, "org", ORGS.get(org), "loantype", loantype,
                "creditortype", creditortype, "creditor", creditor, "currency", currency, "drawamount", new BigDecimal(amount),
                "startintdate", date(start), "expiredate", date(expire), "term", DateUtils.getDiff_ymd(date(start), date(expire)), "bizdate", date(start),
                "billstatus", "C", "finproduct", loans);
        for (int i = 0; i < rates.length; i += 2) {
            entry(bill, "rateadjust_entry", "ra_effectdate", date(rates[i]), "ra_yearrate", new BigDecimal(rates[i + 1]));
        }
        SaveServiceHelper.save(new DynamicObject[]{bill});
        return bill;
    }

    static DynamicObject repay(DynamicObject bill, String day, String amount, String status) {
        DynamicObject repayment = bill("cfm_repaymentbill", "bizdate", date(day), "billstatus", status, "isbuyback", false);
        entry(repayment, "loans", "e_loanbill", bill, "e_repayamount", new BigDecimal(amount));
        SaveServiceHelper.save(new DynamicObject[]{repayment});
        return repayment;
    }

    private static void extend(DynamicObject bill, String day, String expire) {
        DynamicObject extension = bill("cfm_contractextendbill", "contractbillno", bill.get("billno"), "bizdate", date(day));
        entry(extension, "loanbilllist", "drawbillid", bill.getPkValue(), "lrenewalexpiredate", date(expire));
        SaveServiceHelper.save(new DynamicObject[]{extension});
    }

    /** A new object of the entity with the given property-value pairs, not yet saved. */
    static DynamicObject bill(String entity, Object... values) {
        DynamicObject bill = BusinessDataServiceHelper.newDynamicObject(entity);
        for (int i = 0; i < values.length; i += 2) {
            bill.set((String) values[i], values[i + 1]);
        }
        return bill;
    }

    static DynamicObject entry(DynamicObject bill, String entry, Object... values) {
        DynamicObject row = new DynamicObject();
        for (int i = 0; i < values.length; i += 2) {
            row.set((String) values[i], values[i + 1]);
        }
        bill.getDynamicObjectCollection(entry).add(row);
        return row;
    }

    /** Bill number to the listed fields of its rows (several rows sorted, joined by " | "): orgs by number, dates as yyyy-MM-dd. */
    static Map<String, String> rows(DataSet ds, String fields) {
        Map<Object, String> names = names();
        Map<String, List<String>> rows = new TreeMap<>();
        for (Row row : ds) {
            StringBuilder text = new StringBuilder();
            for (String field : fields.split(",")) {
                Object value = row.get(field);
                if (value instanceof BigDecimal) {
                    value = ((BigDecimal) value).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
                } else if (value instanceof Date) {
                    value = DateUtils.formatString((Date) value, "yyyy-MM-dd");
                }
                text.append(text.length() == 0 ? "" : " ").append(names.getOrDefault(value, String.valueOf(value)));
            }
            rows.computeIfAbsent(names.get(row.getLong("id")), k -> new ArrayList<>()).add(text.toString());
        }
        Map<String, String> joined = new TreeMap<>();
        rows.forEach((billno, texts) -> joined.put(billno, texts.stream().sorted().collect(Collectors.joining(" | "))));
        return joined;
    }

    /** Org numbers and bill numbers by id. */
    static Map<Object, String> names() {
        Map<Object, String> names = new HashMap<>();
        ORGS.forEach((number, org) -> names.put(org.getPkValue(), number));
        for (String entity : new String[]{"cfm_loanbill", "fl_leasecontractbill"}) {
            for (DynamicObject bill : QueryServiceHelper.query(entity, "id,billno", null)) {
                names.put(bill.get("id"), bill.getString("billno"));
            }
        }
        return names;
    }
}
