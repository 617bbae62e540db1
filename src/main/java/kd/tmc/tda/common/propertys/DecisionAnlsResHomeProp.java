/*
 * Adds keys for version state, query date, currencies and amount unit to the keys inherited from
 * DecisionAnlsProp.
 */
package kd.tmc.tda.common.propertys;

public class DecisionAnlsResHomeProp extends DecisionAnlsProp {

    public static final String VERSIONSTATE = "versionstate";
    public static final String QUERYDATE = "querydate";
    public static final String CURRENCY = "currency";
    public static final String BASECURRENCY = "basecurrency";
    public static final String AMOUNTUNIT = "amountunit";

}
