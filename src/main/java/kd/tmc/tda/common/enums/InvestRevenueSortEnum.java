/*
 * Lists five kinds of investment revenue, each pairing a localized label with a lowercase value
 * key. valueMapItemList flattens these pairs into one array.
 */
package kd.tmc.tda.common.enums;

import kd.tmc.fbp.common.enums.MultiLangEnumBridge;

public enum InvestRevenueSortEnum {
	REVENUE(new MultiLangEnumBridge("收益","InvestRevenueSortEnum_0","tmc-tda-common"), "revenue"),
	REDEEM_REVENUE(new MultiLangEnumBridge("赎回收益","InvestRevenueSortEnum_1","tmc-tda-common"), "redeem_revenue"),
	REDEPOSIT_REVENUE(new MultiLangEnumBridge("续存收益","InvestRevenueSortEnum_2","tmc-tda-common"), "redeposit_revenue"),
	DEPOSIT_REDEEM_REVENUE(new MultiLangEnumBridge("解活收益","InvestRevenueSortEnum_3","tmc-tda-common"), "deposit_redeem_revenue"),
	EXPECTED(new MultiLangEnumBridge("预计收益","InvestRevenueSortEnum_4","tmc-tda-common"), "expected");

	private MultiLangEnumBridge text;
	private String value;

	InvestRevenueSortEnum(MultiLangEnumBridge text, String value) {
		this.text = text;
		this.value = value;
	}

	/**
	 * Loads the label through the bridge on every call.
	 */
	public String getText() {
		return text.loadKDString();
	}

	public String getValue() {
		return value;
	}

	/**
	 * 将枚举的value属性值和text属性值依次交替放入数组返回
	 *
	 * @return 返回value、text交替排列的数组
	 */
	public static String[] valueMapItemList() {
		InvestRevenueSortEnum[] enums = InvestRevenueSortEnum.values();
		// With five constants this makes a 10-slot array: ["revenue", label, "redeem_revenue",
		// label, ...]. The labels are loaded when the array is built, so they use the language
		// active at that moment.
		String[] array = new String[enums.length * 2];
		int i = 0;
		for (InvestRevenueSortEnum entityEnum : enums) {
			array[i] = entityEnum.getValue();
			array[i + 1] = entityEnum.getText();
			i += 2;
		}
		return array;
	}
}
