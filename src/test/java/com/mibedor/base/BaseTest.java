/*
 * Robolectric tests of the base layer: closing every open activity, reading back a long
 * preference, and how AsyncHttpUtil's JSON handler reports a reply or an HTTP error. One stub
 * server, loaded from seed.json, serves the whole class. The post helper points the app's stored
 * server address at that server and records the handler callbacks in call order. It polls the main
 * looper until start, finish and one result have arrived, then drops finish so that index 1 holds
 * the result.
 */
package com.mibedor.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import com.loopj.android.http.RequestParams;
import com.mibedor.base.util.AsyncHttpUtil;
import com.mibedor.base.util.PreferenceUtils;
import com.mibedor.bellepos.activity.SetActivity;
import com.mibedor.bellepos.constant.UrlConstants;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import stubs.server.Server;

@RunWith(RobolectricTestRunner.class)
public class BaseTest {

	private static Server server;

	@BeforeClass
	public static void startServer() throws Exception {
		// Port 0 lets the server pick a free port, which post reads back through server.port().
		server = Server.start(0, Paths.get("stubs/server/seed.json"));
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Test
	public void quitAppFinishesEveryOpenActivityAndReturns() {
		Activity first = Robolectric.buildActivity(SetActivity.class).setup().get();
		Activity second = Robolectric.buildActivity(SetActivity.class).setup().get();

		// Both activities are fully set up before quitApp, and each must be finishing afterwards.
		BaseApplication.getInstance().quitApp();

		assertTrue(first.isFinishing());
		assertTrue(second.isFinishing());
	}

	@Test
	public void settingLongIsReadBackByGetPrefLong() {
		Context context = RuntimeEnvironment.getApplication();
		PreferenceUtils.setSettingLong(context, "assistant_time", 1234567890123L);
		assertEquals(1234567890123L, PreferenceUtils.getPrefLong(context, "assistant_time", 0));
	}

	@Test
	public void jsonHandlerGetsTheServerReplyInSuccess() throws Exception {
		RequestParams params = new RequestParams();
		params.put("username", "demo");
		params.put("password", "demo123");
		List<Object> calls = post("mobile_pos/login2", params);

		JSONObject reply = (JSONObject) calls.get(1);
		assertEquals(0, reply.getInt("errorCode"));
		// A non-empty jwtToken inside data shows that the login reached the server and came back
		// parsed as an object.
		assertFalse(reply.getJSONObject("data").getString("jwtToken").isEmpty());
	}

	@Test
	public void jsonHandlerReportsAnHttpErrorInFail() throws Exception {
		List<Object> calls = post("mobile_pos/no_such_endpoint", new RequestParams());

		// An unknown path makes the server answer with an error, which must arrive in fail as a
		// Throwable.
		assertTrue(calls.get(1) instanceof Throwable);
	}

	/** Posts through AsyncHttpUtil to the stand-in's address as the app stores it; start and the reply, in order. */
	private static List<Object> post(String path, RequestParams params) throws Exception {
		// Host, port and the /mpos base are stored the way the app keeps them, so
		// UrlConstants.getUrl builds the same URL the app itself would use.
		PreferenceUtils.setPrefString(RuntimeEnvironment.getApplication(), "server_ip", "127.0.0.1:" + server.port() + "/mpos");
		final List<Object> calls = new ArrayList<Object>();
		AsyncHttpUtil.post(UrlConstants.getUrl(RuntimeEnvironment.getApplication(), path), params,
				new AsyncHttpUtil.JsonHttpHandler() {
					@Override
					public void start() {
						calls.add("start");
					}

					@Override
					public void finish() {
						calls.add("finish");
					}

					@Override
					public void success(JSONObject response) {
						calls.add(response);
					}

					@Override
					public void success(JSONArray response) {
						calls.add(response);
					}

					@Override
					public void fail(Throwable error) {
						calls.add(error);
					}
				});
		long end = System.currentTimeMillis() + 15000;
		// the library may report finish before the parsed reply reaches success/fail
		while (calls.size() < 3 && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertEquals("start", calls.get(0));
		// Three calls that include finish mean exactly one result arrived besides start and
		// finish.
		assertTrue("no reply within 15 s: " + calls, calls.size() == 3 && calls.contains("finish"));
		// Removing finish puts the result at index 1, whichever order finish and the result came
		// in.
		calls.remove("finish");
		return calls;
	}
}
