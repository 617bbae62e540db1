/*
 * Field keys for a form that sorts amounts into aging brackets by org view and type. Each entry
 * row defines one bracket by a start day and an end day, plus a flag for an open-ended bracket
 * above a number of days.
 */
package kd.tmc.tda.common.propertys;

import kd.tmc.fbp.common.property.TmcBaseDataProp;

public class AccrualAgingProp extends TmcBaseDataProp {
    /**
     * 组织视图
     */
    public static final String ORGVIEW = "orgview";
    /**
     * 类型
     */
    public static final String TYPE = "type";
    /**
     * 分录实体
     */
    public static final String ENTRY = "entry";
    /**
     * 分录-区间
     */
    public static final String E_SECTION = "e_section";
    /**
     * 分录-是否天数以上
     */
    public static final String E_ISDAYMORE = "e_isdaymore";
    /**
     * 分录-开始天数
     */
    public static final String E_STARTDAY = "e_startday";
    /**
     * 分录-结束天数
     */
    public static final String E_ENDDAY = "e_endday";

}
