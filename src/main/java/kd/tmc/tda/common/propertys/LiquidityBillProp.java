/*
 * Keys for the liquidity-analysis bill. One record per org and accounting year and period holds
 * balance-sheet and profit amounts, and ratio fields kept next to those amounts; the org name, an
 * entry and two formatting constants complete the class.
 */
package kd.tmc.tda.common.propertys;

import kd.tmc.fbp.common.property.TmcBillDataProp;

/**
 * @description 流动性分析属性
 */
public class LiquidityBillProp extends TmcBillDataProp {

    public static final String ORGVIEW = "orgview";
    public static final String ORG = "org";
    public static final String ACCOUNTYEAR = "accountyear";
    public static final String ACCOUNTPERIOD = "accountperiod";
    /**
     * Amount fields: assets, monetary funds, current assets, stock, debt, current debt, owner
     * equity, profit, interest fee, interest-bearing debt, equity and the amount due within three
     * months.
     */
    public static final String ASSETSAMT = "assetsamt";
    public static final String MONETARYFUNDAMT = "monetaryfundamt";
    public static final String FLOWASSETSAMT = "flowassetsamt";
    public static final String STOCKAMT = "stockamt";
    public static final String DEBTAMT = "debtamt";
    public static final String FLOWDEBTAMT = "flowdebtamt";
    public static final String OWNEREQUITYAMT = "ownerequityamt";
    public static final String PROFITAMT = "profitamt";
    public static final String INTFEEAMT = "intfeeamt";
    public static final String INTDEBTAMT = "intdebtamt";
    public static final String EQUITYAMT = "equityamt";
    public static final String DUETHREEMONTHAMT = "duethreemonthamt";
    /**
     * Ratio fields, one per indicator, kept alongside the amounts above.
     */
    public static final String ASSETSDEBTRATE = "assetsdebtrate";
    public static final String INTDEBTRATE = "intdebtrate";
    public static final String INTDEBTEQUITYRATE = "intdebtequityrate";
    public static final String QUICKRATIO = "quickratio";
    public static final String FLOWRATIO = "flowratio";
    public static final String INTCOVERRATIO = "intcoverratio";
    public static final String FUNDDUETHREEMTHRATIO = "fundduethreemthratio";
    public static final String DUETHREEMONTHRATIO = "duethreemonthratio";
    /**
     * Org name and the entry entity key.
     */
    public static final String ORG_NAME = "orgname";
    public static final String LIQUITYENTITY = "liquityentity";

    /**
     * Not field keys: a scale of 2 decimal places and the percent sign.
     */
    public static final int DEFAULT_SCALE = 2;
    public static final String PERCENT = "%";

}
