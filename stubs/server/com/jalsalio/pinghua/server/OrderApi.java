package com.jalsalio.pinghua.server;

import static com.jalsalio.pinghua.server.PinghuaServer.fail;
import static com.jalsalio.pinghua.server.PinghuaServer.ok;
import static com.jalsalio.pinghua.server.PinghuaServer.page;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * Server stand-in, orders and payments (orderService/..., wxpayService/unifiedOrder,
 * ailpayService/add_order_info, the paySuccess calls, event registrations, a paid topic's unlock):
 * an order's money is split between the user's balance and a third party (Alipay or WeChat, which
 * never pay here); an order whose third-party part is 0 is completed on the server by debiting the
 * balance. No payment platform notifies this server: only a test's notifyPaid stands for one.
 */
public class OrderApi {

	/** Order types (orderType) */
	static final int CRITIQUE = 0, RECHARGE = 1;

	/**
	 * The orders: id, phTradeNo (the app's trade number), orderType (0 critique, 1 recharge, 3 live
	 * room, 4 recorded video, 5 painting, 6 event), userId, user {id}, productName, productDesc,
	 * quantity, product {name, realPrice}, realMoney, balancePayMoney, thirdPartyMoney,
	 * shippingAddress, expertId, thirdPartyPaid, tradeStatus (NOTPAY, SUCCESS or CLOSED), createTime;
	 * topicId once it has unlocked a topic.
	 */
	public final List<JSONObject> orders = new ArrayList<JSONObject>();
	/** Event registrations: id, name, mobile, num, eventId, userId, tradeNo, paid */
	public final List<JSONObject> registrations = new ArrayList<JSONObject>();
	private final PinghuaServer s;
	private final Store st;

	OrderApi(PinghuaServer s) {
		this.s = s;
		st = s.store;
		s.on("orderService/add_order_info", this::addOrder);
		s.on("ailpayService/add_order_info", this::addOrder);
		s.on("orderService/query_order_by_id", this::queryOrder);
		s.on("orderService/query_order_page", this::orderPage);
		s.on("orderService/closeOrder", this::closeOrder);
		s.on("wxpayService/unifiedOrder", this::unifiedOrder);
		s.on("paintTradeServices/paySuccess", r -> paidOrder(r.str("tradeNo")) == null ? fail("error_code_opration_faild") : ok(true));
		s.on("eventRegistrationServices/submitEventRegistration", this::submitEventRegistration);
		s.on("eventRegistrationServices/paySuccess", this::eventPaySuccess);
		s.on("forumService/change_ord_topic_to_feetopic", this::unlockTopic);
	}

	public JSONObject order(String tradeNo) {
		for (JSONObject o : orders)
			if (o.getString("phTradeNo").equals(tradeNo))
				return o;
		return null;
	}

	/**
	 * The order with this trade number once it is paid, else null. An unpaid order is completed here
	 * when its third-party part is 0 or paid: the balance part is debited (a recharge is credited).
	 * Other areas call it for their paid entries (a live room, a recorded video).
	 */
	public JSONObject paidOrder(String tradeNo) {
		JSONObject o = order(tradeNo);
		if (o == null || "CLOSED".equals(o.getString("tradeStatus")))
			return null;
		if ("SUCCESS".equals(o.getString("tradeStatus")))
			return o;
		JSONObject u = st.user(o.getIntValue("userId"));
		BigDecimal balance = u.getBigDecimal("balance");
		if (o.getBigDecimal("thirdPartyMoney").signum() > 0 && !o.getBooleanValue("thirdPartyPaid")
				|| balance.compareTo(o.getBigDecimal("balancePayMoney")) < 0)
			return null;
		balance = balance.subtract(o.getBigDecimal("balancePayMoney"));
		if (o.getIntValue("orderType") == RECHARGE)
			balance = balance.add(o.getBigDecimal("realMoney"));
		u.put("balance", balance);
		o.put("tradeStatus", "SUCCESS");
		return o;
	}

	/** For tests only: what a payment platform's notice would do (none here), the third-party part paid */
	public JSONObject notifyPaid(String tradeNo) {
		order(tradeNo).put("thirdPartyPaid", true);
		return paidOrder(tradeNo);
	}

	private JSONObject order(int id) {
		for (JSONObject o : orders)
			if (o.getIntValue("id") == id)
				return o;
		return null;
	}

	/** orderStr {phTradeNo, orderType, user {id}, realMoney or (critique) quantity, ...}, productName,
	 * expertId: a critique costs the chosen expert's price (the lowest without one) a picture */
	private JSONObject addOrder(Req r) {
		JSONObject in = r.json("orderStr");
		JSONObject u = st.user(in.getJSONObject("user") == null ? 0 : in.getJSONObject("user").getIntValue("id"));
		String tradeNo = in.getString("phTradeNo");
		if (u == null)
			return fail("error_code_user_not_exist");
		if (tradeNo == null || tradeNo.isEmpty() || in.getString("orderType") == null)
			return fail("error_code_required");
		if (order(tradeNo) != null)
			return fail("error_code_opration_faild");
		JSONObject o = new JSONObject();
		o.putAll(in);
		BigDecimal price;
		try {
			if (in.getIntValue("orderType") == CRITIQUE) {
				price = expertPrice(r.num("expertId"));
				o.put("expertId", r.num("expertId"));
			} else
				price = new BigDecimal(in.getString("realMoney").trim());
		} catch (RuntimeException e) {
			return fail("error_code_valid");
		}
		int quantity = in.getIntValue("orderType") == CRITIQUE ? in.getIntValue("quantity") : 1;
		BigDecimal real = price.multiply(BigDecimal.valueOf(quantity));
		if (quantity <= 0 || real.signum() < 0)
			return fail("error_code_valid");
		JSONObject product = new JSONObject();
		product.put("name", r.str("productName"));
		product.put("realPrice", price);
		BigDecimal balancePay = in.getIntValue("orderType") == RECHARGE ? BigDecimal.ZERO : real.min(u.getBigDecimal("balance"));
		o.put("id", st.nextId());
		o.put("userId", u.getIntValue("id"));
		o.put("productName", r.str("productName"));
		o.put("product", product);
		o.put("quantity", quantity);
		o.put("realMoney", real);
		o.put("balancePayMoney", balancePay);
		o.put("thirdPartyMoney", real.subtract(balancePay));
		o.put("thirdPartyPaid", false);
		o.put("tradeStatus", "NOTPAY");
		o.put("createTime", System.currentTimeMillis());
		orders.add(o);
		return ok(o);
	}

	private BigDecimal expertPrice(int expertId) {
		JSONObject expert = st.user(expertId);
		JSONArray prices = s.forum.prices;
		for (int i = 0; expert != null && i < prices.size(); i++)
			if (prices.getJSONObject(i).getIntValue("id") == expert.getIntValue("expertPrice"))
				return prices.getJSONObject(i).getBigDecimal("price");
		return prices.stream().map(p -> ((JSONObject) p).getBigDecimal("price")).min(BigDecimal::compareTo).get();
	}

	/** The order once paid; an unpaid one is refused (the callers take success as paid) */
	private JSONObject queryOrder(Req r) {
		JSONObject o = order(r.num("id"));
		if (o == null)
			return fail("error_code_data_null");
		return "SUCCESS".equals(o.getString("tradeStatus")) ? ok(o) : fail("error_code_opration_faild");
	}

	/** The orders of one orderType, newest first, one page as result.content */
	private JSONObject orderPage(Req r) {
		List<JSONObject> list = orders.stream().filter(o -> o.getIntValue("orderType") == r.num("orderType"))
				.sorted((a, b) -> b.getIntValue("id") - a.getIntValue("id")).collect(Collectors.toList());
		return ok(page(list, r));
	}

	private JSONObject closeOrder(Req r) {
		JSONObject o = order(r.num("id"));
		if (o == null || "SUCCESS".equals(o.getString("tradeStatus")))
			return fail("error_code_opration_faild");
		o.put("tradeStatus", "CLOSED");
		return ok(true);
	}

	/** WeChat's prepay order for an unpaid order's third-party part; no merchant is configured here,
	 * so the app and merchant fields are empty (WeChat is never installed here anyway) */
	private JSONObject unifiedOrder(Req r) {
		JSONObject o = order(r.str("phTradeNo"));
		if (o == null || !"NOTPAY".equals(o.getString("tradeStatus")) || o.getBigDecimal("thirdPartyMoney").signum() <= 0)
			return fail("error_code_opration_faild");
		JSONObject p = new JSONObject();
		p.put("appid", "");
		p.put("partnerid", "");
		p.put("prepayid", "wx" + o.getString("phTradeNo"));
		p.put("noncestr", UUID.randomUUID().toString().replace("-", ""));
		p.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
		p.put("package", "Sign=WXPay");
		p.put("paysign", "");
		return ok(p);
	}

	/** eventRegistrationStr {name, mobile, num, eventId, tradeNo, userId}: an entry for an event */
	private JSONObject submitEventRegistration(Req r) {
		JSONObject in = r.json("eventRegistrationStr");
		if (st.user(in.getIntValue("userId")) == null)
			return fail("error_code_user_not_exist");
		if (!s.news.articles.containsKey(in.getIntValue("eventId")))
			return fail("error_code_data_null");
		if (in.getString("name") == null || in.getString("name").trim().isEmpty() || in.getString("mobile") == null || in.getIntValue("num") <= 0)
			return fail("error_code_required");
		JSONObject e = new JSONObject();
		e.putAll(in);
		e.put("id", st.nextId());
		e.put("paid", false);
		registrations.add(e);
		return ok(e);
	}

	/** tradeNo (the order) and id (the registration): the registration is paid with the order */
	private JSONObject eventPaySuccess(Req r) {
		JSONObject e = null;
		for (JSONObject x : registrations)
			if (x.getIntValue("id") == r.num("id"))
				e = x;
		JSONObject o = paidOrder(r.str("tradeNo"));
		if (e == null || o == null || o.getIntValue("userId") != e.getIntValue("userId"))
			return fail("error_code_opration_faild");
		e.put("tradeNo", o.getString("phTradeNo"));
		e.put("paid", true);
		return ok(e);
	}

	/** topicId, tradeNo, expertId (optional): the user's paid critique order makes his topic a paid one */
	private JSONObject unlockTopic(Req r) {
		JSONObject t = s.forum.topic(r.num("topicId"));
		JSONObject o = paidOrder(r.str("tradeNo"));
		if (t == null)
			return fail("error_code_data_null");
		if (o == null || o.getIntValue("orderType") != CRITIQUE || o.getIntValue("userId") != t.getIntValue("userId")
				|| o.containsKey("topicId") && o.getIntValue("topicId") != t.getIntValue("id"))
			return fail("error_code_opration_faild");
		o.put("topicId", t.getIntValue("id"));
		t.put("tradeNo", o.getString("phTradeNo"));
		if (r.num("expertId") != 0)
			t.put("expertId", r.num("expertId"));
		return ok(true);
	}
}
