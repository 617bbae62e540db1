package kd.tmc.tda.report.synthesis.qing.data;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import kd.bos.algo.Algo;
import kd.bos.algo.DataSet;
import kd.bos.algo.DataSetBuilder;
import kd.bos.algo.DataType;
import kd.bos.algo.Row;
import kd.bos.algo.RowMetaFactory;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.tmc.fbp.common.helper.TmcOrgDataHelper;
import kd.tmc.fbp.common.snap.IDataSnapExecute;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.tda.common.enums.SynthesisProjectEnum;
import kd.tmc.tda.common.helper.CashFundsDataHelper;
import kd.tmc.tda.common.helper.FinanceCostDataHelper;
import kd.tmc.tda.common.helper.FinanceCostDateHelper;
import kd.tmc.tda.common.helper.FinanceDataHelper;
import kd.tmc.tda.common.helper.FinanceEquityDataHelper;
import kd.tmc.tda.common.helper.InvestDataHelper;
import kd.tmc.tda.common.propertys.SynthesisProp;

/**
 * 综合分析轻分析报表数据插件
 *
 * <p>For the org view, org, currency and query date of the filters, one row per synthesis project
 * with its total, domestic and foreign figure at the query date and at the end of the month before,
 * taken over the org and its subordinates in the base currency: cash without offset balances (FD),
 * external interest-bearing debt other than equity instruments (IDA), equity-instrument financing
 * (EA), the annual cost of the external financing of the year to date (FC, interest over average
 * balance per 360 days) and the yield of the
 * investments (PR, their rates weighted by amount), in percent like the rates they come from; net
 * assets and the asset, interest-bearing debt and interest-bearing debt with equity ratios (NA,
 * ADR, IDR, IDER) from the org's liquidity bill of the month, in percent. Cash is domestic by its
 * account's bank, debt by its region, the rest by its currency. The budget has no source here and
 * stays empty; change is this month less last month, and its rate is the change over last month.
 */
public class SynthesisQingRptDataPlugin implements IDataSnapExecute {

    private static final BigDecimal HUNDRED = new BigDecimal(100);

    private static final String[] FIELDS = {SynthesisProp.BIZDATE, SynthesisProp.PROJECT_NAME,
            SynthesisProp.CURR_MONTH_TOTAL, SynthesisProp.LAST_MONTH_TOTAL, SynthesisProp.CURR_MONTH_DOMESTIC,
            SynthesisProp.LAST_MONTH_DOMESTIC, SynthesisProp.CURR_MONTH_FOREIGN, SynthesisProp.LAST_MONTH_FOREIGN,
            SynthesisProp.BUDGET, SynthesisProp.REL_BUDGET, SynthesisProp.CHANGE_AMT, SynthesisProp.CHANGE_RATE};

    @Override
    public DataSet data(QFilter[] filters) {
        return data(getClass().getSimpleName(), "tda_synthesissumdata", filters);
    }

    @Override
    public DataSet data(String algoKey, String entityName, QFilter[] filters) {
        Map<String, Object> values = new HashMap<>(8);
        for (QFilter filter : filters) {
            values.put(filter.getProperty(), filter.getValue());
        }
        DynamicObject orgView = (DynamicObject) values.get(SynthesisProp.ORGVIEW);
        Long orgId = ((DynamicObject) values.get(SynthesisProp.ORG)).getLong("id");
        Long currencyId = ((DynamicObject) values.get(SynthesisProp.CURRENCY)).getLong("id");
        Date queryDate = (Date) values.get("querydate");
        Map<SynthesisProjectEnum, BigDecimal[]> curr = figures(algoKey, orgView, orgId, currencyId, queryDate);
        Map<SynthesisProjectEnum, BigDecimal[]> last = figures(algoKey, orgView, orgId, currencyId,
                DateUtils.getLastDateOfAnyMonth(queryDate, -1));

        DataType[] types = new DataType[FIELDS.length];
        Arrays.fill(types, DataType.BigDecimalType);
        types[0] = DataType.DateType;
        types[1] = DataType.StringType;
        DataSetBuilder builder = Algo.create(algoKey).createDataSetBuilder(RowMetaFactory.createRowMeta(FIELDS, types));
        for (SynthesisProjectEnum project : SynthesisProjectEnum.values()) {
            BigDecimal[] c = curr.get(project);
            BigDecimal[] l = last.get(project);
            BigDecimal change = c[0] == null || l[0] == null ? null : c[0].subtract(l[0]);
            BigDecimal changeRate = change == null || l[0].signum() == 0 ? null : change.divide(l[0], 10, RoundingMode.HALF_UP);
            builder.append(new Object[]{queryDate, project.getValue(), c[0], l[0], c[1], l[1], c[2], l[2], null, null, change, changeRate});
        }
        return builder.build();
    }

    /** Per project the total, domestic and foreign figure at the date. */
    private static Map<SynthesisProjectEnum, BigDecimal[]> figures(String algoKey, DynamicObject orgView, Long orgId,
                                                                    Long currencyId, Date date) {
        Long orgViewId = orgView.getLong("id");
        List<Long> orgIds = TmcOrgDataHelper.getAllSubordinateOrgs(orgViewId, Collections.singletonList(orgId), true, true);
        Map<String, Object> paramMap = new HashMap<>(4);
        paramMap.put("orgview", orgView);
        paramMap.put("basecurrency", currencyId);
        Predicate<Row> baseCurrency = row -> currencyId.equals(row.getLong(SynthesisProp.CURRENCY));
        Map<SynthesisProjectEnum, BigDecimal[]> figures = new EnumMap<>(SynthesisProjectEnum.class);

        // 货币资金：可用与受限余额，剔除需抵销的资金
        DataSet cash = CashFundsDataHelper.getFundDataSet(algoKey, orgIds, date, paramMap, false, true)
                .addField("realvalibalance + realrestrictedamt", SynthesisProp.AMOUNT);
        figures.put(SynthesisProjectEnum.FD, sums(cash, SynthesisProp.AMOUNT, row -> "0".equals(row.getString("isoffset")),
                row -> "1".equals(row.getString("isdomestic")))[0]);
        // 对外有息负债
        BigDecimal[] debt = sums(FinanceDataHelper.getFinanceDataSet(algoKey, orgIds, date, currencyId, orgViewId, orgId),
                "repayamount", row -> "1".equals(row.getString("isoutgroup")) && !Boolean.TRUE.equals(row.get("isequity")),
                row -> SynthesisProp.REGION_DOMESTIC.equals(row.getInteger(SynthesisProp.REGION)))[0];
        figures.put(SynthesisProjectEnum.IDA, debt);
        // 权益工具
        String dateString = DateUtils.formatString(date, "yyyyMMdd");
        BigDecimal[] equity = sums(FinanceEquityDataHelper.getFinanceDataSet(algoKey, orgIds, date, currencyId, orgViewId),
                "repayamount", row -> dateString.equals(row.getString("datestring")), baseCurrency)[0];
        figures.put(SynthesisProjectEnum.EA, equity);
        // 融资成本（年化）：本年累计利息 / 日均余额
        Date yearStart = DateUtils.getFirstYearDate(date);
        BigDecimal[][] cost = sums(FinanceCostDataHelper.getFinanceDataSet(algoKey, orgIds, date, currencyId, orgViewId, orgId,
                        FinanceCostDateHelper.getAllQueryDateList(date)), "interest,avgbalance",
                row -> FinanceCostDateHelper.MONTH.equals(row.getString("customtype")) && Long.valueOf(0L).equals(row.getLong("creditorinnerorg"))
                        && sameDay(yearStart, row.getDate("startdate"))
                        && sameDay(date, row.getDate("enddate")), baseCurrency);
        BigDecimal days = new BigDecimal(DateUtils.getDiffDays(yearStart, date) + 1);
        figures.put(SynthesisProjectEnum.FC, ratio(cost[0], cost[1], new BigDecimal(36000).divide(days, 10, RoundingMode.HALF_UP)));
        // 收益率（年化）：利率按投资金额加权
        DataSet invest = InvestDataHelper.getInvestBalanceDataSet(algoKey, orgIds, date, currencyId, orgViewId)
                .addField("case when investrate is null then 0 else amount * investrate end", "yieldamount");
        BigDecimal[][] yield = sums(invest, "yieldamount,amount", row -> "0".equals(row.getString("isoffset")), baseCurrency);
        figures.put(SynthesisProjectEnum.PR, ratio(yield[0], yield[1], BigDecimal.ONE));

        // 净资产及比率：取组织当月流动性数据的资产、负债
        QFilter filter = new QFilter("orgview.id", "=", orgViewId).and("org.id", "=", orgId)
                .and("accountyear", "=", DateUtils.getYear(date)).and("accountperiod", "=", DateUtils.getMonth(date));
        DynamicObject bill = BusinessDataServiceHelper.loadSingle("tda_liquiditybill", "id,assetsamt,debtamt", filter.toArray());
        BigDecimal assets = bill == null ? null : bill.getBigDecimal("assetsamt");
        BigDecimal debts = bill == null ? null : bill.getBigDecimal("debtamt");
        figures.put(SynthesisProjectEnum.NA, total(assets == null || debts == null ? null : assets.subtract(debts)));
        figures.put(SynthesisProjectEnum.ADR, total(percent(debts, assets)));
        figures.put(SynthesisProjectEnum.IDR, total(percent(debt[0], assets)));
        figures.put(SynthesisProjectEnum.IDER, total(percent(debt[0].add(equity[0]), assets)));
        return figures;
    }

    /** Per listed field the total, domestic and foreign sums over the rows that count. */
    private static BigDecimal[][] sums(DataSet ds, String fields, Predicate<Row> counts, Predicate<Row> domestic) {
        String[] names = fields.split(",");
        BigDecimal[][] sums = new BigDecimal[names.length][];
        for (int i = 0; i < names.length; i++) {
            sums[i] = new BigDecimal[]{BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO};
        }
        for (Row row : ds) {
            if (!counts.test(row)) {
                continue;
            }
            int area = domestic.test(row) ? 1 : 2;
            for (int i = 0; i < names.length; i++) {
                BigDecimal value = row.getBigDecimal(names[i]);
                if (value != null) {
                    sums[i][0] = sums[i][0].add(value);
                    sums[i][area] = sums[i][area].add(value);
                }
            }
        }
        return sums;
    }

    /** part times factor over whole, total, domestic and foreign; none where whole is zero. */
    private static BigDecimal[] ratio(BigDecimal[] part, BigDecimal[] whole, BigDecimal factor) {
        BigDecimal[] ratio = new BigDecimal[3];
        for (int i = 0; i < ratio.length; i++) {
            ratio[i] = whole[i].signum() == 0 ? null : part[i].multiply(factor).divide(whole[i], 10, RoundingMode.HALF_UP);
        }
        return ratio;
    }

    private static BigDecimal percent(BigDecimal part, BigDecimal whole) {
        return part == null || whole == null || whole.signum() == 0 ? null
                : part.multiply(HUNDRED).divide(whole, 10, RoundingMode.HALF_UP);
    }

    private static BigDecimal[] total(BigDecimal total) {
        return new BigDecimal[]{total, null, null};
    }

    private static boolean sameDay(Date day, Date other) {
        return DateUtils.truncateDate(day).getTime() == DateUtils.truncateDate(other).getTime();
    }
}
