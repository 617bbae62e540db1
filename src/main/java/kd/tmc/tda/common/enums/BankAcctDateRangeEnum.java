/*
 * Defines four statistics periods for bank accounts, each with a multilingual display name and a
 * camelCase key. getValueByName maps a display name back to its key, so it works on the localized
 * text rather than on the key itself.
 */
package kd.tmc.tda.common.enums;

import kd.tmc.fbp.common.enums.MultiLangEnumBridge;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 <p>
 * 银行账户统计日期区间枚举
 */
public enum BankAcctDateRangeEnum {
    /**
     * 本月
     */
    CURRENT_MONTH(new MultiLangEnumBridge("本月", "BankAcctDateRangeEnum_0", "tmc-tda-common"), "currentMonth"),
    /**
     * 三个月
     */
    THREE_MONTH(new MultiLangEnumBridge("三个月", "BankAcctDateRangeEnum_1", "tmc-tda-common"), "threeMonth"),
    /**
     * 六个月
     */
    SIX_MONTH(new MultiLangEnumBridge("六个月", "BankAcctDateRangeEnum_2", "tmc-tda-common"), "sixMonth"),
    /**
     * 本年
     */
    CURRENT_YEAR(new MultiLangEnumBridge("本年", "BankAcctDateRangeEnum_3", "tmc-tda-common"), "currentYear");
    private final MultiLangEnumBridge name;
    private final String value;

    BankAcctDateRangeEnum(MultiLangEnumBridge name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name.loadKDString();
    }

    public String getValue() {
        return value;
    }

    /**
     * The comparison is against getName(), the text loaded for the current language, so passing
     * the loaded text of CURRENT_MONTH returns "currentMonth". A name rejected by
     * EmptyUtil.isNoEmpty skips the loop and, like a name with no match, yields null.
     */
    public static String getValueByName(String name) {
        String value = null;
        if (EmptyUtil.isNoEmpty(name)) {
            for (BankAcctDateRangeEnum dateRangeEnum : BankAcctDateRangeEnum.values()) {
                if (dateRangeEnum.getName().equals(name)) {
                    value = dateRangeEnum.getValue();
                    return value;
                }
            }
        }
        return value;
    }
}
