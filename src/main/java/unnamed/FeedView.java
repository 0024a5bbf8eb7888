/*
 * Requests one page of public posts and turns the reply into the inherited item list; avatars are
 * then fetched one per loadNextImage call. Session parameters are added only when an account is
 * logged in. Avatar bytes (id 2) go to avatarArrived. Any other reply goes through the shared
 * parser, with this object as the callback, and accept decides whether it was an action result or
 * a list.
 */
package unnamed;

import java.io.IOException;
import com.sina.weibo.MainController;

/**
 * 广场：公共微博，按页读取。
 */
public class FeedView extends BlogActions {
	public boolean hasPendingImages;
	public boolean busy;
	public int pageNo = 1;
	public int pageSize = UiConfig.getPageSize();
	public int totalCount;
	private int type;
	private int requestType;

	public FeedView(MainController app, int type) {
		super(app);
		this.type = type;
	}

	/** 请求地址，不含分页参数 */
	protected String listUrl() {
		return UiConfig.apiBaseUrl + "getpublicmbloglist.php?picsize=176&type=" + type;
	}

	public final void requestPage(int page) {
		pageSize = UiConfig.getPageSize();
		StringBuffer url = new StringBuffer(listUrl());
		if (app.currentAccount != null) {
			url.append("&sid=").append(app.currentAccount.sessionId);
			url.append("&gsid=").append(app.currentAccount.token);
		}
		url.append("&page=").append(page);
		url.append("&pagesize=").append(pageSize);
		// Request kind 1 marks a list fetch; onData later gets the kind as its id and stores it
		// for accept.
		app.network.request(1, 0, url.toString(), null, this, HttpRequestQueue.defaultRetries);
		hasPendingImages = false;
		app.setConnecting(true);
	}

	public final void loadNextImage() {
		busy = true;
		hasPendingImages = fetchAvatar();
		// busy stays true only while fetchAvatar reports a request in flight; onData clears it
		// when that image arrives.
		busy = hasPendingImages;
	}

	public final void cancel() {
		busy = false;
		app.setConnecting(false);
	}

	public final boolean onData(int id, byte[] data) {
		requestType = id;
		if (id == 2) {
			avatarArrived(data, 7);
			busy = false;
			return true;
		}
		try {
			return app.responseParser.parse(data, this);
		} catch (IOException e) {
			return false;
		}
	}

	public final boolean accept(XmlNode root) {
		if (!onActionResult(requestType, root)) {
			totalCount = parseStatuses(root);
			// A negative count from parseStatuses means the list could not be read, so the data is
			// reported as rejected.
			if (totalCount < 0) {
				return false;
			}
			hasPendingImages = true;
			app.setConnecting(false);
			app.onStageReady(7, 0);
			if (items.size() == 0) {
				app.showAlert("没有找到微博");
			}
		}
		return true;
	}
}
