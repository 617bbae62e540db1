/*
 * Classifies bank account currencies into CNY, USD, HKD and a catch-all OTHER. Each carries a
 * multilingual name, a currency code ("number") and a single-digit type string. Lookups run either
 * by code, where unknown codes fall into OTHER, or by type, where an unknown type yields null.
 */
package kd.tmc.tda.common.enums;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.tmc.fbp.common.enums.MultiLangEnumBridge;

/**
 * 银行账户币种类型
 */
public enum CurrencyTypeEnum {
    CNY(new MultiLangEnumBridge("人民币", "CurrencyTypeEnum_0", "tmc-tda-common"), "CNY", "0"),
    USD(new MultiLangEnumBridge("美元", "CurrencyTypeEnum_2", "tmc-tda-common"), "USD", "1"),
    HKD(new MultiLangEnumBridge("港币", "CurrencyTypeEnum_1", "tmc-tda-common"), "HKD", "2"),
    OTHER(new MultiLangEnumBridge("其他", "CurrencyTypeEnum_3", "tmc-tda-common"), "OTH", "3");

    private MultiLangEnumBridge name;
    private String number;
    private String type;

    CurrencyTypeEnum(MultiLangEnumBridge name, String number, String type) {
        this.name = name;
        this.number = number;
        this.type = type;
    }

    public String getName() {
        return name.loadKDString();
    }

    public String getNumber() {
        return number;
    }

    public String getType() {
        return type;
    }

    /**
     * Returns CNY, USD and HKD in declaration order as a new list, dropping only the catch-all.
     */
    public static List<CurrencyTypeEnum> nonOtherValues() {
        return Stream.of(CurrencyTypeEnum.values()).filter(e -> e != OTHER).collect(Collectors.toList());
    }

    /**
     * Matching is exact and case-sensitive: getByNumber("EUR"), getByNumber("usd") and
     * getByNumber(null) all return OTHER, while "OTH" matches OTHER directly in the loop.
     */
    public static CurrencyTypeEnum getByNumber(String number) {
        CurrencyTypeEnum result = null;
        for (CurrencyTypeEnum typeEnum : CurrencyTypeEnum.values()) {
            if (typeEnum.getNumber().equals(number)) {
                result = typeEnum;
                break;
            }
        }
        if (result == null) {
            return OTHER;
        }
        return result;
    }

    /**
     * Unlike getByNumber there is no fallback here. getByType("1") gives USD but getByType("9")
     * gives null, so callers must check the result.
     */
    public static CurrencyTypeEnum getByType(String type) {
        CurrencyTypeEnum result = null;
        for (CurrencyTypeEnum typeEnum : CurrencyTypeEnum.values()) {
            if (typeEnum.getType().equals(type)) {
                result = typeEnum;
                break;
            }
        }
        return result;
    }
}
