package com.jalsalio.pinghua.server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

/**
 * One call to the server stand-in: the query string and the form body (UTF-8) as named fields.
 */
public class Req {

	public final Map<String, String> params = new HashMap<String, String>();

	static Req parse(HttpExchange ex) throws IOException {
		Req r = new Req();
		r.addForm(ex.getRequestURI().getRawQuery());
		InputStream in = ex.getRequestBody();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;)
			out.write(buf, 0, n);
		r.addForm(out.toString("UTF-8"));
		return r;
	}

	private void addForm(String form) {
		if (form == null)
			return;
		for (String pair : form.split("&")) {
			if (pair.isEmpty())
				continue;
			int i = pair.indexOf('=');
			String name = i < 0 ? pair : pair.substring(0, i);
			String value = i < 0 ? "" : pair.substring(i + 1);
			params.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
	}

	/** The field's text, "" when missing */
	public String str(String name) {
		String v = params.get(name);
		return v == null ? "" : v;
	}

	/** The field as a number, 0 when missing or not a number */
	public int num(String name) {
		try {
			return Integer.parseInt(str(name).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public boolean bool(String name) {
		return Boolean.parseBoolean(str(name).trim());
	}

	/** A field holding a JSON object, an empty object when missing */
	public JSONObject json(String name) {
		JSONObject o = str(name).isEmpty() ? null : JSON.parseObject(str(name));
		return o == null ? new JSONObject() : o;
	}
}
