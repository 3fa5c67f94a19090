package com.jalsalio.pinghua.server;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.jalsalio.pinghua.util.Error_Code;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the app's backend "pinghua-server" (not served here): a small HTTP server on the
 * JDK's com.sun.net.httpserver, bound to 127.0.0.1. The calls under /pinghua-server/cxf/pinghua/
 * go to the area classes by path and are answered {"success","code","message","result"}, with
 * Error_Code's codes on failure; uploaded files are served under /pinghua-server/ (getImageUrl).
 * State is in memory (Store, filled from seed.json).
 * Run on its own: PinghuaServer [port] (default 8080).
 */
public class PinghuaServer {

	static final String ROOT = "/pinghua-server/";
	static final String SERVICES = ROOT + "cxf/pinghua/";

	public final Store store = new Store();
	/** The areas, for one area's calls that touch another's data (and for tests) */
	public final NewsApi news;
	public final ForumApi forum;
	public final OrderApi orders;
	public final LiveApi live;
	public final PersonalApi personal;
	private final Map<String, Function<Req, JSONObject>> routes = new HashMap<String, Function<Req, JSONObject>>();
	private HttpServer http;

	private PinghuaServer() {
		// 各业务区，一行一个
		new AccountApi(this);
		news = new NewsApi(this);
		forum = new ForumApi(this);
		orders = new OrderApi(this);
		live = new LiveApi(this);
		personal = new PersonalApi(this);
	}

	/** An area registers one of its paths, e.g. "userService/login" */
	public void on(String path, Function<Req, JSONObject> handler) {
		routes.put(path, handler);
	}

	/** Starts a server on 127.0.0.1 (port 0: any free port) */
	public static PinghuaServer start(int port) throws IOException {
		PinghuaServer s = new PinghuaServer();
		s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		s.http.createContext(ROOT, s::handle);
		s.http.start();
		return s;
	}

	public void stop() {
		http.stop(0);
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	/** The value for the app's pinghua.server setting */
	public String getBaseUrl() {
		return "http://127.0.0.1:" + getPort() + "/";
	}

	public static JSONObject ok(Object result) {
		JSONObject o = new JSONObject();
		o.put("success", true);
		o.put("code", "");
		o.put("message", "操作成功！");
		o.put("result", result);
		return o;
	}

	/** A failure with one of Error_Code's codes */
	public static JSONObject fail(String code) {
		JSONObject o = new JSONObject();
		o.put("success", false);
		o.put("code", code);
		o.put("message", Error_Code.get(code));
		return o;
	}

	/** One page of the items: pageNumber from 0, pageSize (10 without one) */
	public static <T> List<T> slice(List<T> items, int pageNumber, int pageSize) {
		int size = pageSize > 0 ? pageSize : 10;
		int from = Math.min(items.size(), Math.max(0, pageNumber) * size);
		return new ArrayList<T>(items.subList(from, Math.min(items.size(), from + size)));
	}

	/** The page of the items that the call's pageNumber and pageSize ask for */
	public static <T> List<T> slice(List<T> items, Req r) {
		return slice(items, r.num("pageNumber"), r.num("pageSize"));
	}

	/** The call's page of the items as a page object {content, totalElements} */
	public static JSONObject page(List<?> items, Req r) {
		JSONObject p = new JSONObject();
		p.put("content", slice(items, r));
		p.put("totalElements", items.size());
		return p;
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		byte[] body;
		String type;
		synchronized (store) {
			if (path.startsWith(SERVICES)) {
				Function<Req, JSONObject> h = routes.get(path.substring(SERVICES.length()));
				body = h == null ? null : answer(h, Req.parse(ex));
				type = "application/json;charset=UTF-8";
			} else {
				body = store.files.get(path.substring(ROOT.length()));
				type = URLConnection.guessContentTypeFromName(path);
			}
		}
		if (body == null) {
			System.err.println("pinghua-server stand-in: not found " + path);
			ex.sendResponseHeaders(404, -1);
			ex.close();
			return;
		}
		ex.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
		ex.sendResponseHeaders(200, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	private static byte[] answer(Function<Req, JSONObject> h, Req r) {
		JSONObject o;
		try {
			o = h.apply(r);
		} catch (RuntimeException e) {
			e.printStackTrace();
			o = fail("error_code_unknown_exception");
		}
		return JSON.toJSONString(o, SerializerFeature.DisableCircularReferenceDetect).getBytes(StandardCharsets.UTF_8);
	}

	public static void main(String[] args) throws IOException {
		PinghuaServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("pinghua-server stand-in at " + s.getBaseUrl());
	}
}
