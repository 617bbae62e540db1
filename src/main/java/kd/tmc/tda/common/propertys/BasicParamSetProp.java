/*
 * String keys for the basic parameter setting forms. They name the fields of the parameter table
 * and its tree, and the fields of the separate forms for overseas application conditions, account
 * queries, dormant and zero-balance account ranges, supply-chain finance and security parameters.
 */
package kd.tmc.tda.common.propertys;

/**
 * @description 投资基础参数设置表单属性
 */
public class BasicParamSetProp {
    /**
     * Generic record fields (id, name, node id, create and modify times) of a parameter row.
     */
    public static final String BASICPARAMKEY_ID = "id";

	/**
	 * Suffix "_tag" keys here and below name tag fields that sit beside the fields they belong to.
	 */
	public static final String BASICPARAMKEY_PARAMS_TAG = "params_tag";
	public static final String BASICPARAMKEY_MODIFYTIME = "modifytime";
	public static final String BASICPARAMKEY_NODEID = "nodeid";
    public static final String BASICPARAMKEY_NAME = "name";
	public static final String BASICPARAMKEY_CREATETIME = "createtime";

	/**
	 * Entity keys: the parameter table and the tree entry that lists its nodes.
	 */
	public static final String TABLE_TDA_PARAM_BASIC = "tda_param_basic";
	public static final String ENTRY_TDA_BASIC_PARAM_TREE = "tda_basic_param_tree";

	public static final String ENTRY_APPLICATION_SCENARIOS = "tda_application_scenarios";
	//境外投资申请条件参数设置
	public static final String ABROAD_APPLY_CONDITION = "abroadapplycondition";
	/**
	 * Separate condition tags for the position, bank and overseas application conditions.
	 */
	public static final String KEY_PAPPLYCONDITION_TAG = "positionapplyconditiontag";
	public static final String KEY_BAPPLYCONDITION_TAG = "bankapplyconditiontag";
	public static final String ABROAD_APPLY_CONDITION_TAG = "abroadapplyconditiontag";
	//账户查询参数设置
	public static final String TDA_ACCT_QUERYPARAMSET = "tda_acct_queryparamset";
	//休眠账户及零余额账户范围设置
	public static final String DORMANT_RANGE = "dormantrange";
	/**
	 * Fields of the dormant and zero-balance account range form, including whether a settlement
	 * centre is included.
	 */
	public static final String ACCTRANGE = "acctrange";
	public static final String IS_SETTLEMENTCENTER = "issettlementcenter";
	//线上供应链金融参数设置
	public static final String TDA_FINANCE_PARAM = "tda_finance_param";
	/**
	 * Business field on the supply-chain finance parameter form.
	 */
	public static final String FINANCE_BIZ = "financebiz";

	/**
	 * Switch key for showing offset amounts.
	 */
	public static final String ENABLE_OFFSET_SHOW = "enableoffsetshow";
	//投资安全管理参数设置
	public static final String TDA_SECURITY_PARAM = "tda_security_param";
	/**
	 * Field on the security parameter form for counting consistent items.
	 */
	public static final String CONTAIN_CONSISTENT_GM = "containconsistentgm";

}
