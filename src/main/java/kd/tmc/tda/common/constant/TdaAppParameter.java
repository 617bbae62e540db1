/*
 * Holds two fixed string keys, each equal to its constant's name in lowercase.
 */
package kd.tmc.tda.common.constant;

public class TdaAppParameter {
	/**
	 * 更新日期的缓存key.
	 */
	public static final String UPDATETIME = "updatetime";
	
	public static final String ARAPDAY = "arapday";
}
