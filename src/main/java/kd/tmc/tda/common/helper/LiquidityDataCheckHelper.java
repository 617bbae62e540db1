/*
 * Decides which date a liquidity report should use by probing the tda_liquiditybill entity for
 * stored asset and debt amounts. getRealQueryDate normalizes the requested date and passes it to
 * checkCurAssetsDebtRate. It then tries two earlier candidate dates in turn and returns the first
 * that has data, or else the normalized date. isEmptyRow separately tells whether a result row
 * carries any non-zero indicator value.
 */
package kd.tmc.tda.common.helper;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.tmc.fbp.common.util.DateUtils;

/**
 * 校验资产负债率是否有值
 *
 */
public class LiquidityDataCheckHelper {

    /**
     * Columns inspected by isEmptyRow; a row counts as empty only when every one of these is null
     * or zero.
     */
    public static final String[] INDICATOR_FIELDS = new String[]{
            "assetsdebtrate", // 资产负债率
            "intdebtrate", // 有息负债率
            "quickratio", // 速动比率
            "flowratio", // 流动比率
            "intcoverratio", // 利息保障倍数
            "duethreemonthamt", // 三个月内到期金额
            "fundduethreemthratio",// 资金缺口
            "duethreemonthratio" // 三个月内到期金额缺口
    };

    /**
     * 检查查询日期上一个月的流动性数据是否已有资产、负债金额
     *
     * @return 资产金额和负债金额均大于零时返回 true
     */
    public static boolean checkCurAssetsDebtRate(Long orgViewId, Long orgId, Date queryDate) {
        Calendar c = Calendar.getInstance();
        c.setTime(queryDate);
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH); // must be -1, month begin with zero.
        // Because MONTH is zero-based, its raw value already names the previous month as a
        // one-based period: a March date yields 2, so period 2 is queried. A January date yields
        // 0, which is not a period, so it becomes period 12 of the year before.
        if (month == 0) {
            year = year - 1;
            month = 12;
        }
        QFilter qFilter = new QFilter("orgview.id", QCP.equals, orgViewId);
        qFilter.and("org.id", QCP.equals, orgId);
        qFilter.and("accountyear", QCP.equals, year);
        qFilter.and("accountperiod", QCP.equals, month);
        // One bill is looked up per org view, org, year and period, and only the two amounts are
        // read. A missing bill, or a null or non-positive amount, makes the check fail.
        DynamicObject OBillData = BusinessDataServiceHelper.loadSingle("tda_liquiditybill",
                "id,assetsamt,debtamt",
                qFilter.toArray());
        //已经有值了肯定不需要再算了
        if (OBillData != null
                && OBillData.getBigDecimal("assetsamt") != null && OBillData.getBigDecimal("assetsamt").compareTo(BigDecimal.ZERO) > 0
                && OBillData.getBigDecimal("debtamt") != null && OBillData.getBigDecimal("debtamt").compareTo(BigDecimal.ZERO) > 0) {
            return true;
        }
        return false;
    }


    /**
     * 依次检查当前、上一个月、上两个月的流动性数据资产负债率, 返回有数据的查询日期
     *
     * @param paramMap 报表参数
     * @return 实际查询日期
     */
    public static Date getRealQueryDate(Map<String, Object> paramMap) {
        // org and orgview must be present as DynamicObject values; a missing entry ends in a
        // NullPointerException on getLong.
        long orgId = ((DynamicObject) paramMap.get("org")).getLong("id");
        Long orgViewId = ((DynamicObject) paramMap.get("orgview")).getLong("id");
        Object date = paramMap.get("querydate");
        Date queryDate;
        // querydate may be absent (the current date is used), a string in the given pattern, or a
        // Date; any other type fails the cast.
        if (date == null) {
            queryDate = DateUtils.getCurrentDate();
        } else if (date instanceof String) {
            queryDate = DateUtils.stringToDate((String) date, "yyyy-MM-dd HH:mm:ss");
        } else {
            queryDate = (Date) date;
        }
        // Truncate date
        queryDate = DateUtils.truncateDate(queryDate);
        // The date is normalized before any probe, so all three candidates derive from the same
        // base date.
        queryDate = DecisionCommonHelper.fixQueryDate(queryDate);
        // if data exists for the query date, use the query date
        if (checkCurAssetsDebtRate(orgViewId, orgId, queryDate)) {
            return queryDate;
        }

        // otherwise try last month, then the month before
        Date lastMonthDate = DateUtils.getLastDateOfAnyMonth(queryDate, -1);
        if (checkCurAssetsDebtRate(orgViewId, orgId, lastMonthDate)) {
            return lastMonthDate;
        }

        Date lastTwoMonthDate = DateUtils.getLastDateOfAnyMonth(queryDate, -2);
        if (checkCurAssetsDebtRate(orgViewId, orgId, lastTwoMonthDate)) {
            return lastTwoMonthDate;
        }
        // If none of the three periods has data, the normalized date is still returned so the
        // report can run.
        return queryDate;
    }

    /**
     * 判断指标字段是否全部为空或为零
     *
     * @param row 数据行
     * @return 全部为空或为零时返回 true
     */
    public static boolean isEmptyRow(Row row) {
        for (String col : INDICATOR_FIELDS) {
            BigDecimal decimal = row.getBigDecimal(col);
            // compareTo is used rather than equals, so 0.00 and 0 both count as zero.
            if (decimal != null && BigDecimal.ZERO.compareTo(decimal) != 0) {
                return false;
            }
        }
        return true;
    }

}
