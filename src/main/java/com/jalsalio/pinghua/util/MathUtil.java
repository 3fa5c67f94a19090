package com.jalsalio.pinghua.util;

import java.math.BigDecimal;

/**
 * 金额计算工具。
 */
public class MathUtil {

	/** 按十进制值比较两个金额：a 小于、等于、大于 b 时分别返回 -1、0、1 */
	public static int compare(Double a, Double b) {
		// Null arguments throw on unboxing; valueOf compares the Double.toString digits.
		return BigDecimal.valueOf(a).compareTo(BigDecimal.valueOf(b));
	}
}
