package com.jalsalio.pinghua.server;

import static com.jalsalio.pinghua.server.PinghuaServer.fail;
import static com.jalsalio.pinghua.server.PinghuaServer.ok;

import java.util.Base64;

import com.alibaba.fastjson.JSONObject;

/**
 * Server stand-in, account area (userService/...): SMS codes, registration, login and logout,
 * user and base-user data, head photos, passwords, payment password, version, spread codes and
 * feedback.
 */
class AccountApi {

	private final Store st;

	AccountApi(PinghuaServer s) {
		st = s.store;
		s.on("userService/getRegisterCode", this::getRegisterCode);
		s.on("userService/getForgetCode", this::getForgetCode);
		s.on("userService/getPaymentCode", this::getPaymentCode);
		s.on("userService/registerForPhone", this::registerForPhone);
		s.on("userService/login", this::login);
		s.on("userService/logout", this::logout);
		s.on("userService/getBaseUserInfo", this::getBaseUserInfo);
		s.on("userService/modifyBaseUserInfo", this::modifyBaseUserInfo);
		s.on("userService/modifyUserHead", this::modifyUserHead);
		s.on("userService/modifyUserInfo", this::modifyUserInfo);
		s.on("userService/modifyUserPassword", this::modifyUserPassword);
		s.on("userService/modifyUserPasswordByMovetel", this::modifyUserPasswordByMovetel);
		s.on("userService/modifyPaymentPassword", this::modifyPaymentPassword);
		s.on("userService/payment_exist", this::paymentExist);
		s.on("userService/pay_passward_check", this::payPasswordCheck);
		s.on("userService/query_user_content", this::queryUserContent);
		s.on("userService/getVersion", r -> ok(st.seed.getJSONObject("version")));
		s.on("userService/getSpreadList", r -> ok(st.seed.getJSONArray("spreads")));
		s.on("userService/getSpread", this::getSpread);
		s.on("userService/setSpread", this::setSpread);
		s.on("userService/submitFeedback", this::submitFeedback);
	}

	// 验证码：注册的手机号不得已注册，找回密码的手机号须已注册
	private JSONObject getRegisterCode(Req r) {
		String phone = r.str("movetel");
		if (phone.isEmpty())
			return fail("error_code_required");
		return st.userByPhone(phone) != null ? fail("error_code_movetel_is_exist") : ok(st.newCode(phone));
	}

	private JSONObject getForgetCode(Req r) {
		String phone = r.str("movetel");
		return st.userByPhone(phone) == null ? fail("error_code_user_not_exist") : ok(st.newCode(phone));
	}

	private JSONObject getPaymentCode(Req r) {
		String phone = r.str("movetel");
		return st.user(r.num("userId")) == null || phone.isEmpty() ? fail("error_code_user_not_exist") : ok(st.newCode(phone));
	}

	/** A captcha, when given, must be the phone's last code; the answer is as login's */
	private JSONObject registerForPhone(Req r) {
		JSONObject user = r.json("userStr");
		JSONObject baseUser = r.json("baseUserStr");
		String phone = baseUser.getString("movetel") == null ? "" : baseUser.getString("movetel");
		String captcha = r.str("captcha");
		if (!captcha.isEmpty() && !captcha.equals(st.lastCode(phone)))
			return fail("error_code_captcha_invalid");
		String name = user.getString("userName");
		if (name == null || name.isEmpty() || user.getString("password") == null || user.getString("password").isEmpty())
			return fail("error_code_required");
		if (st.userByName(name) != null)
			return fail("error_code_user_exist");
		if (st.userByPhone(phone) != null)
			return fail("error_code_movetel_is_exist");
		st.codes.remove(phone);
		JSONObject u = st.addUser(name, user.getString("password"), user.getString("type"), baseUser);
		for (String k : new String[] { "wxOpenid", "source", "deviceCode", "regip", "spreadCode" })
			if (user.containsKey(k))
				u.put(k, user.get(k));
		return loggedIn(u);
	}

	/** By user name, or by phone */
	private JSONObject login(Req r) {
		JSONObject u = st.userByLogin(r.str("userName"));
		if (u == null)
			return fail("error_code_user_not_exist");
		if (!u.getString("password").equals(r.str("password")))
			return fail("error_code_password_wrong");
		return loggedIn(u);
	}

	/** The user as login answers it: with a new token, without the payment password */
	private JSONObject loggedIn(JSONObject u) {
		JSONObject o = view(u);
		o.put("loginToken", st.login(u));
		return ok(o);
	}

	private static JSONObject view(JSONObject u) {
		JSONObject o = new JSONObject();
		o.putAll(u);
		o.remove("paymentPassword");
		return o;
	}

	private JSONObject logout(Req r) {
		JSONObject u = st.userByLogin(r.str("userName"));
		if (u == null)
			return fail("error_code_user_not_exist");
		st.tokens.values().removeIf(id -> id == u.getIntValue("id"));
		return ok(true);
	}

	private JSONObject getBaseUserInfo(Req r) {
		JSONObject u = st.user(r.num("userId"));
		return u == null ? fail("error_code_user_not_exist") : ok(u.getJSONObject("baseUser"));
	}

	private JSONObject modifyBaseUserInfo(Req r) {
		JSONObject b = r.json("baseUserStr");
		JSONObject u = st.user(b.getIntValue("userId"));
		if (u == null)
			return fail("error_code_user_not_exist");
		String phone = b.getString("movetel");
		JSONObject other = phone == null ? null : st.userByPhone(phone);
		if (other != null && other != u)
			return fail("error_code_movetel_is_exist");
		u.getJSONObject("baseUser").putAll(b);
		return ok(u.getJSONObject("baseUser"));
	}

	/** Stores the base64 image and answers its path */
	private JSONObject modifyUserHead(Req r) {
		JSONObject u = st.user(r.num("userId"));
		if (u == null)
			return fail("error_code_user_not_exist");
		if (r.str("photo").isEmpty())
			return fail("error_code_required");
		String path = "upload/head/" + u.getIntValue("id") + "_" + System.currentTimeMillis() + ".jpg";
		st.files.put(path, Base64.getMimeDecoder().decode(r.str("photo")));
		u.getJSONObject("baseUser").put("photo", path);
		return ok(path);
	}

	/** Changes the user's own fields (not id, password or base user) */
	private JSONObject modifyUserInfo(Req r) {
		JSONObject in = r.json("userStr");
		JSONObject u = st.user(in.getIntValue("id"));
		if (u == null)
			return fail("error_code_user_not_exist");
		in.keySet().removeIf(k -> k.equals("id") || k.equals("password") || k.equals("paymentPassword") || k.equals("baseUser"));
		u.putAll(in);
		return ok(true);
	}

	private JSONObject modifyUserPassword(Req r) {
		JSONObject u = st.userByLogin(r.str("userName"));
		if (u == null)
			return fail("error_code_user_not_exist");
		if (!u.getString("password").equals(r.str("passwordOld")))
			return fail("error_code_password_wrong");
		return setPassword(u, "password", r.str("passwordNew"));
	}

	private JSONObject modifyUserPasswordByMovetel(Req r) {
		JSONObject u = st.userByPhone(r.str("movetel"));
		return u == null ? fail("error_code_user_not_exist") : setPassword(u, "password", r.str("password"));
	}

	private JSONObject modifyPaymentPassword(Req r) {
		JSONObject u = st.userByPhone(r.str("movetel"));
		return u == null ? fail("error_code_user_not_exist") : setPassword(u, "paymentPassword", r.str("paymentPassword"));
	}

	private static JSONObject setPassword(JSONObject u, String key, String value) {
		if (value.isEmpty())
			return fail("error_code_required");
		u.put(key, value);
		return ok(true);
	}

	/** result true: no payment password yet, so the callers open the screen that sets it */
	private JSONObject paymentExist(Req r) {
		JSONObject u = st.user(r.num("userId"));
		return u == null ? fail("error_code_user_not_exist") : ok(!u.containsKey("paymentPassword"));
	}

	private JSONObject payPasswordCheck(Req r) {
		JSONObject u = st.userByLogin(r.str("userName"));
		return u == null ? fail("error_code_user_not_exist") : ok(r.str("paymentPassword").equals(u.getString("paymentPassword")));
	}

	private JSONObject queryUserContent(Req r) {
		JSONObject u = st.user(r.num("userId"));
		return u == null ? fail("error_code_user_not_exist") : ok(view(u));
	}

	/** The alias of the spread code set for this device */
	private JSONObject getSpread(Req r) {
		String code = st.spreads.get(device(r.json("deviceRecordStr")));
		for (Object o : st.seed.getJSONArray("spreads"))
			if (((JSONObject) o).getString("code").equals(code))
				return ok(((JSONObject) o).getString("alias"));
		return fail("error_code_data_null");
	}

	private JSONObject setSpread(Req r) {
		JSONObject d = r.json("deviceRecordStr");
		if (d.getString("spreadCode") == null)
			return fail("error_code_required");
		st.spreads.put(device(d), d.getString("spreadCode"));
		return ok(true);
	}

	private static String device(JSONObject d) {
		return d.getString("imeiCode") + "/" + d.getString("macCode");
	}

	private JSONObject submitFeedback(Req r) {
		JSONObject f = r.json("feedbackStr");
		if (f.getString("opinion") == null || f.getString("opinion").isEmpty())
			return fail("error_code_required");
		st.feedback.add(f);
		return ok(true);
	}
}
