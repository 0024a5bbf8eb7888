/*
 * Searches users by keyword. search requests a page, accept turns info elements into UserSession
 * entries, and loadNextImage then fetches missing portraits one at a time, tracked by imageIndex.
 * Portrait replies (kind 2) are stored on the user at imageIndex; every other reply goes to the
 * shared parser.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Image;

import com.sina.weibo.MainController;

/**
 * 搜索用户：按昵称关键词查找，按页读取，逐个取头像。
 */
public final class UserSearchModel implements ResponseCallback, ItemFilter {
	private MainController app;
	public String keyword;
	public Vector results = new Vector();
	public int page = 1;
	public int pageSize = UiConfig.getPageSize();
	public int totalCount;
	public boolean hasPendingImages;
	public boolean busy;
	private int imageIndex;

	public UserSearchModel(MainController app, String keyword) {
		this.app = app;
		this.keyword = keyword;
		// The first request is made as soon as the model is built, for page 0.
		search(0);
	}

	public final void search(int pageNo) {
		pageSize = UiConfig.getPageSize();
		StringBuffer url = new StringBuffer(UiConfig.apiBaseUrl);
		// The keyword is URL-encoded as UTF-8, so non-ASCII nicknames survive in the query string.
		url.append("searchuser.php?keyword=").append(UrlEncoder.encode(keyword, "UTF-8"));
		url.append("&sid=").append(app.currentAccount.sessionId);
		url.append("&gsid=").append(app.currentAccount.token);
		url.append("&page=").append(pageNo);
		url.append("&pagesize=").append(pageSize);
		app.network.request(1, 0, url.toString(), null, this, HttpRequestQueue.defaultRetries);
		hasPendingImages = false;
		imageIndex = 0;
		app.setConnecting(true);
	}

	public final void loadNextImage() {
		busy = true;
		// Same scan as the inbox: the first user without an image but with a portrait URL is
		// requested, and imageIndex stays on that user until the bytes arrive.
		while (imageIndex < results.size()) {
			UserSession user = (UserSession) results.elementAt(imageIndex);
			if (user.avatar == null && user.portrait != null && user.portrait.length() > 0) {
				app.network.request(2, 0, user.portrait, null, this, HttpRequestQueue.defaultRetries);
				return;
			}
			imageIndex++;
		}
		hasPendingImages = false;
		busy = false;
		imageIndex = 0;
	}

	public final void cancel() {
		busy = false;
		app.setConnecting(false);
	}

	public final boolean onData(int type, byte[] data) {
		if (type != 2) {
			try {
				return app.responseParser.parse(data, this);
			} catch (IOException e) {
				return false;
			}
		}
		if (imageIndex < results.size()) {
			// The cursor moves past this user whether or not the bytes decode.
			UserSession user = (UserSession) results.elementAt(imageIndex++);
			try {
				user.avatar = Image.createImage(data, 0, data.length);
			} catch (RuntimeException e) {
				// An undecodable portrait loses its URL, so it is not requested again.
				user.portrait = null;
			}
			app.onStageReady(20, 1);
		}
		busy = false;
		return true;
	}

	public final boolean accept(XmlNode root) {
		if (!"rss".equals(root.getName())) {
			return false;
		}
		// Each response replaces the whole result list.
		results.removeAllElements();
		Vector children = root.getChildren();
		for (int i = 0; children != null && i < children.size(); i++) {
			XmlNode node = (XmlNode) children.elementAt(i);
			if (node.getName().equals("info")) {
				UserSession user = new UserSession();
				Vector fields = node.getChildren();
				for (int j = 0; fields != null && j < fields.size(); j++) {
					XmlNode field = (XmlNode) fields.elementAt(j);
					String name = field.getName();
					if (name.equals("nick")) {
						user.nickname = field.getText();
					} else if (name.equals("uid")) {
						user.uid = field.getText();
					} else if (name.equals("attmenum")) {
						user.fansCount = field.getText();
					} else if (name.equals("vip")) {
						// Only the text "1" counts as verified.
						user.verified = field.getText().equals("1");
					} else if (name.equals("province")) {
						user.province = field.getText();
					} else if (name.equals("portrait")) {
						user.portrait = field.getText();
					}
					field.reset();
				}
				results.addElement(user);
			} else if (node.getName().equals("count")) {
				// totalCount changes only when a count element is present; otherwise the previous
				// value stays.
				totalCount = Integer.parseInt(node.getText());
			}
		}
		root.reset();
		hasPendingImages = true;
		app.setConnecting(false);
		app.onStageReady(20, 0);
		// An empty result also raises an alert, after the stage has been notified.
		if (results.size() == 0) {
			app.showAlert("没有找到用户");
		}
		return true;
	}
}
