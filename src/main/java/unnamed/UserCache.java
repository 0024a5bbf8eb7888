package unnamed;

import java.io.IOException;
import com.sina.weibo.MainController;

/**
 * 我的首页：关注的人和自己发表的微博，按页读取。
 */
public final class UserCache extends BlogActions {
	public java.util.Vector statuses = items;
	/** 本页第一条的序号 */
	public int offset;
	/** 本页收到的条数 */
	public int currentPage;
	/** 每页条数 */
	public int totalPages = UiConfig.getItemSpacing();
	public boolean hasMore;
	public boolean loading;
	private int requestType;

	public UserCache(MainController app) {
		super(app);
	}

	private void load() {
		totalPages = UiConfig.getItemSpacing();
		StringBuffer url = new StringBuffer(UiConfig.apiBaseUrl);
		url.append("gethomembloglist.php?picsize=176&sid=").append(app.currentAccount.sessionId);
		url.append("&gsid=").append(app.currentAccount.token);
		url.append("&page=").append(offset / totalPages + 1);
		url.append("&pagesize=").append(totalPages);
		app.network.request(1, 0, url.toString(), null, this, HttpRequestQueue.defaultRetries);
		hasMore = false;
		app.setConnecting(true);
		if (app.hasNewCounts) {
			app.unreadCounts[5] = 0;
			app.updateHasNewCounts();
		}
	}

	public final void reload() {
		offset = 0;
		load();
	}

	public final void prevPage() {
		offset = Math.max(0, offset - totalPages);
		load();
	}

	public final void nextPage() {
		offset += totalPages;
		load();
	}

	public final void loadMore() {
		loading = true;
		hasMore = fetchAvatar();
		loading = hasMore;
	}

	public final void cancel() {
		loading = false;
		app.setConnecting(false);
	}

	public final boolean onData(int type, byte[] data) {
		requestType = type;
		if (type == 2) {
			avatarArrived(data, 0);
			loading = false;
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
			currentPage = items.size();
			hasMore = true;
			app.setConnecting(false);
			app.onStageReady(0, 0);
		}
		return true;
	}
}
