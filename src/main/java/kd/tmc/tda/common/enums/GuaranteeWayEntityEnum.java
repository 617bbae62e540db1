/*
 * Lists four guarantee ways, each with a localized label, a value key, a numeric code from "2" to
 * "5" and the name of the entry entity that holds its details. valueMapText builds a map from
 * value key to label.
 */
package kd.tmc.tda.common.enums;

import java.util.HashMap;
import java.util.Map;

import kd.tmc.fbp.common.enums.MultiLangEnumBridge;

public enum GuaranteeWayEntityEnum {
	ENSURE(new MultiLangEnumBridge("保证", "GuaranteeWayEntityEnum_0", "tmc-tda-common"), "ensure", "2", "ensureentity"),
	ENSUAMT(new MultiLangEnumBridge("保证金", "GuaranteeWayEntityEnum_1", "tmc-tda-common"), "ensuamt", "3", "ensureamtentity"),
	MORTGAGE(new MultiLangEnumBridge("抵押", "GuaranteeWayEntityEnum_2", "tmc-tda-common"), "mortgage", "4", "morentity"),
	PLEDGE(new MultiLangEnumBridge("质押", "GuaranteeWayEntityEnum_3", "tmc-tda-common"), "pledge", "5", "pletgageentity");

	private MultiLangEnumBridge text;
	private String value;
	private String numberValue;
	private String entryEntity;

	GuaranteeWayEntityEnum(MultiLangEnumBridge text, String value, String numberValue, String entryEntity) {
		this.text = text;
		this.value = value;
		this.numberValue = numberValue;
		this.entryEntity = entryEntity;
	}

	/**
	 * Resolves the localized label on each call.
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

	public String getEntryEntity() {
		return entryEntity;
	}


	/**
	 * 将枚举的value属性值和text属性值以键值对的形式返回
	 *
	 * @return 返回key-value键值对
	 */
	public static Map<String, String> valueMapText() {
		GuaranteeWayEntityEnum[] entityEnums = GuaranteeWayEntityEnum.values();
		// A capacity of 8 holds the four entries below HashMap's default resize threshold of 6.
		// The value keys are distinct, so each constant adds one entry, and iteration order is not
		// guaranteed.
		Map<String, String> itemMap = new HashMap<String, String>(8);
		for (GuaranteeWayEntityEnum aEnum : entityEnums) {
			itemMap.put(aEnum.getValue(), aEnum.getText());
		}
		return itemMap;
	}

}
