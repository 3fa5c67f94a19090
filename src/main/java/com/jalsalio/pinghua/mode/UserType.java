package com.jalsalio.pinghua.mode;

/**
 * @说明 用户类型枚举
 * */
public enum UserType {
	/**
	 * These names match the user-type strings that MyPersonal compares, such as "STUDENT" and
	 * "EXPERT".
	 */
	TEACHER, STUDENT, EXPERT
}
