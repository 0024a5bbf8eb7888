/*
 * Probes the API base URL directly while the queue is waiting. A positive response code means
 * direct access, and anything else, an exception included, sets the proxy flag. The flag is
 * written and waiting stopped only if the queue is still waiting afterwards.
 */
package unnamed;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * 连接检测线程：试着直连服务器，连不上就改走代理。
 */
public final class ConnectWatcher extends Thread {
	private HttpRequestQueue queue;

	public ConnectWatcher(HttpRequestQueue queue) {
		this.queue = queue;
	}

	public final void run() {
		boolean direct = false;
		HttpConnection connection = null;
		try {
			if (HttpRequestQueue.isWaiting(queue)) {
				connection = (HttpConnection) Connector.open(UiConfig.apiBaseUrl, Connector.READ, true);
				direct = connection.getResponseCode() > 0;
			}
		} catch (Exception e) {
			direct = false;
		} finally {
			try {
				if (connection != null) {
					connection.close();
				}
			} catch (Exception e) {
			}
		}
		if (HttpRequestQueue.isWaiting(queue)) {
			HttpRequestQueue.useProxy = !direct;
			HttpRequestQueue.stopWaiting(queue, direct);
		}
	}
}
