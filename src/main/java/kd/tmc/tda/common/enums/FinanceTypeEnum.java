/*
 * Lists the financing methods used in interest-rate analysis, each pairing a localized label with
 * a string code. AVERAGE uses "99" rather than continuing the "0" to "3" run of the four concrete
 * methods.
 */
package kd.tmc.tda.common.enums;

import kd.tmc.fbp.common.enums.MultiLangEnumBridge;

/**
 * 利率分析融资方式
 */
public enum FinanceTypeEnum {

    BANK(new MultiLangEnumBridge("银行借款","FinanceTypeEnum_0","tmc-tda-common"), "0"),
    BOND(new MultiLangEnumBridge("债券发行","FinanceTypeEnum_1","tmc-tda-common"), "1"),
    COMPANY(new MultiLangEnumBridge("企业借款","FinanceTypeEnum_2","tmc-tda-common"), "2"),
    OTHER(new MultiLangEnumBridge("其他","FinanceTypeEnum_3","tmc-tda-common"), "3"),
    AVERAGE(new MultiLangEnumBridge("加权平均成本","FinanceTypeEnum_4","tmc-tda-common"),"99");


    private MultiLangEnumBridge text;
    private String number;

    FinanceTypeEnum(MultiLangEnumBridge text, String number) {
        this.text = text;
        this.number = number;
    }

    /**
     * Loads the label through the bridge on every call, not once when the enum is created.
     */
    public String getText() {
        return text.loadKDString();
    }


    public String getNumber() {
        return this.number;
    }

}
