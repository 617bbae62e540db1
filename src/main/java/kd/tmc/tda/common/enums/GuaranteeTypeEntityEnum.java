/*
 * Lists the counterparty kinds for a guarantee-type entry, each holding a localized label, an
 * object type value such as "bos_org", a numeric code from "1" to "6" and a form id.
 * valueMapItemList flattens the value and label pairs into one array in declaration order.
 * TMCNOTBANK, PARTNER and OTHER share the form id "pletgageentity".
 */
package kd.tmc.tda.common.enums;

import kd.tmc.fbp.common.enums.MultiLangEnumBridge;

/**
 *  		            担保类型分录
 */
public enum GuaranteeTypeEntityEnum {
	ORG(new MultiLangEnumBridge("本组织", "GuaranteeTypeEntityEnum_0", "tmc-tda-common"), "bos_org", "1", "ensureentity"),
	TMCORG(new MultiLangEnumBridge("内部组织", "GuaranteeTypeEntityEnum_1", "tmc-tda-common"), "tmc_org", "2", "ensureamtentity"),
	TMCBANK(new MultiLangEnumBridge("银行", "GuaranteeTypeEntityEnum_2", "tmc-tda-common"), "tmc_bank", "3", "morentity"),
	TMCNOTBANK(new MultiLangEnumBridge("非银金融机构", "GuaranteeTypeEntityEnum_3", "tmc-tda-common"), "tmc_otherbank", "4", "pletgageentity"),
	PARTNER(new MultiLangEnumBridge("客商", "GuaranteeTypeEntityEnum_4", "tmc-tda-common"), "bd_bizpartner", "5", "pletgageentity"),
	OTHER(new MultiLangEnumBridge("其他", "GuaranteeTypeEntityEnum_5", "tmc-tda-common"), "other", "6", "pletgageentity");

	private MultiLangEnumBridge text;
	private String value;
	private String numberValue;
	private String formId;

	GuaranteeTypeEntityEnum(MultiLangEnumBridge text, String value, String numberValue, String formId) {
		this.text = text;
		this.value = value;
		this.numberValue = numberValue;
		this.formId = formId;
	}

	/**
	 * Loads the localized label on each call.
	 */
	public String getText() {
		return text.loadKDString();
	}

	public String getValue() {
		return value;
	}

	public String getNumberValue() {
		return numberValue;
	}

	public String getFormId() {
		return formId;
	}

	/**
	 *  返回value与text交替排列的数组
	 * @return
	 */
	public static String[] valueMapItemList() {
		GuaranteeTypeEntityEnum[] entityEnums = GuaranteeTypeEntityEnum.values();
		// Makes the array twice the constant count, with each value at an even index and its label
		// at the next odd index. For example, it starts ["bos_org", ORG label, "tmc_org", TMCORG
		// label, ...].
		String[] array = new String[entityEnums.length * 2];
		int i = 0;
		for (GuaranteeTypeEntityEnum entityEnum : entityEnums) {
			array[i] = entityEnum.getValue();
			array[i + 1] = entityEnum.getText();
			i += 2;
		}
		return array;
	}

}
