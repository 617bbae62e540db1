/*
 * Field keys shared by the decision-analysis pages, grouped by topic: org, credit, area, cash flow
 * by day, month and year, large amounts and over-stock. DecisionAnlsResHomeProp and
 * DecisionAnlsVersionProp extend it, so a change here reaches both.
 */
package kd.tmc.tda.common.propertys;

import kd.tmc.fbp.common.property.TmcBaseDataProp;

public class DecisionAnlsProp extends TmcBaseDataProp {

    public static final String ORG = "org";
    public static final String ORGID = "orgid";
    public static final String ORGVIEW = "orgview";
    // 授信
    public static final String CREDITRANGE = "creditrange";
    public static final String CREDITORGRANGE = "creditorgrange";
    public static final String CREDITTOTALAMT = "credittotalamt";
    public static final String CREDITSPOTAMT = "creditspotamt";
    public static final String CREDITFARAMT = "creditfaramt";
    public static final String CREDITSPOTCOUNT = "creditspotcount";
    public static final String CREDITFARCOUNT = "creditfarcount";
    public static final String CREDITORG = "creditorg";

    // 地区
    public static final String AREARANGE = "arearange";

    // 流水
    public static String CURRDAYNETAMT = "currdaynetamt";
    /**
     * The cash-flow keys from here on are static but not final, so any code can reassign them and
     * every reader then sees the new value; they are also not compile-time constants.
     */
    public static String INTFLOW_CURRDAY = "intflowcurrday";
    public static String INTCOUNT_CURRDAY = "intcountcurrday";
    public static String OUTFLOW_CURRDAY = "outflowcurrday";
    public static String OUTCOUNT_CURRDAY = "outcountcurrday";

    /**
     * Each period group has the same five keys: net amount, inflow amount and count, outflow
     * amount and count.
     */
    public static String CURRMONTHNETAMT = "currmonthnetamt";
    public static String INTFLOW_CURRMONTH = "intflowcurrmonth";
    public static String INTCOUNT_CURRMONTH = "intcountcurrmonth";
    public static String OUTFLOW_CURRMONTH = "outflowcurrmonth";
    public static String OUTCOUNT_CURRMONTH = "outcountcurrmonth";

    public static String CURRYEARNETAMT = "curryearnetamt";
    public static String INTFLOW_CURRYEAR = "intflowcurryear";
    public static String INTCOUNT_CURRYEAR = "intcountcurryear";
    public static String OUTFLOW_CURRYEAR = "outflowcurryear";
    public static String OUTCOUNT_CURRYEAR = "outcountcurryear";

    // 大额日期范围
    public static final String BIGAMTDATERANGE = "bigamtdaterange";
    // 大额组织
    public static final String BIGAMTORG = "bigamtorg";
    // 大额流入、流出明细
    public static final String BIGAMOUNTINFLOWDETAIL = "bigamountinflowdetail";
    /**
     * Inflow and outflow detail keys; their date ranges are separate fields below.
     */
    public static final String BIGAMOUNTOUTFLOWDETAIL = "bigamountoutflowdetail";
    // 大额流入日期范围
    public static final String BIGAMTINFLOWDATERANGE = "bigamtinflowdaterange";
    // 大额流出日期范围
    public static final String BIGAMTOUTFLOWDATERANGE = "bigamtoutflowdaterange";

    // 超库存
    public static final String EXCEEDSTOCKTYPE = "exceedstocktype";
    /**
     * Over-stock keys: the stock type, the stock it is measured against, the excess and its ratio.
     */
    public static final String ACCORDINGSTOCK = "accordingstock";
    public static final String EXCEEDSTOCK = "exceedstock";
    public static final String OVERSTOCKRATIO = "overstockratio";

}
