package com.jalsalio.pinghua;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.function.Function;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jalsalio.pinghua.net.HttpUtil;
import com.jalsalio.pinghua.server.PinghuaServer;
import com.jalsalio.pinghua.server.Req;
import com.jalsalio.pinghua.util.ClickUtil;
import com.jalsalio.pinghua.util.InitUserLogin;

/**
 * Tests of the app under Robolectric against the server stand-in, started on 127.0.0.1 for
 * each test and named by the app's one server setting.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestBase {

	protected PinghuaServer server;

	@Before
	public void startServer() throws Exception {
		// ClickUtil drops a tap within 500 ms of the last one, also one of the test before
		Field lastClick = ClickUtil.class.getDeclaredField("lastClickTime");
		lastClick.setAccessible(true);
		lastClick.setLong(null, 0);
		server = PinghuaServer.start(0);
		System.setProperty("pinghua.server", server.getBaseUrl());
	}

	@After
	public void stopServer() {
		HttpUtil.getInstance().setToken("");
		server.stop();
	}

	/** The server's own answer to a path, for a test that answers it in its own way (server.on) */
	@SuppressWarnings("unchecked")
	protected Function<Req, JSONObject> route(String path) throws Exception {
		Field routes = PinghuaServer.class.getDeclaredField("routes");
		routes.setAccessible(true);
		return ((Map<String, Function<Req, JSONObject>>) routes.get(server)).get(path);
	}

	/** Runs the main looper, so the app's calls in the background answer, until done holds */
	protected void waitUntil(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				fail("timed out waiting");
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Adds a user to the server and logs in with the app's own login and after-login code */
	protected JSONObject loginAs(String userName, String type) throws Exception {
		synchronized (server.store) {
			server.store.addUser(userName, "secret1", type, JSON.parseObject("{\"nickName\":\"" + userName + "\"}"));
		}
		JSONObject answer = JSON.parseObject(HttpUtil.getInstance().login(userName, "secret1", HttpUtil.IP));
		new InitUserLogin(RuntimeEnvironment.getApplication(), answer.getJSONObject("result")).setInfo(userName, "secret1");
		return answer.getJSONObject("result");
	}
}
