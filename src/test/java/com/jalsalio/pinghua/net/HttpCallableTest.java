/*
 * Checks HttpCallable against a real JDK HttpServer on loopback. The server echoes the request
 * method and body back as a JSON result, and answers 404 for the /missing path and 200 otherwise.
 * A POST must send the form URL-encoded, and a failed GET must come back as JSON with success
 * false and the status code.
 */
package com.jalsalio.pinghua.net;

import static org.junit.Assert.assertEquals;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpServer;

@RunWith(RobolectricTestRunner.class)
public class HttpCallableTest {

	@Test
	public void postsTheFormAndReadsTheAnswer() throws Exception {
		// Port 0 lets the system choose a free port, which is read back when the base URL is
		// built.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			byte[] answer = ("{\"success\":true,\"result\":\"" + exchange.getRequestMethod() + " " + body + "\"}")
					.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/missing") ? 404 : 200, answer.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(answer);
			}
		});
		server.start();
		try {
			String base = "http://127.0.0.1:" + server.getAddress().getPort();
			HashMap<String, String> form = new HashMap<String, String>();
			form.put("name", "评画");
			JSONObject answer = JSON.parseObject(new HttpCallable(HttpCallable.METHOD_POST, base + "/ok", form).getRemoteInfo());
			// Each of the two characters becomes three UTF-8 bytes, hence six percent escapes.
			assertEquals("POST name=%E8%AF%84%E7%94%BB", answer.getString("result"));

			JSONObject failed = JSON.parseObject(new HttpCallable(HttpCallable.METHOD_GET, base + "/missing", form).getRemoteInfo());
			assertEquals(false, failed.getBooleanValue("success"));
			assertEquals(404, failed.getIntValue("code"));
		} finally {
			server.stop(0);
		}
	}
}
