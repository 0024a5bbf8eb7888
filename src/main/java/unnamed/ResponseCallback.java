/*
 * Receiver of a request's bytes, tagged with its id, plus a cancel hook.
 */
package unnamed;

/**
 * 网络回调：HttpRequestQueue 把响应交给它。
 */
public interface ResponseCallback {
	boolean onData(int requestId, byte[] data);

	void cancel();
}
