/*
 * Maps each decision-analysis visual label key, a "..._new_bl" string, to its multilingual caption
 * across thirteen areas from synthesis to bank relationships. Callers holding only the key use the
 * static getName(String) to get the caption text. The instance getName gives the caption of a
 * constant already in hand.
 */
package kd.tmc.tda.common.enums;

import kd.tmc.fbp.common.enums.MultiLangEnumBridge;

/*
 *@Description 资金决策统计Label
 */
public enum DecisionAnlsVisualEnum {
    /**
     * 综合分析
     */
    LABEL_SYNTHESIS_NEW_BL("synthesis_new_bl", new MultiLangEnumBridge("综合分析", "DecisionAnlsVisualEnum_1", "tmc-tda-common")),
    /**
     * 账户运营
     */
    LABEL_BANKACCTANLS_NEW_BL("bankacctanls_new_bl", new MultiLangEnumBridge("账户运营", "DecisionAnlsVisualEnum_2", "tmc-tda-common")),
    /**
     * 头寸分析
     */
    LABEL_CASHANLS_NEW_BL("cashanls_new_bl", new MultiLangEnumBridge("头寸分析", "DecisionAnlsVisualEnum_3", "tmc-tda-common")),
    /**
     * 融资分析
     */
    LABEL_FINANCE_NEW_BL("finance_new_bl", new MultiLangEnumBridge("融资分析", "DecisionAnlsVisualEnum_4", "tmc-tda-common")),
    /**
     * 企业借贷
     */
    LABEL_INTERLOAN_NEW_BL("interloan_new_bl", new MultiLangEnumBridge("企业借贷", "DecisionAnlsVisualEnum_5", "tmc-tda-common")),
    /**
     * 授信额度
     */
    LABEL_CREDITM_NEW_BL("creditm_new_bl", new MultiLangEnumBridge("授信额度", "DecisionAnlsVisualEnum_6", "tmc-tda-common")),
    /**
     * 担保管理
     */
    LABEL_GM_NEW_BL("gm_new_bl", new MultiLangEnumBridge("担保管理", "DecisionAnlsVisualEnum_7", "tmc-tda-common")),
    /**
     * 投资理财
     */
    LABEL_INVEST_NEW_BL("invest_new_bl",new MultiLangEnumBridge("投资理财", "DecisionAnlsVisualEnum_8", "tmc-tda-common")),
    /**
     * 流动性分析
     */
    LABEL_LIQUIDITYANLS_NEW_BL("liquidityanls_new_bl", new MultiLangEnumBridge("流动性分析", "DecisionAnlsVisualEnum_9", "tmc-tda-common")),
    /**
     * 结算管理
     */
    LABEL_SETTLE_NEW_BL("settle_new_bl", new MultiLangEnumBridge("结算管理", "DecisionAnlsVisualEnum_10", "tmc-tda-common")),
    /**
     * 票证管理
     */
    LABEL_NOTE_NEW_BL("note_new_bl", new MultiLangEnumBridge("票证管理", "DecisionAnlsVisualEnum_11", "tmc-tda-common")),
    /**
     * 应收应付
     */
    LABEL_ARAPANLS_NEW_BL("arapanls_new_bl", new MultiLangEnumBridge("应收应付", "DecisionAnlsVisualEnum_12", "tmc-tda-common")),
    /**
     * 银行关系
     */
    LABEL_BANK_NEW_BL("bank_new_bl", new MultiLangEnumBridge("银行关系", "DecisionAnlsVisualEnum_13", "tmc-tda-common"));

    /**
     * Key string compared by the static getName lookup. It must stay unique across constants,
     * because the lookup returns the first match in declaration order.
     */
    private String meta;
    private MultiLangEnumBridge name;

    DecisionAnlsVisualEnum(String meta, MultiLangEnumBridge name) {
        this.meta = meta;
        this.name = name;
    }

    public String getMeta() {
        return this.meta;
    }

    /**
     * Loads the caption for the current language on each call; the static overload delegates here
     * once it has found the constant.
     */
    public String getName() {
        return name.loadKDString();
    }

    /**
     * Scans the constants in declaration order: getName("cashanls_new_bl") returns the loaded
     * caption of LABEL_CASHANLS_NEW_BL. An unknown or null key returns the empty string rather
     * than null.
     */
    public static String getName(String meta) {
        for (DecisionAnlsVisualEnum dave : DecisionAnlsVisualEnum.values()) {
            if (dave.getMeta().equals(meta)) {
                return dave.getName();
            }
        }
        return "";
    }
}
