/*
 * Maps Java names to the string keys of entities, reports, forms and pages. Some are grouped under
 * banner comments for account reports, bills and guarantees, and the rest sit loosely by subject,
 * such as credit, cash, financing and investment. Each value is a public static final String
 * literal, so the compiler copies it into every class that reads it; after changing a value, those
 * classes must be recompiled or they keep the old text. Most values start with "tda_", but
 * am_restrictedfundusage, bos_card_qing and pc_main_console do not. Two pairs of names share one
 * value: the guarantee original-term keys and the guarantee residual-term keys.
 */
package kd.tmc.tda.common.constant;

/**
 * Has no instance state; its members are read only through the class name. Nothing ties a constant
 * to the metadata its string names, so the compiler checks only the Java identifier: a mistyped
 * value still compiles, and only a lookup with that string can show the mismatch. Before adding a
 * key, search for its value here, because this class already lets two names carry the same string,
 * and a new duplicate would also compile without any warning.
 */
public class TdaEntityConst {

    /**
     * Matches the ending of the blue-variant keys below. For example, "tda_configtheme" plus "_bl"
     * gives "tda_configtheme_bl", the value of ENTITY_TDA_CONFIGTHEME_BL. Likewise,
     * "tda_configtheme_new" plus "_bl" gives ENTITY_TDA_CONFIGTHEME_NEW_BL, and
     * "tda_decisanlsresvisual" plus "_bl" gives ENTITY_TDA_DECISANLSRESVISUAL_BL. The pattern does
     * not hold for every blue key. ENTITY_TDA_DECISANLSRESVISUAL_NEW_BL ends in "_bl", but its
     * stem "tda_declsviewblue_new" is not the value of any other constant here, so that key cannot
     * be formed by appending this suffix to a listed value.
     */
    public static final String ENTITY_SUFFIX_BLUE = "_bl";
    /**
     * 现金流量表输入
     */
    public static final String ENTITY_TDA_DECISANLSVERSION = "tda_decisanlsversion";

    /**
     * 收支流水明细表
     */
    public static final String ENTITY_TDA_DETAILSNAP = "tda_detailsnap";

    /**
     * TDA我行在他行开户的账户表
     */
    public static final String ENTITY_TDA_OTHERBANKACCTRPT = "tda_otherbankacctrpt";

    /*************************************账户报表start*********************************************/
    /**
     * TDA账户报表
     */
    public static final String ENTITY_TDA_ACCTBANKRPT = "tda_acctbankrpt";

    /**
     * TDA二级账户明细表
     */
    public static final String ENTITY_TDA_SECONDDORMANCYRPT = "tda_seconddormancyrpt";

    /**
     * 银行账户地区分布统计表
     */
    public static final String ENTITY_TDA_ACCTBANKAREARPT = "tda_acctbankarearpt";
    
    /**
     * TDA账户银企接口信息表
     */
    public static final String ENTITY_TDA_ACCTBANKINTERFACERPT = "tda_acctbankinterface_rpt";

    /*************************************账户报表end*********************************************/

    /*************************************票据start*********************************************/
    /**
     * 商业汇票统计表
     */
    public static final String ENTITY_TDA_DRAFTBILL_ACCPRPT = "tda_draftbill_accprpt";

    /**
     * 付款单报表
     */
    public static final String ENTITY_TDA_PAYBILLRPT = "tda_paybillperiodrpt";

    /**
     * 收款单报表
     */
    public static final String ENTITY_TDA_RECEIVEBILLRPT = "tda_receivebillrpt";

    /**
     * 资金结算流水金额按币种分类统计表
     */
    public static final String ENTITY_SETTLEAMTFLOWRPT = "tda_settleamtflowrpt";

    /**
     * 资金结算流水笔数按币种分类统计表
     */
    public static final String ENTITY_SETTLECOUNTFLOWRPT = "tda_settlecountflowrpt";

    /**
     * 收款汇总报表
     */
    public static final String ENTITY_TDA_RECEIVABLEBILLSUMRPT = "tda_receivablebillsumrpt";

    /**
     * 付款汇总报表
     */
    public static final String ENTITY_TDA_PAYBILLSUMRPT = "tda_paybillsumrpt";

    /**
     * 资金趋势分析表
     */
    public static final String ENTITY_TDA_FUNDFLOWTRENDRPT = "tda_fundflowtrendrpt";

    /**
     * 大额资金关注设置
     */
    public static final String ENTITY_TDA_BIGAMOUNTSET = "tda_bigamountset";

    /**
     * 大额资金流入明细表
     */
    public static final String ENTITY_TDA_BIGAMTINFLOWDETRPT = "tda_bigamtinflowdetrpt";

    /**
     * 大额资金流出明细表
     */
    public static final String ENTITY_TDA_BIGAMTOUTFLOWDETRPT = "tda_bigamtoutflowdetrpt";

    /**
     * 资金流量明细表
     */
    public static final String ENTITY_TDA_BIGAMTFLOWDETRPT = "tda_bigamtflowdetrpt";

    /*************************************票据end*******************************************************/

    /*************************************保函抵押start*********************************************/

    /**
     * 大额资金信息报表
     */
    public static final String ENTITY_TDA_BIGAMOUNTBILL = "tda_bigamountbill";

    /**
     * 大额资金流入/流出统计表
     */
    public static final String ENTITY_TDA_BIGAMOUNTFLOWSUMRPT = "tda_bigamountflowsumrpt";

    /**
     * 银企合同金额统计表
     */
    public static final String ENTITY_TDA_GMCONTRACTAMTSUMRPT = "tda_gmcontractamtsumrpt";

    /**
     * 超库存保证金统计表
     */
    public static final String ENTITY_TDA_EXCEEDSTOCKSUMRPT = "tda_exceedstocksumrpt";

    /**
     * 保函担保类型表
     */
    public static final String ENTITY_TDA_GM_GUARANTEED_TYPE = "tda_gmguaranteedrpt";

    /**
     * 保函担保方式类型表
     */
    public static final String ENTITY_TDA_GM_GUARANTEED_WAY_TYPE = "tda_guaranteedwayrpt";

    /**
     * 保函原始期限表
     */
    public static final String ENTITY_TDA_GM_ORIGINALTERM = "tda_gmoriginaltermrpt";

    /**
     * 保函剩余期限表
     */
    public static final String ENTITY_TDA_GM_RESIDUALTERM = "tda_gmresidualtermrpt";

    /*************************************保函抵押end*********************************************/

    /**
     * 用户默认设置
     */
    public static final String ENTITY_TDA_USERDEFAULTSET = "tda_userdefaultset";

    /**
     * Its value differs from ENTITY_TDA_USERDEFAULTSET only in the word after "tda_user", so the
     * two are separate keys. Passing one where the other is expected still compiles, because both
     * are plain Strings and no type tells them apart. Renaming the Java field breaks only source
     * that names it. Changing the string alters what every recompiled caller refers to, while
     * classes compiled earlier keep the inlined old text.
     */
    public static final String ENTITY_TDA_USERQUERYSET = "tda_userqueryset";

    /**
     * 决策分析结果可视化
     */
    public static final String ENTITY_TDA_DECISANLSRESVISUAL = "tda_decisanlsresvisual";

    /**
     * 决策分析结果可视化(蓝)
     */
    public static final String ENTITY_TDA_DECISANLSRESVISUAL_BL = "tda_decisanlsresvisual_bl";

    /**
     * 决策分析结果可视化(新蓝)
     */
    public static final String ENTITY_TDA_DECISANLSRESVISUAL_NEW_BL = "tda_declsviewblue_new_bl";
    /**
     * 现金流量预测可视化（新）
     */
    public static final String ENTITY_TDA_RESVISUAL_NEW = "tda_resvisual_new";
    /**
     * 决策分析主题样式设置（新）
     */
    public static final String ENTITY_TDA_CONFIGTHEME_NEW = "tda_configtheme_new";
    /**
     * 决策分析主题样式设置
     */
    public static final String ENTITY_TDA_CONFIGTHEME = "tda_configtheme";

    /**
     * 决策分析主题样式设置(蓝)
     */
    public static final String ENTITY_TDA_CONFIGTHEME_BL = "tda_configtheme_bl";

    /**
     * 决策分析主题样式设置(新蓝)
     */
    public static final String ENTITY_TDA_CONFIGTHEME_NEW_BL = "tda_configtheme_new_bl";
    /**
     * 我行授信总额统计表
     */
    public static final String ENTITY_TDA_TOTALCREDITRPT = "tda_totalcreditrpt";


    /**
     * 授信额度可用余额按地区分类统计表
     */
    public static final String ENTITY_TDA_CREDITLIMITBYAREARPT = "tda_creditlimitbyarearpt";

    /**
     * 授信总额统计表
     */
    public static final String ENTITY_TDA_CREDITLIMITRPT = "tda_creditlimitrpt";

    /**
     * 授信额度到期表(侧边滑出页使用)
     */
    public static final String TDA_CREDITLMTDOMEQINGRPT = "tda_creditlmtdomeqingrpt";

    /**
     * 债券到期表(侧边滑出页使用)
     */
    public static final String TDA_CREDITLMTOVERQINGRPT = "tda_creditlmtoverqingrpt";

    /**
     * 现金管理产品分布统计表
     */
    public static final String ENTITY_TDA_CASHDISBYAREARPT = "tda_cashdisbyarearpt";

    /**
     * 现金管理分类统计表
     */
    public static final String ENTITY_TDA_CASH_CATEGORY = "tda_cashcaterpt";

    /**
     * 原现金管理分类统计表
     */
    public static final String ENTITY_TDA_CASH_CATEGORY_FINANCE = "tda_cashcatefinrpt";

    /**
     * 可用余额统计表
     */
    public static final String ENTITY_TDA_CASHBALANCEAVAILRPT = "tda_cashbalanceavailrpt";

    /**
     * 境内融资与结算统计表
     */
    public static final String ENTITY_TDA_CASHFINANDSETTLERPT = "tda_cashfinandsettlerpt";


    /**
     * 境内资金需求统计表
     */
    public static final String ENTITY_TDA_CASHDOMANDFORRPT = "tda_cashdomandforrpt";

    /**
     * 境内资金需求统计表
     */
    public static final String ENTITY_TDA_CASHDOMANDFORRPT2 = "tda_cashdomandforrpt2";

    /**
     * 现金管理按组织分布统计表
     */
    public static final String  ENTITY_TDA_CASHDISTBYORGRPT = "tda_cashdistbyorgrpt";

    /**
     * 融资浓度分析（按属性）统计表
     */
    public static final String ENTITY_TDA_INTERDEBTBYFINPRORPT = "tda_interdebtbyfinprorpt";

    /**
     * 融资浓度分析（按利率类型）统计表
     */
    public static final String ENTITY_TDA_INTERDEBTBYINTTYPERPT = "tda_interdebtbyinttyperpt";

    /**
     * 融资形式构成分析统计表
     */
    public static final String ENTITY_TDA_FINANCEFORMRPT = "tda_financeformrpt";

    /**
     * 直接融资形式构成分析统计表
     */
    public static final String ENTITY_TDA_FINFORMBYDIRRPT = "tda_finformbydirrpt";

    /**
     * 间接融资形式构成分析统计表
     */
    public static final String ENTITY_TDA_FINFORMBYINDIRRPT = "tda_finformbyindirrpt";

    /**
     * 融资年期构成分析
     */
    public static final String ENTITY_TDA_FINANCE_DEBT_YEAR = "tda_findebtyearrpt";

    /**
     * 债券融资额度余额统计
     */
    public static final String ENTITY_TDA_FINANCE_DEBT_QUANTITY = "tda_findebtquanrpt";

    /**
     * 三方机构融资余额统计
     */
    public static final String ENTITY_TDA_FINANCE_OTHER_BANK = "tda_findebtotherbackrpt";

    /**
     * 我行授信余额统计
     */
    public static final String ENTITY_TDA_FINANCE_DEBT_SUM = "tda_findebtsumrpt";

    /**
     * 区域|授信余额统计
     */
    public static final String ENTITY_TDA_FINANCE_DEBT_REGION_SUM = "tda_findebtbyregionrpt";

    /**
     * 币种|授信余额统计
     */
    public static final String ENTITY_TDA_FINANCE_DEBT_CURRENCY_SUM = "tda_findebtbycurrencyrpt";

    /**
     * 累计应计账龄表
     */
    public static final String TDA_ACCRUALAGING = "tda_accrualaging";

    /**
     * 资金集中基础配置单Id
     */
    public static final String TDA_FUNDCONCENTRATESET = "tda_fundconcentrateset";

    /**
     * 境内本外币融资余额统计表（默认）
     */
    public static final String ENTITY_TDA_FINDEBTSUMQRPT = "tda_findebtsumqrpt";

    /**
     * 集团头寸信息表
     */
    public static final String ENTITY_TDA_LIQUIDITYBILL = "tda_liquiditybill";


    /**
     * Has no ENTITY_ prefix on its Java name, yet its value has the same lowercase "tda_" form as
     * the keys that do carry it. The prefix is only a naming habit that the compiler does not
     * enforce, so callers cannot rely on it to tell entity keys from other kinds. Its value is
     * distinct from TDA_AR_SUMRPT and TDA_AP_SUMRPT further down, which name separate keys even
     * though all three concern receivable and payable sums.
     */
    public static final String TDA_ARAP_SUMBILL = "tda_arap_sumbill";

    /**
     * 预算列表
     */
    public static final String ENTITY_TDA_BUDGETBILL = "tda_budgetbill";
    /**
     * 资金需求明细表(侧边滑出页使用)
     */
    public static final String ENTITY_TDA_CASHDOMANDFORQINGRPT = "tda_cashdomandforqingrpt";
    /**
     * 融资成本变动情况统计表
     */
    public static final String ENTITY_TDA_FINANCINGCOSTRPT = "tda_financingcostrpt";
    /**
     * 融资成本构成统计表
     */
    public static final String ENTITY_TDA_FINCOSTTYPERPT = "tda_fincosttyperpt";
    /**
     * 利率指标形式设置
     */
    public static final String ENTITY_TDA_LIQUIDITY_INDCHA = "tda_liquidity_indcha";

    /**
     * 头寸指标明细表
     */
    public static final String ENTITY_TDA_LIQUIDITY_INDDET = "tda_liquidity_inddet";

    /**
     * 利率指标：存贷款指标明细表侧边滑出页
     */
    public static final String ENTITY_TDA_LIQUIDITY_INDDET_QING = "tda_liquidity_inddet_qing";

    /**
     * 头寸管理情况汇总表
     */
    public static final String ENTITY_TDA_SYNTHESISSUMDATA = "tda_synthesissumdata";

    /**
     * 付款行金额分布表
     */
    public static final String ENTITY_TDA_INBANKDRCRDISTRPT = "tda_inbankdrcrdistrpt";

    /**
     * 收款行金额分布表
     */
    public static final String ENTITY_TDA_OUTBANKDRCRDISTRPT = "tda_outbankdrcrdistrpt";
    /**
     * 用途分布表
     */
    public static final String ENTITY_TDA_BANKCRDRDISTRPT = "tda_bankcrdrdistrpt";
    /**
     * 用途分布表
     */
    public static final String ENTITY_TDA_BANKOTHERDISTRPT = "tda_bankotherdistrpt";

    /**
     * 二级账户明细侧边滑出页
     */
    public static final String TDA_DOMESTICACCTQINGRPT = "tda_domesticacctqingrpt";

    /**
     * 商业汇票银行金额票据面额统计表
     */
    public static final String TDA_CASHBANKSUMRPT = "tda_cashbanksumrpt";

    /**
     * 现金管理其他银行头寸分布表
     */
    public static final String ENTITY_TDA_CASH_OTHER_BANK = "tda_cashotherbankrpt";

    /**
     * 利息负债到期日分布表
     */
    public static final String ENTITY_TDA_INTBEARLIADEADLINERPT = "tda_intbearliadeadlinerpt";
    /**
     * 融资形式到期日分布表
     */
    public static final String ENTITY_TDA_FINTERMDATERPT = "tda_fintermdaterpt";
    /**
     * 利息负债币种分布表
     */
    public static final String ENTITY_TDA_INTBEARLIABILITIEQRPT = "tda_intbearliabilitieqrpt";
    /**
     * 应付账款供应商金额排行表
     */
    public static final String ENTITY_TDA_EXTAPTOPSUPPRPT = "tda_extaptopsupprpt";
    /**
     * 应收账款客户金额排行表
     */
    public static final String ENTITY_TDA_EXTARTOPCUSTRPT = "tda_extartopcustrpt";

    /**
     * 应收统计表
     */
    public static final String ENTITY_TDA_ARAGINGSUMRPT = "tda_aragingsumrpt";
    /**
     * 应付账龄综合统计表
     */
    public static final String ENTITY_TDA_APAGINGSUMRPT = "tda_apagingsumrpt";

    /**
     * 应付统计表
     */
    public static final String TDA_AP_SUMRPT = "tda_ap_sumrpt";

    /**
     * 信用证报表
     */
    public static final String TDA_LETTERCREDIT_AMTNUM = "tda_lettercredit_amtnum";

    /**
     * 信用证余额表
     */
    public static final String ENTITY_TDA_LETTERCREDITBALANCERPT = "tda_lettercreditbalrpt";

    /**
     * 应收统计表
     */
    public static final String TDA_AR_SUMRPT = "tda_ar_sumrpt";

    /**
     * 资金受限追踪表
     */
    public static final String ENTITY_AM_RESTRICTEDFUNDUSAGE = "am_restrictedfundusage";

    /**
     * 卡片列表使用
     */
    public static final String BOS_CARD_QING = "bos_card_qing";

    /**
     * web 必备
     */
    public static final String PC_MAIN_CONSOLE = "pc_main_console";

    /**
     * 概览-tda_overview
     */
    public static final String TDA_OVERVIEW = "tda_overview";

    /**
     * Sits beside TDA_OVERVIEW, but the two strings differ, so a lookup with one will not match
     * the other. Neither has the ENTITY_ prefix. BOS_CARD_QING and PC_MAIN_CONSOLE, just above,
     * also lack it, and their values drop the "tda_" prefix as well, which is why a search for
     * "tda_" alone misses them.
     */
    public static final String TDA_APPHOME = "tda_apphome";

    /**
     * 银行账户用途比例分布表
     */
    public static final String ENTITY_TDA_ACCTBANKUSAGERPT = "tda_acctbankusagerpt";

    /**
     * 银行账户分布表
     */
    public static final String ENTITY_TDA_ACCTBANKTYPERPT = "tda_acctbanktyperpt";

    /**
     * 银行账户变动情况统计表
     */
    public static final String ENTITY_TDA_ACCTBANKCHANGERPT = "tda_acctbankchangerpt";

    /**
     * 票据明细表
     */
    public static final String ENTITY_TDA_DRAFTBILL_DETAIL = "tda_draftbill_detail";

    /**
     * 资金趋势统计图表
     */
    public static final String ENTITY_TDA_CASHTRENDCHARTRPT = "tda_cashtrendchartrpt";
    /**
     * 融资成本分析-按融资期限
     */
    public static final String ENTITY_TDA_FINCOSTBYTERMRPT = "tda_fincostbytermrpt";

    /**
     * 融资成本分析-按融资银行
     */
    public static final String ENTITY_TDA_FINCOSTBYBANKRPT = "tda_fincostbybankrpt";


    /**
     * 融资成本分析-按融资币种
     */
    public static final String ENTITY_TDA_FINCOSTCRYPRDRPT = "tda_fincostcryprdrpt";

    /**
     * 银行金融投资余额统计表
     */
    public static final String ENTITY_TDA_INVESTBANKBALANCERPT = "tda_investbankbalancerpt";

    /**
     * 其他银行金融投资余额明细表
     */
    public static final String ENTITY_TDA_INVEST_BALANCE_OTHER_BANK = "tda_investbalotherbankrpt";

    /**
     * 金融投资收益率分析表
     */
    public static final String ENTITY_TDA_INVESTRATERPT = "tda_investraterpt";

    /**
     * 银行存单账面余额统计表
     */
    public static final String ENTITY_TDA_INVESTAMTSUMRPT = "tda_investamtsumrpt";

    /**
     * Sits among the bank certificate-of-deposit keys, but its value differs from
     * ENTITY_TDA_INVESTBANKBALANCERPT ("tda_investbankbalancerpt") only in "by" versus "bank"
     * after "tda_invest". When editing or searching, compare the whole string, since a near match
     * selects a different key. Because both are compile-time constants, confusing the two Java
     * names compiles without warning and shows up only in which key a caller receives.
     */
    public static final String ENTITY_TDA_INVESTBYBALANCERPT = "tda_investbybalancerpt";

    /**
     * 银行存单到期日分布表
     */
    public static final String ENTITY_TDA_INVESTAMTBANKRPT = "tda_investamtbankrpt";

    /**
     * 银行存单币种分布表
     */
    public static final String ENTITY_TDA_INVESTAMTOTHERBANKRPT = "tda_investamtotherbankrpt";

    /**
     * 银行存单余额币种统计表
     */
    public static final String TDA_INVESTCURRENCYRPT = "tda_investcurrencybalrpt";

    /**
     * 股权分析表
     */
    public static final String ENTITY_TDA_EQUITYANALRPT = "tda_equityanalrpt";

    /**
     * 银行存单一个月内到期存单统计表
     */
    public static final String TDA_INVEST_TERM_BAL_RPT = "tda_investtermbalrpt";
    /**
     * 资金趋势统计图表
     */
    public static final String ENTITY_TDA_FINDEBTTRENDRPT = "tda_findebttrendrpt";

    /**
     * 资金趋势统计表(侧边滑出页使用)
     */
    public static final String ENTITY_TDA_FINDEBTTRENDQINGRPT = "tda_findebttrendqingrpt";

    /**
     * 周期维度设置表
     */
    public static final String TDA_PERIODDIMSET = "tda_perioddimset";

    /**
     * 对外付款金额统计表
     */
    public static final String TDA_PAYBILLAMOUNTSUMRPT = "tda_paybillamountsumrpt";

    /**
     * 收款金额汇总统计表
     */
    public static final String TDA_RECEIVEBILLAMOUNTSUMR = "tda_receivebillamountsumr";

    /**
     * 客户收款余额排行表
     */
    public static final String ENTITY_TDA_RECBILLBALANCECUSTRANKRPT = "tda_recbillbalcustrpt";

    /**
     * 应收客户收款金额排行表
     */
    public static final String ENTITY_TDA_RECBILLAMOUNTCUSTRANKRPT = "tda_recbillamtcustrankrpt";

    /**
     * 银行托收金额分布表
     */
    public static final String TDA_DRAFTBILLAMTBANKRPT = "tda_draftbillamtbankrpt";

    /**
     * 批量任务状态设置表
     */
    public static final String TDA_BATCHTASKSTATUS = "tda_batchtaskstatus";

    /**
     * 应收票据贴现 贴现利率统计
     */
    public static final String ENTITY_TDA_RECDISCOUNTORGRPT = "tda_recdiscountorgrpt";

    /**
     * 融资期限分析侧边滑出页
     */
    public static final String ENTITY_TDA_FINCOSTBANKRPT = "tda_fincostbankrpt";

    /**
     * 保函原始期限表
     */
    public static final String ENTITY_TDA_GMORIGINALTERMRPT = "tda_gmoriginaltermrpt";


    /**
     * 保函剩余期限表
     */
    public static final String ENTITY_TDA_GMRESIDUALTERMRPT = "tda_gmresidualtermrpt";

    /**
     * 大额资金往来分析
     */
    public static final String TDA_FUNDCCRTRENDRPT = "tda_fundccrtrendrpt";

    /**
     * 境内外归集资金状况分布表
     */
    public static final String ENTITY_TDA_COLLFUNDDISTBYAREARPT = "tda_collfunddistbyarearpt";

    /**
     * 归集资金分布明细
     */
    public static final String ENTITY_TDA_COLLFUNDDISTBYORGRPT = "tda_collfunddistbyorgrpt";

    /**
     * 归集资金分布侧边栏
     */
    public static final String ENTITY_TDA_COLLFUNDTOTALAMTRPT = "tda_collfundtotalamtrpt";
    /**
     * 境内外归集资金状况分布报表
     */
    public static final String ENTITY_TDA_COLLFUNDBYAREAPRPT = "tda_collfundbyareaprpt";
    /**
     * 进度表
     */
    public static final String ENTITY_TDA_BORTERMRPT = "tda_bortermrpt";

    /**
     * 内部借款统计表
     */
    public static final String ENTITY_TDA_INTERLOANBYCURRPT = "tda_interloanbycurrpt";

    /**
     * 内部借款
     */
    public static final String TDA_LOANBALANCERPT = "tda_loanbalancerpt";

    /**
     * 内部往来
     */
    public static final String TDA_BORROWBALANCERPT = "tda_borrowbalancerpt";

    /********************************** 组织范围侧边滑出页显示 **************************************/

    /**
     * 组织范围侧边滑出页显示表
     */
    public static final String ENTITY_TDA_TREEDETAILCOMMONRPT = "tda_treedetailcommonrpt";

    /********************************** 头寸方案及账户规划配置 *****************************************/
    /**
     * 头寸方案及账户规划配置
     */
    public static final String ENTITY_TDA_POSITIONACCSET = "tda_positionaccset";
    /**************************** web 版本大屏概览移动端使用！ ***********************************/

    /**
     * 移动端大屏
     */
    public static final String ENTITY_TDA_QINGBOARD = "tda_qingboard";

    /**
     * Shares the "tda_transdetail" stem with ENTITY_TDA_TRANSDETAILSUMMARY on the next line. Only
     * the endings "log" and "summary" separate the two keys, so a search on the stem finds both,
     * and an edit made to one will not carry over to the other. The constants after these, through
     * the design and board keys at the end of the class, are each again a separate string with no
     * value in common with any earlier member.
     */
    public static final String ENTITY_TDA_TRANSDETAILLOG = "tda_transdetaillog";
    // 现金流预测-汇总表
    public static final String ENTITY_TDA_TRANSDETAILSUMMARY = "tda_transdetailsummary";

    /**
     * 报表设计表
     */
    public static final String ENTITY_TDA_REPORT_DESIGN = "tda_report_design";
    /**
     * 报表设计表
     */
    public static final String ENTITY_TDA_RP_DESIGN_SHOW = "tda_rp_design_show";
    
    /**
     * 大屏设计表
     */
    public static final String ENTITY_TDA_LARGEBOARD = "tda_largeboard";
    

}
