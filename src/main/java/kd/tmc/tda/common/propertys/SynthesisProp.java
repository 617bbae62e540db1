/*
 * Collects the string keys and display constants for synthesis data, adding to the bill field keys
 * inherited from TmcBillDataProp. Every member is a static final value; nothing is computed or
 * held per instance.
 */
package kd.tmc.tda.common.propertys;

import kd.tmc.fbp.common.property.TmcBillDataProp;

public class SynthesisProp extends TmcBillDataProp {

	/** 缺省值 */
	public static final String DEFAULT_NOTHING = "--";
	/** 默认保留位数：2 */
	public static final int DEFAULT_SCALE = 2;
	/** 百分号：% */
	public static final String PERCENT = "%";
	/**
	 * The keys that follow are the field names for the date, term, synthesis entry, organisation
	 * scope, currency-split amounts, month comparisons, budget figures and change amount and rate.
	 */
	public static final String BIZDATE = "bizdate";
	public static final String BIZTERM = "bizterm";
	public static final String ENTRY_SYNTHESIS = "synthesisentry";
	public static final String ORGVIEW = "orgview";
	public static final String ORG = "org";
	public static final String AREATYPE = "areatype";
	public static final String AMOUNT = "amount";
	public static final String CURRENCY = "currency";
	public static final String DOMESTIC = "domestic";
	public static final String FOREIGN = "foreign";
	public static final String PROJECT_NAME = "project";
	/**
	 * The six month keys pair a current and a last month for each of total, domestic and foreign,
	 * so each comparison reads two keys from the same family.
	 */
	public static final String CURR_MONTH_TOTAL = "currmonthtotal";
	public static final String LAST_MONTH_TOTAL = "lastmonthtotal";
	public static final String CURR_MONTH_DOMESTIC = "currmonthdomestic";
	public static final String LAST_MONTH_DOMESTIC = "lastmonthdomestic";
	public static final String CURR_MONTH_FOREIGN = "currmonthforeign";
	public static final String LAST_MONTH_FOREIGN = "lastmonthforeign";
	public static final String BUDGETYEAR = "budgetyear";
	public static final String BUDGET = "budget";
	public static final String REL_BUDGET = "relbudget";
	public static final String CHANGE_AMT = "changeamt";
	public static final String CHANGE_RATE = "changerate";
	public static final String SORT = "sort";
	public static final String REGION = "region";
	/** 总负债 */
	public static final String TOTAL_DEBT = "totaldebt";
	
	/**
	 * This is an Integer object, so calling REGION_DOMESTIC.equals(region) gives false for a null
	 * region instead of throwing NullPointerException.
	 */
	public static final Integer REGION_DOMESTIC = 1;
	
}
