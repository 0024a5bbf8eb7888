/*
 * Pages through the logged-in account's home timeline, tracking the page by the position of its
 * first item. Each load reuses the inherited list parsing and avatar fetching. Replies come back
 * through onData and accept as in the other list models.
 */
package unnamed;

import java.io.IOException;
import com.sina.weibo.MainController;

/**
 * 我的首页：关注的人和自己发表的微博，按页读取。
 */
public final class UserCache extends BlogActions {
	/**
	 * Refers to the inherited items vector as it is when this object is built.
	 */
	public java.util.Vector statuses = items;
	/** 本页第一条的序号 */
	public int offset;
	/** 本页收到的条数 */
	public int receivedCount;
	/** 每页条数 */
	public int pageSize = UiConfig.getPageSize();
	public boolean hasPendingImages;
	public boolean busy;
	private int requestType;

	public UserCache(MainController app) {
		super(app);
	}

	private void load() {
		pageSize = UiConfig.getPageSize();
		StringBuffer url = new StringBuffer(UiConfig.apiBaseUrl);
		url.append("gethomembloglist.php?picsize=176&sid=").append(app.currentAccount.sessionId);
		url.append("&gsid=").append(app.currentAccount.token);
		// The page number comes from the offset: offset 40 at 20 per page asks for page 3, and
		// after a page-size change the offset is rounded down, so 30 at 20 asks for page 2.
		url.append("&page=").append(offset / pageSize + 1);
		url.append("&pagesize=").append(pageSize);
		app.network.request(1, 0, url.toString(), null, this, HttpRequestQueue.defaultRetries);
		hasPendingImages = false;
		app.setConnecting(true);
		if (app.hasNewCounts) {
			// Loading the timeline clears unread slot 5.
			app.unreadCounts[5] = 0;
			app.updateHasNewCounts();
		}
	}

	public final void reload() {
		offset = 0;
		load();
	}

	public final void prevPage() {
		// Never goes back past the first item.
		offset = Math.max(0, offset - pageSize);
		load();
	}

	public final void nextPage() {
		offset += pageSize;
		load();
	}

	public final void loadNextImage() {
		busy = true;
		hasPendingImages = fetchAvatar();
		busy = hasPendingImages;
	}

	public final void cancel() {
		busy = false;
		app.setConnecting(false);
	}

	public final boolean onData(int type, byte[] data) {
		requestType = type;
		if (type == 2) {
			avatarArrived(data, 0);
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
			if (parseStatuses(root) < 0) {
				return false;
			}
			// receivedCount is the item count after parsing.
			receivedCount = items.size();
			hasPendingImages = true;
			app.setConnecting(false);
			app.onStageReady(0, 0);
		}
		return true;
	}
}
