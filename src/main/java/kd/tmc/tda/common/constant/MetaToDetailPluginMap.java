/*
 * Holds static lookup tables that connect a main report's entity number to the detail-report
 * data-list plugin opened from it. PLUGIN_MAP maps each main report entity to a small map whose
 * PLUGIN entry is a Pair of a fully qualified plugin class name and a localized display title.
 * SAME_PLUGIN_MAP maps further report entities, which share a detail table but use a different
 * scheme, onto the main entity whose PLUGIN_MAP entry they reuse. ENTITY_SET is a separate set of
 * entity numbers for membership checks. All tables are filled in static initializers when the
 * class loads and are read through the static getters. Nothing here resolves an alias on its own,
 * so a caller must first look the entity up in SAME_PLUGIN_MAP and then pass the result to
 * getPluginInfo.
 */
package kd.tmc.tda.common.constant;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.algo.olap.util.Pair;
import kd.bos.dataentity.resource.ResManager;

/**
 * 主报表与明细表的插件对照表
 */
public class MetaToDetailPluginMap {
    /**
     * Project name passed as the third argument of every ResManager.loadKDString call below, so
     * all display titles in PLUGIN_MAP are looked up in this one resource group.
     */
    private static final String TMC_TDA_COMMON = "tmc-tda-common";
    /**
     * 实体编号key
     */
    public static final String ENTITY = "entity";
    /**
     * 插件class路径key
     */
    public static final String PLUGIN = "plugin";
    /**
     * 超链接字段key
     */
    public static final String HYPERLINK = "hyperlink";
    /**
     * 超链接实体key
     */
    public static final String HYPERLINK_ENTITY = "hyperlinkEntity";
    /**
     * 单元测试插件
     */
    public static final String UNITTEST_PLUGIN = "unittestPlugin";
    /**
     * 担保合同明细表插件class路径
     */
    private static final String GM_DETAIL_PLUGIN = "kd.tmc.tda.report.gm.data.GuaranteeContractDetailDataListPlugin";
    /**
     * 授信信息明细表插件class路径
     */
    private static final String CREDIT_DETAIL_PLUGIN = "kd.tmc.tda.report.credit.data.CreditDetailDataListPlugin";
    /**
     * 资金头寸余额明细表插件class路径
     */
    private static final String CASH_DETAIL_PLUGIN = "kd.tmc.tda.report.cash.data.CashDetailDataListPlugin";
    /**
     * 投资/理财余额明细表插件class路径
     */
    private static final String INVEST_BALANCE_DETAIL_PLUGIN = "kd.tmc.tda.report.invest.data.InvestBalanceDetailDataListPlugin";
    /**
     * 投资/理财总额明细表插件class路径
     */
    private static final String INVEST_AMOUNT_DETAIL_PLUGIN = "kd.tmc.tda.report.invest.data.InvestAmountDetailDataListPlugin";
    /**
     * 结存报告头寸变动趋势明细报表
     */
    private static final String CASH_TREND_DETAIL_PLUGIN = "kd.tmc.tda.report.cash.data.CashTrendChartDetailDataListPlugin";

    /**
     * Class path of the general financing analysis detail plugin. It is shared by most financing
     * entries in PLUGIN_MAP, including the two financing cost entries that do not use
     * FINANCE_COST_DETAIL_PLUGIN.
     */
    private static final String FINANCE_DETAIL_PLUGIN = "kd.tmc.tda.report.finance.data.FinanceDetailDataListPlugin";
    /**
     * 融资成本分析明细报表
     */
    private static final String FINANCE_COST_DETAIL_PLUGIN = "kd.tmc.tda.report.finance.data.FinanceCostDetailDataListPlugin";
    /**
     * 股权类明细报表
     */
    private static final String FINANCE_EQUITY_DETAIL_PLUGIN = "kd.tmc.tda.report.finance.data.FinanceEquityDetailDataListPlugin";
    /**
     * 银行账户明细报表
     */
    private static final String BANK_ACCT_DETAIL_PLUGIN = "kd.tmc.tda.report.bankacct.data.AcctDetailDataListPlugin";
    /**
     * 归集资金时点明细表插件class路径
     */
    private static final String CCR_DETAIL_PLUGIN = "kd.tmc.tda.report.ccr.data.CashConcentrationDetailPlugin";
    /**
     * 归集资金时期明细表插件class路径
     */
    private static final String CCR_PERIOD_DETAIL_PLUGIN = "kd.tmc.tda.report.ccr.data.CashConcentrationPeriodDetailPlugin";
    /**
     * 有息负债期限分析明细报表路径
     */
    private static final String FINANCE_TERM_DETAIL_PLUGIN = "kd.tmc.tda.report.finance.data.FinanceTermDetailPlugin";
    /**
     * 应收或应付票据的明细表单
     */
    private static final String NOTE_REC_BALANCE_DETAIL_PLUGIN = "kd.tmc.tda.report.note.data.RecBillBalanceDetailDataListPlugin";

    /**
     * Class path of the payable note balance detail plugin, used only by the tda_paybillsumrpt
     * entry; the payable aliases in SAME_PLUGIN_MAP reach it through that key.
     */
    private static final String NOTE_PAY_BALANCE_DETAIL_PLUGIN = "kd.tmc.tda.report.note.data.PayBillBalanceDetailDataListPlugin";

    /**
     * Class path of the payable note accrued-amount detail plugin, reached directly from
     * tda_paybillamountsumrpt and indirectly from its two aliases.
     */
    private static final String NOTE_PAY_ACC_DETAIL_PLUGIN = "kd.tmc.tda.report.note.data.PayBillAccruedDetailDataListPlugin";

    /**
     * Class path of the receivable note accrued-amount detail plugin, reached directly from
     * tda_receivebillamountsumr and indirectly from its two aliases.
     */
    private static final String NOTE_REC_ACC_DETAIL_PLUGIN = "kd.tmc.tda.report.note.data.RecBillAccruedDetailDataListPlugin";
    /**
     * 应收票据贴现行分布明细表单
     */
    private static final String NOTE_REC_DISCOUNT_BANK = "kd.tmc.tda.report.note.data.RecDiscountBankDetailPlugin";

    /**
     * 大额资金流入流出分析明细表
     */
    private static final String SETTLE_BIGAMTFLOW_DETAIL_PLUGIN = "kd.tmc.tda.report.settle.data.BigAmtInOutFlowAnlsDetailPlugin";
    /**
     * 企业借款余额表、企业放款余额表 借款信息明细表插件
     */
    private static final String INTERLOAN_DEBT_DETAIL_PLUGIN = "kd.tmc.tda.report.interloan.data.InterLoanDebtDetailDataListPlugin";

    /**
     * Class path of the lending-side plugin, paired with INTERLOAN_DEBT_DETAIL_PLUGIN. The
     * borrowing entity tda_borrowbalancerpt uses the debt plugin, and tda_loanbalancerpt uses this
     * one.
     */
    private static final String INTERLOAN_CREDIT_DETAIL_PLUGIN = "kd.tmc.tda.report.interloan.data.InterLoanCreditDetailDataListPlugin";
    /**
     * 账户变动分析明细插件class路径
     */
    private static final String BANK_ACCT_CHANGE_DETAIL = "kd.tmc.tda.report.bankacct.data.AcctChangeDetailDataListPlugin";
    /**
     * Unlike the constants above, these are entity numbers, not class paths. They serve only as
     * keys of SAME_PLUGIN_MAP. Each receive/pay pair splits one report into two scheme entities
     * that point at different main entities.
     */
    private static final String DRAFTBILL_ACCEPTER_BAL_REC = "tda_draftbill_accprpt_receivebill";
    private static final String DRAFTBILL_ACCEPTER_BAL_PAY = "tda_draftbill_accprpt_paybill";
    private static final String DRAFTBILL_ACCEPTER_ACC_REC = "tda_draftbillamtbankrpt_receivebill";
    private static final String DRAFTBILL_ACCEPTER_ACC_PAY = "tda_draftbillamtbankrpt_paybill";
    private static final String DRAFTBILL_CUSTOM_BAL_REC = "tda_recbillbalcustrpt_receivebill";
    private static final String DRAFTBILL_CUSTOM_BAL_PAY = "tda_recbillbalcustrpt_paybill";
    private static final String DRAFTBILL_CUSTOM_ACC_REC = "tda_recbillamtcustrankrpt_receivebill";
    private static final String DRAFTBILL_CUSTOM_ACC_PAY = "tda_recbillamtcustrankrpt_paybill";

    /**
     * Debt and credit scheme entities of the interloan-by-currency report. They are aliased to the
     * borrowing and lending main entities respectively.
     */
    private static final String INTERLOANBYCURRPT_DEBT = "tda_interloanbycurrpt_debt";
    private static final String INTERLOANBYCURRPT_CREDIT = "tda_interloanbycurrpt_credit";
    /**
     * Debt and credit scheme entities of the borrowing-term report. They are aliased like the pair
     * above. ENTITY_SET lists the unsuffixed tda_bortermrpt instead of either of these values.
     */
    private static final String BORTERMRPT_DEBT = "tda_bortermrpt_debt";
    private static final String BORTERMRPT_CREDIT = "tda_bortermrpt_credit";


    /**
     * Each entry is keyed by a main report entity number and holds a ConcurrentHashMap with a
     * single PLUGIN entry. Capacity 4 leaves room for that one entry without resizing. The outer
     * map is built by double-brace initialization: an anonymous HashMap subclass whose instance
     * initializer runs the puts when the class loads. If a key were put twice, the later entry
     * would silently replace the earlier one.
     */
    private static Map<String, Map<String, Object>> PLUGIN_MAP = new HashMap<String, Map<String, Object>>() {{
        // 拥有相同报表数据源的报表，只需维护一个
        // 担保合同明细
        put("tda_gmcontractamtsumrpt", new ConcurrentHashMap<String, Object>(4) {{
            // The Pair holds the plugin class path first and the display title second. The title
            // is resolved by ResManager.loadKDString once, during static initialization, and the
            // resulting String is stored. Later lookups therefore return that stored text rather
            // than resolving it again.
            put(PLUGIN, new Pair(GM_DETAIL_PLUGIN,
                    ResManager.loadKDString("担保合同明细表", "MetaToDetailPluginMap_19", TMC_TDA_COMMON)));}});
        // All six guarantee entries from tda_gmcontractamtsumrpt to tda_gmresidualtermrpt build
        // separate but equal Pairs with the same plugin and the same resource key _19. As a
        // result, each of these reports opens the same guarantee contract detail table.
        put("tda_exceedstocksumrpt", new ConcurrentHashMap<String, Object>(4) {{
            put(PLUGIN, new Pair(GM_DETAIL_PLUGIN,
                    ResManager.loadKDString("担保合同明细表", "MetaToDetailPluginMap_19", TMC_TDA_COMMON)));}});
        put("tda_gmguaranteedrpt", new ConcurrentHashMap<String, Object>(4) {{
            put(PLUGIN, new Pair(GM_DETAIL_PLUGIN,
                    ResManager.loadKDString("担保合同明细表", "MetaToDetailPluginMap_19", TMC_TDA_COMMON)));}});
        put("tda_guaranteedwayrpt", new ConcurrentHashMap<String, Object>(4) {{
            put(PLUGIN, new Pair(GM_DETAIL_PLUGIN,
                    ResManager.loadKDString("担保合同明细表", "MetaToDetailPluginMap_19", TMC_TDA_COMMON)));}});
        put("tda_gmoriginaltermrpt", new ConcurrentHashMap<String, Object>(4) {{
            put(PLUGIN, new Pair(GM_DETAIL_PLUGIN,
                    ResManager.loadKDString("担保合同明细表", "MetaToDetailPluginMap_19", TMC_TDA_COMMON)));}});
        put("tda_gmresidualtermrpt", new ConcurrentHashMap<String, Object>(4) {{
            put(PLUGIN, new Pair(GM_DETAIL_PLUGIN,
                    ResManager.loadKDString("担保合同明细表", "MetaToDetailPluginMap_19", TMC_TDA_COMMON)));}});

        // Three credit report entities share CREDIT_DETAIL_PLUGIN and resource key _20. Adding
        // another credit report means adding another put with the same Pair values.
        put("tda_totalcreditrpt", new ConcurrentHashMap<String, Object>(4) {{
            put(PLUGIN, new Pair(CREDIT_DETAIL_PLUGIN,
                    ResManager.loadKDString("授信额度明细表", "MetaToDetailPluginMap_20", TMC_TDA_COMMON)));
        }});
        put("tda_creditlimitbyarearpt", new ConcurrentHashMap<String, Object>(4) {{
            put(PLUGIN, new Pair(CREDIT_DETAIL_PLUGIN,
                    ResManager.loadKDString("授信额度明细表", "MetaToDetailPluginMap_20", TMC_TDA_COMMON)));
        }});
        put("tda_creditlimitrpt", new ConcurrentHashMap<String, Object>(4) {{
            put(PLUGIN, new Pair(CREDIT_DETAIL_PLUGIN,
                    ResManager.loadKDString("授信额度明细表", "MetaToDetailPluginMap_20", TMC_TDA_COMMON)));
        }});
        // 资金头寸明细
        put("tda_cashbalanceavailrpt", new ConcurrentHashMap<String, Object>(4) {{
            // Most cash position entries use CASH_DETAIL_PLUGIN with resource key _1. The display
            // title is the only thing that can differ between these reports, as the entry below
            // shows.
            put(PLUGIN, new Pair(CASH_DETAIL_PLUGIN,
                    ResManager.loadKDString("资金头寸余额明细表", "MetaToDetailPluginMap_1", TMC_TDA_COMMON)));
        }});
        put("tda_cashfinandsettlerpt", new ConcurrentHashMap<String, Object>(4) {{
            put(PLUGIN, new Pair(CASH_DETAIL_PLUGIN,
                    ResManager.loadKDString("资金头寸余额明细表", "MetaToDetailPluginMap_1", TMC_TDA_COMMON)));
        }});
        put("tda_cashcaterpt", new ConcurrentHashMap<String, Object>(4) {{
            put(PLUGIN, new Pair(CASH_DETAIL_PLUGIN,
                    ResManager.loadKDString("资金头寸余额明细表", "MetaToDetailPluginMap_1", TMC_TDA_COMMON)));
        }});
        // This entry uses the same plugin as its neighbours but resource key _24. The detail page
        // opened from this report therefore carries its own title while loading data through
        // CASH_DETAIL_PLUGIN.
        put("tda_cashcatefinrpt", new ConcurrentHashMap<String, Object>(4) {{
            put(PLUGIN, new Pair(CASH_DETAIL_PLUGIN,
                    ResManager.loadKDString("资金头寸分类及收益（理财）表明细", "MetaToDetailPluginMap_24", TMC_TDA_COMMON)));
        }});
        put("tda_cashdisbyarearpt", new ConcurrentHashMap<String, Object>(4) {{
            put(PLUGIN, new Pair(CASH_DETAIL_PLUGIN,
                    ResManager.loadKDString("资金头寸余额明细表", "MetaToDetailPluginMap_1", TMC_TDA_COMMON)));
        }});
        put("tda_cashdomandforrpt", new ConcurrentHashMap<String, Object>(4) {{
            put(PLUGIN, new Pair(CASH_DETAIL_PLUGIN,
                    ResManager.loadKDString("资金头寸余额明细表", "MetaToDetailPluginMap_1", TMC_TDA_COMMON)));
        }});
        put("tda_cashbanksumrpt", new ConcurrentHashMap<String, Object>(4) {{
            put(PLUGIN, new Pair(CASH_DETAIL_PLUGIN,
                    ResManager.loadKDString("资金头寸余额明细表", "MetaToDetailPluginMap_1", TMC_TDA_COMMON)));
        }});
        put("tda_cashdistbyorgrpt", new ConcurrentHashMap<String, Object>(4) {{
            put(PLUGIN, new Pair(CASH_DETAIL_PLUGIN,
                    ResManager.loadKDString("资金头寸余额明细表", "MetaToDetailPluginMap_1", TMC_TDA_COMMON)));
        }});
        // 结存报告资金头寸 变动趋势明细表单
        put("tda_cashtrendchartrpt", new ConcurrentHashMap<String, Object>(4) {{
            // This is the only entry using CASH_TREND_DETAIL_PLUGIN. The report entity that
            // follows, tda_cashdomandforrpt2, is a separate key from tda_cashdomandforrpt,
            // although both resolve to the same plugin and title.
            put(PLUGIN, new Pair(CASH_TREND_DETAIL_PLUGIN,
                    ResManager.loadKDString("头寸资金变动趋势明细表", "MetaToDetailPluginMap_7", TMC_TDA_COMMON)));
        }});
        // 结存报告资金头寸明细表单
        put("tda_cashdomandforrpt2", new ConcurrentHashMap<String, Object>(4) {{
            put(PLUGIN, new Pair(CASH_DETAIL_PLUGIN,
                    ResManager.loadKDString("资金头寸余额明细表", "MetaToDetailPluginMap_1", TMC_TDA_COMMON)));
        }});
        // 投资/理财余额明细
        put("tda_investbybalancerpt", new ConcurrentHashMap<String, Object>(4) {{
            put(PLUGIN, new Pair(INVEST_BALANCE_DETAIL_PLUGIN,
                    ResManager.loadKDString("投资理财余额明细表", "MetaToDetailPluginMap_9", TMC_TDA_COMMON)));
        }});
        put("tda_investcurrencybalrpt", new ConcurrentHashMap<String, Object>(4) {{
            put(PLUGIN, new Pair(INVEST_BALANCE_DETAIL_PLUGIN,
                    ResManager.loadKDString("投资理财余额明细表", "MetaToDetailPluginMap_9", TMC_TDA_COMMON)));
        }});
        put("tda_investbankbalancerpt", new ConcurrentHashMap<String, Object>(4) {{
            put(PLUGIN, new Pair(INVEST_BALANCE_DETAIL_PLUGIN,
                    ResManager.loadKDString("投资理财余额明细表", "MetaToDetailPluginMap_9", TMC_TDA_COMMON)));
        }});
        put("tda_investtermbalrpt", new ConcurrentHashMap<String, Object>(4) {{
            put(PLUGIN, new Pair(INVEST_BALANCE_DETAIL_PLUGIN,
                    ResManager.loadKDString("投资理财余额明细表", "MetaToDetailPluginMap_9", TMC_TDA_COMMON)));
        }});
        // 投资/理财总额明细表单
        put("tda_investamtsumrpt", new ConcurrentHashMap<String, Object>(4) {{
            put(PLUGIN, new Pair(INVEST_AMOUNT_DETAIL_PLUGIN,
                    ResManager.loadKDString("投资理财总额明细表", "MetaToDetailPluginMap_10", TMC_TDA_COMMON)));
        }});
        put("tda_investamtbankrpt", new ConcurrentHashMap<String, Object>(4) {{
            put(PLUGIN, new Pair(INVEST_AMOUNT_DETAIL_PLUGIN,
                    ResManager.loadKDString("投资理财总额明细表", "MetaToDetailPluginMap_10", TMC_TDA_COMMON)));
        }});
        // 银行账户明细表单
        put("tda_acctbankarearpt", new ConcurrentHashMap<String, Object>(4) {{
            put(PLUGIN, new Pair(BANK_ACCT_DETAIL_PLUGIN,
                    ResManager.loadKDString("银行账户明细表", "MetaToDetailPluginMap_2", TMC_TDA_COMMON)));
        }});
        // 银行账户变动表单
        put("tda_acctbankchangerpt", new ConcurrentHashMap<String, Object>(4) {{
            put(PLUGIN, new Pair(BANK_ACCT_CHANGE_DETAIL,
                    ResManager.loadKDString("账户变动分析明细", "MetaToDetailPluginMap_21", TMC_TDA_COMMON)));
        }});
        // 银行账户低效账户明细表 单独维护插件
        put("tda_seconddormancyrpt", new ConcurrentHashMap<String, Object>(4) {{
            // For this entry and the two letter-of-credit entries, the class path is written
            // inline instead of through a named constant. Renaming these plugin classes means
            // editing the strings here.
            put(PLUGIN, new Pair("kd.tmc.tda.report.bankacct.data.DormanAcctDetailPlugin",
                    ResManager.loadKDString("低效账户明细表", "MetaToDetailPluginMap_23", TMC_TDA_COMMON)));
        }});
        // 信用证明细
        put("tda_lettercredit_amtnum", new ConcurrentHashMap<String, Object>(4) {{
            // The two letter-of-credit entities use different plugins: the accrued one below and
            // the balance one for tda_lettercreditbalrpt, each with its own resource key.
            put(PLUGIN, new Pair("kd.tmc.tda.report.note.data.LetterCreditAccruedDetailDataListPlugin",
                    ResManager.loadKDString("信用证开证发生额明细表", "MetaToDetailPluginMap_4", TMC_TDA_COMMON)));
        }});
        put("tda_lettercreditbalrpt", new ConcurrentHashMap<String, Object>(4) {{
            put(PLUGIN, new Pair("kd.tmc.tda.report.note.data.LetterCreditDetailDataListPlugin",
                    ResManager.loadKDString("信用证开证余额明细表", "MetaToDetailPluginMap_13", TMC_TDA_COMMON)));
        }});
        // 融资分析明细报表
        put("tda_findebtsumrpt", new ConcurrentHashMap<String, Object>(4) {{
            put(PLUGIN, new Pair(FINANCE_DETAIL_PLUGIN,
                    ResManager.loadKDString("融资分析明细表", "MetaToDetailPluginMap_3", TMC_TDA_COMMON)));
        }});
        put("tda_findebtbycurrencyrpt", new ConcurrentHashMap<String, Object>(4) {{
            put(PLUGIN, new Pair(FINANCE_DETAIL_PLUGIN,
                    ResManager.loadKDString("融资分析明细表", "MetaToDetailPluginMap_3", TMC_TDA_COMMON)));
        }});
        put("tda_findebtbyregionrpt", new ConcurrentHashMap<String, Object>(4) {{
            put(PLUGIN, new Pair(FINANCE_DETAIL_PLUGIN,
                    ResManager.loadKDString("融资分析明细表", "MetaToDetailPluginMap_3", TMC_TDA_COMMON)));
        }});
        put("tda_financeformrpt", new ConcurrentHashMap<String, Object>(4) {{
            put(PLUGIN, new Pair(FINANCE_DETAIL_PLUGIN,
                    ResManager.loadKDString("融资分析明细表", "MetaToDetailPluginMap_3", TMC_TDA_COMMON)));
        }});
        put("tda_interdebtbyinttyperpt", new ConcurrentHashMap<String, Object>(4) {{
            put(PLUGIN, new Pair(FINANCE_DETAIL_PLUGIN,
                    ResManager.loadKDString("融资分析明细表", "MetaToDetailPluginMap_3", TMC_TDA_COMMON)));
        }});
        put("tda_findebtyearrpt", new ConcurrentHashMap<String, Object>(4) {{
            put(PLUGIN, new Pair(FINANCE_DETAIL_PLUGIN,
                    ResManager.loadKDString("融资分析明细表", "MetaToDetailPluginMap_3", TMC_TDA_COMMON)));
        }});
        // This entry and the two financing-form entries below reuse FINANCE_DETAIL_PLUGIN, but
        // each has a distinct title key (_25, _27, _28) in place of the shared _3.
        put("tda_findebtquanrpt", new ConcurrentHashMap<String, Object>(4) {{
            put(PLUGIN, new Pair(FINANCE_DETAIL_PLUGIN,
                    ResManager.loadKDString("银行借款机构分布表明细", "MetaToDetailPluginMap_25", TMC_TDA_COMMON)));
        }});
        // 融资形式 间融明细
        put("tda_finformbyindirrpt", new ConcurrentHashMap<String, Object>(4) {{
            put(PLUGIN, new Pair(FINANCE_DETAIL_PLUGIN,
                    ResManager.loadKDString("融资形式-间融表明细", "MetaToDetailPluginMap_27", TMC_TDA_COMMON)));
        }});
        // 融资形式 直融明细
        put("tda_finformbydirrpt", new ConcurrentHashMap<String, Object>(4) {{
            put(PLUGIN, new Pair(FINANCE_DETAIL_PLUGIN,
                    ResManager.loadKDString("融资形式-直融表明细", "MetaToDetailPluginMap_28", TMC_TDA_COMMON)));
        }});
        // 融资成本分析明细报表
        put("tda_financingcostrpt", new ConcurrentHashMap<String, Object>(4) {{
            // Although this entry and tda_fincostbankrpt are grouped as cost analysis, both map to
            // FINANCE_DETAIL_PLUGIN with title key _3. Only the four entries starting at
            // tda_fincosttyperpt use FINANCE_COST_DETAIL_PLUGIN.
            put(PLUGIN, new Pair(FINANCE_DETAIL_PLUGIN,
                    ResManager.loadKDString("融资分析明细表", "MetaToDetailPluginMap_3", TMC_TDA_COMMON)));
        }});
        // 融资成本分析明细报表
        put("tda_fincostbankrpt", new ConcurrentHashMap<String, Object>(4) {{
            put(PLUGIN, new Pair(FINANCE_DETAIL_PLUGIN,
                    ResManager.loadKDString("融资分析明细表", "MetaToDetailPluginMap_3", TMC_TDA_COMMON)));
        }});
        // 成本类型融资成本分析
        put("tda_fincosttyperpt", new ConcurrentHashMap<String, Object>(4) {{
            // The four cost-type, term, bank and currency entries share FINANCE_COST_DETAIL_PLUGIN
            // and title key _8.
            put(PLUGIN, new Pair(FINANCE_COST_DETAIL_PLUGIN,
                    ResManager.loadKDString("融资成本分析明细表", "MetaToDetailPluginMap_8", TMC_TDA_COMMON)));
        }});
        // 期限分布融资成本分析
        put("tda_fincostbytermrpt", new ConcurrentHashMap<String, Object>(4) {{
            put(PLUGIN, new Pair(FINANCE_COST_DETAIL_PLUGIN,
                    ResManager.loadKDString("融资成本分析明细表", "MetaToDetailPluginMap_8", TMC_TDA_COMMON)));
        }});
        // 融资成本(银行分布)
        put("tda_fincostbybankrpt", new ConcurrentHashMap<String, Object>(4) {{
            put(PLUGIN, new Pair(FINANCE_COST_DETAIL_PLUGIN,
                    ResManager.loadKDString("融资成本分析明细表", "MetaToDetailPluginMap_8", TMC_TDA_COMMON)));
        }});
        // 融资币种分布表
        put("tda_fincostcryprdrpt", new ConcurrentHashMap<String, Object>(4) {{
            put(PLUGIN, new Pair(FINANCE_COST_DETAIL_PLUGIN,
                    ResManager.loadKDString("融资成本分析明细表", "MetaToDetailPluginMap_8", TMC_TDA_COMMON)));
        }});
        // 权益工具
        put("tda_equityanalrpt", new ConcurrentHashMap<String, Object>(4) {{
            put(PLUGIN, new Pair(FINANCE_EQUITY_DETAIL_PLUGIN,
                    ResManager.loadKDString("权益工具明细", "MetaToDetailPluginMap_26", TMC_TDA_COMMON)));
        }});
        // 应收票据明细报表
        put("tda_receivablebillsumrpt", new ConcurrentHashMap<String, Object>(4) {{
            put(PLUGIN, new Pair(NOTE_REC_BALANCE_DETAIL_PLUGIN,
                    ResManager.loadKDString("应收票据余额明细表", "MetaToDetailPluginMap_5", TMC_TDA_COMMON)));
        }});
        // 应付票据明细报表
        put("tda_paybillsumrpt", new ConcurrentHashMap<String, Object>(4) {{
            put(PLUGIN, new Pair(NOTE_PAY_BALANCE_DETAIL_PLUGIN,
                    ResManager.loadKDString("应付票据余额明细表", "MetaToDetailPluginMap_6", TMC_TDA_COMMON)));
        }});
        // 应付票据累计发生额明细表
        put("tda_paybillamountsumrpt", new ConcurrentHashMap<String, Object>(4) {{
            put(PLUGIN, new Pair(NOTE_PAY_ACC_DETAIL_PLUGIN,
                    ResManager.loadKDString("应付票据累计发生额明细表", "MetaToDetailPluginMap_11", TMC_TDA_COMMON)));
        }});
        // 应收票据累计明细表
        put("tda_receivebillamountsumr", new ConcurrentHashMap<String, Object>(4) {{
            put(PLUGIN, new Pair(NOTE_REC_ACC_DETAIL_PLUGIN,
                    ResManager.loadKDString("应收票据累计发生额明细表", "MetaToDetailPluginMap_12", TMC_TDA_COMMON)));
        }});
        // 应收票据贴现行分布明细表
        put("tda_recdiscountorgrpt", new ConcurrentHashMap<String, Object>(4) {{
            put(PLUGIN, new Pair(NOTE_REC_DISCOUNT_BANK,
                    ResManager.loadKDString("应收票据贴现行分布明细表", "MetaToDetailPluginMap_29", TMC_TDA_COMMON)));
        }});
        // 归集资金单位分布--时点明细
        put("tda_collfunddistbyorgrpt", new ConcurrentHashMap<String, Object>(4) {{
            // Both point-in-time collection entries share CCR_DETAIL_PLUGIN but carry different
            // titles (_14, _15). Likewise, the two period entries below share
            // CCR_PERIOD_DETAIL_PLUGIN with titles _16 and _17.
            put(PLUGIN, new Pair(CCR_DETAIL_PLUGIN,
                    ResManager.loadKDString("归集资金单位分布-时点明细表", "MetaToDetailPluginMap_14", TMC_TDA_COMMON)));
        }});
        // 归集资金区域分布时点明细
        put("tda_collfunddistbyarearpt", new ConcurrentHashMap<String, Object>(4) {{
            put(PLUGIN, new Pair(CCR_DETAIL_PLUGIN,
                    ResManager.loadKDString("归集资金区域分布-时点明细表", "MetaToDetailPluginMap_15", TMC_TDA_COMMON)));
        }});
        // 归集资金总量分析周期明细
        put("tda_collfundtotalamtrpt", new ConcurrentHashMap<String, Object>(4) {{
            put(PLUGIN, new Pair(CCR_PERIOD_DETAIL_PLUGIN,
                    ResManager.loadKDString("归集资金单位分布-时期明细表", "MetaToDetailPluginMap_16", TMC_TDA_COMMON)));
        }});
        // 归集资金区域分布时期明细
        put("tda_collfundbyareaprpt", new ConcurrentHashMap<String, Object>(4) {{
            put(PLUGIN, new Pair(CCR_PERIOD_DETAIL_PLUGIN,
                    ResManager.loadKDString("归集资金区域分布-时期明细表", "MetaToDetailPluginMap_17", TMC_TDA_COMMON)));
        }});
        // 有息负债到期期限分布明细表
        put("tda_intbearliadeadlinerpt", new ConcurrentHashMap<String, Object>(4) {{
            // Two different main reports map to FINANCE_TERM_DETAIL_PLUGIN with the same title key
            // _18.
            put(PLUGIN, new Pair(FINANCE_TERM_DETAIL_PLUGIN,
                    ResManager.loadKDString("有息负债到期期限分布明细表", "MetaToDetailPluginMap_18", TMC_TDA_COMMON)));
        }});
        // 有息负债到期期限分布明细表
        put("tda_fintermdaterpt", new ConcurrentHashMap<String, Object>(4) {{
            put(PLUGIN, new Pair(FINANCE_TERM_DETAIL_PLUGIN,
                    ResManager.loadKDString("有息负债到期期限分布明细表", "MetaToDetailPluginMap_18", TMC_TDA_COMMON)));
        }});
        // 资金大额流入流出分析
        put("tda_bigamountflowsumrpt", new ConcurrentHashMap<String, Object>(4) {{
            put(PLUGIN, new Pair(SETTLE_BIGAMTFLOW_DETAIL_PLUGIN,
                        ResManager.loadKDString("大额资金流入流出分析明细表", "MetaToDetailPluginMap_22", TMC_TDA_COMMON)));
        }});
        // 企业借款余额表、企业放款余额表 借款信息明细表插件
        put("tda_borrowbalancerpt", new ConcurrentHashMap<String, Object>(4) {{
            // Both interloan entries use title key _30, so the detail pages look alike. Which
            // plugin is chosen depends only on whether the main entity is the borrowing or the
            // lending report.
            put(PLUGIN, new Pair(INTERLOAN_DEBT_DETAIL_PLUGIN,
                    ResManager.loadKDString("企业借贷明细表", "MetaToDetailPluginMap_30", TMC_TDA_COMMON)));
        }});
        // 企业借款余额表、企业放款余额表 放款信息明细表插件
        put("tda_loanbalancerpt", new ConcurrentHashMap<String, Object>(4) {{
            // Four SAME_PLUGIN_MAP aliases resolve to either tda_borrowbalancerpt or
            // tda_loanbalancerpt. Changing either of these two keys would leave those aliases
            // pointing at nothing.
            put(PLUGIN, new Pair(INTERLOAN_CREDIT_DETAIL_PLUGIN,
                    ResManager.loadKDString("企业借贷明细表", "MetaToDetailPluginMap_30", TMC_TDA_COMMON)));
        }});
    }};

    /**
     * This set holds 27 entity numbers collected with Collectors.toSet, so duplicates would
     * collapse and iteration order is unspecified. Membership is by exact string match. For
     * example, tda_cashbanksumrpt is a member, while tda_cashbalanceavailrpt, which maps to the
     * same plugin, is not.
     */
    public static final Set<String> ENTITY_SET = Stream.of("tda_acctbankchangerpt", "tda_acctbankarearpt", "tda_fincosttyperpt"
            , "tda_fincostbytermrpt", "tda_fincostbybankrpt", "tda_fincostcryprdrpt", "tda_investamtsumrpt", "tda_investamtbankrpt"
            , "tda_lettercredit_amtnum", "tda_collfundtotalamtrpt", "tda_collfundbyareaprpt", "tda_receivablebillsumrpt"
            , "tda_paybillsumrpt", "tda_receivebillamountsumr", "tda_paybillamountsumrpt", "tda_recdiscountorgrpt"
            , "tda_bigamountflowsumrpt", "tda_cashcatefinrpt", "tda_cashbanksumrpt", "tda_findebtquanrpt"
            , "tda_investtermbalrpt", "tda_finformbyindirrpt", "tda_finformbydirrpt", "tda_borrowbalancerpt", "tda_loanbalancerpt"
            , "tda_bortermrpt", "tda_fincostbankrpt").collect(Collectors.toSet());

    /**
     * key:主报表实体编号; value:与key主报表拥有相同明细表时，主方案的主报表实体
     * 明细表是同一张的，插件是同一个,但方案不一样
     */
    private static Map<String, String> SAME_PLUGIN_MAP = new HashMap<String, String>(32) {{
        // 银行账户明细表 方案对照
        put("tda_acctbankinterface_rpt", "tda_acctbankarearpt");
        // Four bank account report schemes alias to tda_acctbankarearpt. A lookup for
        // tda_acctbankrpt goes here first, yields tda_acctbankarearpt, and getPluginInfo then
        // returns the BANK_ACCT_DETAIL_PLUGIN Pair.
        put("tda_acctbankusagerpt", "tda_acctbankarearpt");
        put("tda_acctbanktyperpt", "tda_acctbankarearpt");
        put("tda_acctbankrpt", "tda_acctbankarearpt");

        //承兑行余额表，两个表 承兑行累计表，两个表 的相同逻辑
        put(DRAFTBILL_ACCEPTER_BAL_REC, "tda_receivablebillsumrpt");
        // Every value in this map is itself a key of PLUGIN_MAP, and no key here is a PLUGIN_MAP
        // key. One alias step therefore always reaches a plugin entry and never chains further.
        // The map holds 18 entries, which fits under the threshold of 24 implied by the initial
        // capacity 32, so it is not resized while filling.
        put(DRAFTBILL_ACCEPTER_BAL_PAY, "tda_paybillsumrpt");
        put(DRAFTBILL_ACCEPTER_ACC_REC, "tda_receivebillamountsumr");
        put(DRAFTBILL_ACCEPTER_ACC_PAY, "tda_paybillamountsumrpt");

        // The customer-ranking schemes repeat the accepter-bank pattern. Receivable and payable
        // balance or accrued entities map to the same four main note entities as the accepter keys
        // above.
        put(DRAFTBILL_CUSTOM_BAL_REC, "tda_receivablebillsumrpt");
        put(DRAFTBILL_CUSTOM_BAL_PAY, "tda_paybillsumrpt");
        put(DRAFTBILL_CUSTOM_ACC_REC, "tda_receivebillamountsumr");
        put(DRAFTBILL_CUSTOM_ACC_PAY, "tda_paybillamountsumrpt");

        // Two period-based note reports reuse the balance detail tables: receivable goes to
        // tda_receivablebillsumrpt, and payable goes to tda_paybillsumrpt.
        put("tda_receivebillrpt", "tda_receivablebillsumrpt");
        put("tda_paybillperiodrpt", "tda_paybillsumrpt");

        // 企业借款余额表，不同的方案同一张报表的两套插件
        put(INTERLOANBYCURRPT_DEBT, "tda_borrowbalancerpt");
        put(INTERLOANBYCURRPT_CREDIT, "tda_loanbalancerpt");

        // 关联方借款情况表
        put(BORTERMRPT_DEBT, "tda_borrowbalancerpt");
        put(BORTERMRPT_CREDIT, "tda_loanbalancerpt");
    }};

    /**
     * Returns the inner map for a main entity, or null when the entity is not a PLUGIN_MAP key.
     * For example, getPluginInfo("tda_acctbankrpt") gives null because that entity exists only in
     * SAME_PLUGIN_MAP. The PLUGIN value must be cast to Pair by the caller.
     */
    public static Map<String, Object> getPluginInfo(String entity) {
        return PLUGIN_MAP.get(entity);
    }

    /**
     * Returns the static map instance itself, not a copy. Any put or remove by a caller changes
     * what every later getPluginInfo call sees.
     */
    public static Map<String, Map<String, Object>> getPluginMap() {
        return PLUGIN_MAP;
    }

    /**
     * Returns the alias map instance itself. Callers must take the returned value and call
     * getPluginInfo with it, because this class never resolves aliases on its own.
     */
    public static Map<String, String> getSamePluginMap() {
        return SAME_PLUGIN_MAP;
    }
}
