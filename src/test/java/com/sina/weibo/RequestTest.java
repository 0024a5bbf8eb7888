/*
 * Checks the URL and body that HttpRequestQueue sends. A local JDK HttpServer on a free port
 * records the request URI, Content-Type header and UTF-8 body, and the callback sets a flag on
 * reply or cancel. The first request shows from, c and the md5Hash signature appended to the URL
 * and the form body sent unchanged; the second, with two retries, shows only from appended.
 */
package com.sina.weibo;

import static org.junit.Assert.assertEquals;

import java.net.InetSocketAddress;

import org.junit.Test;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import server.WeiboServer;
import unnamed.HttpRequestQueue;
import unnamed.ResponseCallback;

/** The URL and POST body that HttpRequestQueue builds. */
public class RequestTest {
	private String url, body, type;

	@Test
	public void urlGetsFromAndSignatureAndBodyIsTheUtf8Form() throws Exception {
		final MainController app = Phone.start();
		HttpServer capture = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		capture.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) {
				try {
					url = ex.getRequestURI().toString();
					type = ex.getRequestHeaders().getFirst("Content-Type");
					body = new String(WeiboServer.readAll(ex.getRequestBody()), "UTF-8");
					// Status 200 with length -1 sends no response body.
					ex.sendResponseHeaders(200, -1);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					ex.close();
				}
			}
		});
		capture.start();
		String base = "http://127.0.0.1:" + capture.getAddress().getPort();
		// Only done[0] is read; the array lets the anonymous callbacks set it.
		final boolean[] done = new boolean[2];
		ResponseCallback callback = new ResponseCallback() {
			public boolean onData(int id, byte[] data) {
				done[0] = true;
				return true;
			}

			public void cancel() {
				done[0] = true;
			}
		};
		try {
			// The static md5Hash becomes the s parameter seen in the asserted URL.
			MainController.md5Hash = "abcd1234";
			app.network.request(1, 0, base + "/interface/f/ttt/v3/dealmsg.php?act=send&uid=7",
					"&content=%E4%BD%A0%E5%A5%BD", callback, HttpRequestQueue.defaultRetries);
			Phone.waitFor(new Phone.Condition() {
				public boolean holds() {
					return done[0];
				}
			}, 15000);
			assertEquals("/interface/f/ttt/v3/dealmsg.php?act=send&uid=7&from=1234095010&c=blackberry&s=abcd1234", url);
			assertEquals("&content=%E4%BD%A0%E5%A5%BD", body);
			assertEquals("application/x-www-form-urlencoded", type);

			done[0] = false;
			app.network.request(1, 0, base + "/interface/f/ttt/v3/login.php", "&uname=a", callback, (byte) 2);
			Phone.waitFor(new Phone.Condition() {
				public boolean holds() {
					return done[0];
				}
			}, 15000);
			assertEquals("/interface/f/ttt/v3/login.php?&from=1234095010", url);
		} finally {
			// Delay 0 closes the capture server at once, even after a failed assertion.
			capture.stop(0);
		}
	}
}
