package com.jalsalio.pinghua.mode;

/**
 * @说明 性别枚举
 * */
public enum Sex {
	/**
	 * Gender values; each constant's ordinal follows this declaration order.
	 */
	MALE, FEMALE
}
