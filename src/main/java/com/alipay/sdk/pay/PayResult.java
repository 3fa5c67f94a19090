/*
 * Splits the raw result on semicolons and keeps the resultStatus and result values; either stays
 * null when its part is absent.
 */
package com.alipay.sdk.pay;

/**
 * 支付宝支付结果（应用自带，不属于支付宝SDK）：解析 PayTask.pay 返回的
 * "resultStatus={..};result={..};memo={..}"，resultStatus "9000" 为支付成功。
 */
public class PayResult {
	private String resultStatus;
	private String result;

	public PayResult(String rawResult) {
		for (String part : rawResult.split(";")) {
			// resultStatus must be tested first, because it also starts with "result". Reversing
			// the checks would store the status in result.
			if (part.startsWith("resultStatus"))
				resultStatus = value(part, "resultStatus");
			else if (part.startsWith("result"))
				result = value(part, "result");
		}
	}

	// key={value} 中取出 value
	private String value(String part, String key) {
		String prefix = key + "={";
		// Returns the text between "key={" and the last "}" in the part.
		return part.substring(part.indexOf(prefix) + prefix.length(), part.lastIndexOf("}"));
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}
}
