/*
 * Maps bill type codes in receipt and payment notices to three acceptance kinds. Each kind has a
 * code string, a localized name and a sort value from 1 to 3. The sort values follow declaration
 * order, while the codes "6", "20" and "5" do not. getByCode returns null for a blank or unknown
 * code.
 */
package kd.tmc.tda.common.enums;

import kd.bos.util.StringUtils;
import kd.tmc.fbp.common.enums.MultiLangEnumBridge;

/**
 * 收付通知，单据类型枚举
 */
public enum RecPayBillTypeEnum {

    /**
     * 银行承兑
     */
    BANK("6", new MultiLangEnumBridge("银行承兑", "RecPayBillTypeEnum_1", "tmc-tda-common"), 1),
    /**
     * 财司承兑
     */
    FINANCE("20", new MultiLangEnumBridge("财司承兑", "RecPayBillTypeEnum_2", "tmc-tda-common"), 2),
    /**
     * 商业承兑
     */
    BIZ("5",new MultiLangEnumBridge("商业承兑", "RecPayBillTypeEnum_0", "tmc-tda-common"), 3),

    ;
    private final String code;
    private final MultiLangEnumBridge name;
    private final Integer sort;

    RecPayBillTypeEnum(String code, MultiLangEnumBridge name, Integer sort) {
        this.code = code;
        this.name = name;
        this.sort = sort;
    }

    /**
     * Returns null early for a blank code, so the loop never compares against blank input.
     * Examples: "20" gives FINANCE and "7" gives null.
     */
    public static RecPayBillTypeEnum getByCode(String code) {
        if (StringUtils.isBlank(code)) {
            return null;
        }
        for (RecPayBillTypeEnum typeEnum : RecPayBillTypeEnum.values()) {
            if (typeEnum.getCode().equals(code)) {
                return typeEnum;
            }
        }
        return null;
    }

    public String getCode() {
        return code;
    }

    /**
     * Loads the localized name on each call.
     */
    public String getName() {
        return name.loadKDString();
    }

    /**
     * Use this value rather than the code for display order: BANK is 1, FINANCE is 2 and BIZ is 3.
     */
    public Integer getSort() {
        return sort;
    }
}
