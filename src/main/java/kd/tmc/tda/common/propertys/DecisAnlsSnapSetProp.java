/*
 * Field keys for the decision-analysis snapshot setting form; the generate-data check box keeps
 * its generic field name.
 */
package kd.tmc.tda.common.propertys;

/**
 * @description 决策分析快照设置界面属性
 */
public class DecisAnlsSnapSetProp {

    public static final String ORG = "org";
    public static final String ORG_VIEW = "orgview";
    public static final String CHECK_GENERATE_DATA = "checkboxfield";

}
