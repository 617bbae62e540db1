/*
 * Field keys for the decision-analysis report setting form: org and org view, snapshot schedule,
 * report type, a history flag and a cycle.
 */
package kd.tmc.tda.common.propertys;

/**
 * @description 决策分析报表设置界面属性
 */
public class DecisAnlsReportSnapProp {

    public static final String ORG = "org";
    public static final String ORG_VIEW = "orgview";
    public static final String SNAP_SCHEDULE = "snapschedule";
    public static final String REPORT_TYPE = "reporttype";
    public static final String ISHISTORY = "ishistory";
    public static final String CYCLE = "cycle";

}
