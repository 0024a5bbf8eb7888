package com.sina.weibo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;

import unnamed.AccountList;
import unnamed.HttpRequestQueue;
import unnamed.UiConfig;
import unnamed.UserSession;

/** ConnectWatcher's probe decides between the direct path and the proxy setting. */
public class NetworkPathTest {
	/**
	 * Sets a private boolean field by reflection; a null target writes a static field.
	 */
	private static void set(Object target, Class<?> type, String name, boolean value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.setBoolean(target, value);
	}

	private static String login(MainController app) {
		AccountList accounts = new AccountList(app);
		accounts.addAccount("carol", "carol123");
		Phone.idle(app);
		return ((UserSession) accounts.list.lastElement()).nickname;
	}

	@Test
	public void directWhenReachableThroughTheProxySettingWhenNot() throws Exception {
		MainController app = Phone.start();
		assertTrue(HttpRequestQueue.proxyUrl.startsWith("http://127.0.0.1:"));
		assertEquals("晴天", login(app));
		assertFalse(HttpRequestQueue.useProxy);

		String api = UiConfig.apiBaseUrl;
		// Port 1 on loopback normally refuses connections, so the direct attempt fails and only
		// the proxy route can still log the user in.
		UiConfig.apiBaseUrl = "http://127.0.0.1:1/interface/f/ttt/v3/";
		set(null, HttpRequestQueue.class, "needsProxyCheck", true);
		set(app.network, HttpRequestQueue.class, "waiting", true);
		try {
			assertEquals("晴天", login(app));
			assertTrue(HttpRequestQueue.useProxy);
		} finally {
			UiConfig.apiBaseUrl = api;
			HttpRequestQueue.useProxy = false;
			app.dismissDialog();
		}
	}
}
