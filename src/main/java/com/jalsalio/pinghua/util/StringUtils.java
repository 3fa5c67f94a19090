package com.jalsalio.pinghua.util;

/**
 * 字符串工具。
 */
public class StringUtils {

	/** null 或长度为 0 时为 true */
	public static boolean isEmpty(String s) {
		// Whitespace counts as content: " " returns false.
		return s == null || s.length() == 0;
	}
}
