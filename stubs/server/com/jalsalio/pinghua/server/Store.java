package com.jalsalio.pinghua.server;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

/**
 * The server stand-in's state, all in memory: filled from seed.json at start, then changed by the
 * calls. The server works on it under its lock (synchronized on the store); a test may read or add
 * to it the same way.
 */
public class Store {

	/** seed.json as loaded: version and spreads */
	public final JSONObject seed;
	/** user id -> user {id, userName, password, type, balance, ..., baseUser{userId, ...}} */
	public final Map<Integer, JSONObject> users = new LinkedHashMap<Integer, JSONObject>();
	/** login token -> user id */
	public final Map<String, Integer> tokens = new HashMap<String, Integer>();
	/** phone -> the last SMS code made for it (no SMS gateway here) */
	public final Map<String, String> codes = new HashMap<String, String>();
	/** relative path (as getImageUrl takes it) -> file content */
	public final Map<String, byte[]> files = new HashMap<String, byte[]>();
	/** device (imeiCode/macCode) -> spread code */
	public final Map<String, String> spreads = new HashMap<String, String>();
	public final List<JSONObject> feedback = new ArrayList<JSONObject>();

	private final SecureRandom random = new SecureRandom();
	private int lastId;

	public Store() {
		try (InputStream in = Store.class.getResourceAsStream("seed.json")) {
			seed = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	public synchronized int nextId() {
		return ++lastId;
	}

	/** Makes a new SMS code for the phone and keeps it */
	public synchronized String newCode(String phone) {
		String code = String.format("%06d", random.nextInt(1000000));
		codes.put(phone, code);
		return code;
	}

	/** The last SMS code made for the phone, null if none */
	public synchronized String lastCode(String phone) {
		return codes.get(phone);
	}

	/** Adds a user with its base user (may be null); returns the stored user */
	public synchronized JSONObject addUser(String userName, String password, String type, JSONObject baseUser) {
		JSONObject u = new JSONObject();
		u.put("id", nextId());
		u.put("userName", userName);
		u.put("password", password);
		u.put("type", type);
		u.put("balance", 0);
		JSONObject b = new JSONObject();
		if (baseUser != null)
			b.putAll(baseUser);
		b.put("userId", u.getIntValue("id"));
		u.put("baseUser", b);
		users.put(u.getIntValue("id"), u);
		return u;
	}

	public synchronized JSONObject user(int id) {
		return users.get(id);
	}

	public synchronized JSONObject userByName(String name) {
		for (JSONObject u : users.values())
			if (name.equals(u.getString("userName")))
				return u;
		return null;
	}

	/** The user that the app names by userName: the name it logged in with, a user name or a phone */
	public synchronized JSONObject userByLogin(String name) {
		JSONObject u = userByName(name);
		return u == null ? userByPhone(name) : u;
	}

	public synchronized JSONObject userByPhone(String phone) {
		for (JSONObject u : users.values())
			if (!phone.isEmpty() && phone.equals(u.getJSONObject("baseUser").getString("movetel")))
				return u;
		return null;
	}

	/** Issues a login token for the user */
	public synchronized String login(JSONObject user) {
		String token = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
		tokens.put(token, user.getIntValue("id"));
		return token;
	}
}
