/*
 * Field keys for the fund-concentration setting form: org view, statistic type, the application
 * condition tag and its description, an entry and a view button.
 */
package kd.tmc.tda.common.propertys;

public class FundConcentrateSetProp {

    public static final String ORG_VIEW = "orgview";
    public static final String STATISTICAL_TYPE = "statisticaltype";
    public static final String APPLYCONDITION_TAG = "applycondition_tag";
    public static final String APPLYCONDITIONDESC = "applyconditiondesc";
    public static final String ENTRY = "entry";
    public static final String VIEWBTN = "viewbtn";

}
