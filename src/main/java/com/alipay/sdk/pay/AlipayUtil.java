/*
 * Builds the parts of an Alipay mobile payment request: a merchant trade number, a quoted
 * key=value order string, an RSA signature over that string, and the sign-type fragment. The
 * parameters set the order of calls: getOutTradeNo produces the number passed into getOrderInfo,
 * and the string getOrderInfo returns is what sign takes. The three constants feed both the order
 * string and the signer.
 */
package com.alipay.sdk.pay;

import android.util.Base64;

import com.jalsalio.pinghua.net.HttpUtil;

import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

/**
 * 支付宝支付的订单工具（应用自带，不属于支付宝SDK）：商户订单号、订单信息串、RSA签名。
 * 商户的合作者身份、收款账号和私钥须由商户配置；这里没有配置，签名为空串（支付宝不会受理）。
 */
public class AlipayUtil {

	// 商户PID、收款支付宝账号、商户私钥(PKCS8, Base64)：未配置
	private static final String PARTNER = "";
	private static final String SELLER = "";
	private static final String RSA_PRIVATE = "";

	/**
	 * 商户订单号：时间 + 随机数，在同一商户下唯一
	 */
	public static String getOutTradeNo() {
		// The time is formatted to the second. nextInt(90000) gives 0..89999, so adding 10000
		// always yields a five-digit suffix, and the result is 14 time digits followed by 5 random
		// digits.
		String time = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date());
		return time + (new Random().nextInt(90000) + 10000);
	}

	/**
	 * 订单信息串：商品名称 subject、商品详情 body、金额 price（元）、商户订单号 tradeNo
	 */
	public static String getOrderInfo(String subject, String body, String price, String tradeNo) {
		String orderInfo = "partner=" + "\"" + PARTNER + "\"";
		orderInfo += "&seller_id=" + "\"" + SELLER + "\"";
		orderInfo += "&out_trade_no=" + "\"" + tradeNo + "\"";
		orderInfo += "&subject=" + "\"" + subject + "\"";
		orderInfo += "&body=" + "\"" + body + "\"";
		orderInfo += "&total_fee=" + "\"" + price + "\"";
		// 支付宝服务器异步通知的地址
		orderInfo += "&notify_url=" + "\"" + HttpUtil.getInstance().getServiceFullUrl("paintTradeServices/alipayNotify") + "\"";
		orderInfo += "&service=\"mobile.securitypay.pay\"";
		orderInfo += "&payment_type=\"1\"";
		orderInfo += "&_input_charset=\"utf-8\"";
		// 未付款交易的超时时间
		orderInfo += "&it_b_pay=\"30m\"";
		return orderInfo;
	}

	/**
	 * 用商户私钥对订单信息做 RSA(SHA1) 签名，Base64；没有配置私钥时返回空串
	 */
	public static String sign(String content) {
		// If the configured key is empty, signing is skipped and an empty string is returned
		// instead of an exception being thrown.
		if (RSA_PRIVATE.length() == 0)
			return "";
		try {
			// The key must be Base64-encoded PKCS#8. Any decoding or crypto failure is caught
			// below and also yields an empty string.
			PKCS8EncodedKeySpec spec = new PKCS8EncodedKeySpec(Base64.decode(RSA_PRIVATE, Base64.DEFAULT));
			Signature signature = Signature.getInstance("SHA1WithRSA");
			signature.initSign(KeyFactory.getInstance("RSA").generatePrivate(spec));
			signature.update(content.getBytes("UTF-8"));
			// NO_WRAP keeps the encoded signature on a single line, with no line breaks inside the
			// request string.
			return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * 签名方式
	 */
	public static String getSignType() {
		return "sign_type=\"RSA\"";
	}
}
