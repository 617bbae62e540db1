/*
 * Keys for the decision-analysis version (scheme) management form, added to those of
 * DecisionAnlsProp. Some names here repeat those in DecisionAnlsResHomeProp with the same values,
 * because the two classes are siblings and share nothing but their parent.
 */
package kd.tmc.tda.common.propertys;

/**
 * @description 决策分析方案管理属性
 */
public class DecisionAnlsVersionProp extends DecisionAnlsProp {

    /**
     * Update flag, version state, query date, currency and amount unit of a scheme.
     */
    public static final String ISUPDATE = "isupdate";
    public static final String VERSIONSTATE = "versionstate";
    public static final String QUERYDATE = "querydate";
    public static final String CURRENCY = "currency";
    public static final String AMOUNTUNIT = "amountunit";

    public static final String BEGINTIME = "begintime";
    public static final String ENDTIME = "endtime";

    // 客商类型
    public static final String CUSTSUPPTYPE = "custsupptype";

    // 支付 回款
    public static final String PAYMENTDAY  = "paymentday";

    // 资金流向
    public static final String ALLSIDE = "allside";
    /**
     * Fund-flow scope values: all sides, outside and inside.
     */
    public static final String OUTSIDE = "outside";
    public static final String INTSIDE = "inside";

    // 周期 一年（12个月）
    public static final int PERIOD_ONEYEAR = 12;

    // 金融资产、负债
    public static final String TYPE = "type";
    /**
     * Asset or liability type, and its customised type.
     */
    public static final String CUSTOM_TYPE = "customtype";

    // 金融资产定制化
    public static final String DATE = "date";
    /**
     * Customised financial-asset keys: a date, a term type and a term.
     */
    public static final String TERM_TYPE = "termtype";
    public static final String TERM = "term";

    // 续贷额度
    public static final String CCR_TERM_TYPE = "ccrtermtype";
    /**
     * Renewal credit keys, with a "ccr" prefix that keeps them apart from the plain term and date
     * keys.
     */
    public static final String CCR_DATE = "ccrdate";

    // 商贷
    public static final String ISDOMESTIC = "isdomestic";
    /**
     * Commercial loan keys: domestic flag, area type and loan range.
     */
    public static final String AREA_TYPE = "areatype";
    public static final String COMLOAN_RANGE = "comloanrange";

    /**
     * Guarantee type.
     */
    public static final String ENSURE_TYPE = "ensuretype";

    // 续贷
    public static final String CCR_AREA_TYPE = "ccrareatype";

}
