/*
 * Loads the list of recommended users and then their avatars one by one. requestTopUsers sends a
 * type-0 request. onData hands type 0 to app.responseParser, which calls accept to rebuild users
 * as UserSession entries, and treats every other type as avatar bytes. loadNextAvatar stores the
 * requested URL in currentKey and sets busy; onData then gives the image to each user at or after
 * imageIndex with that URL, advances the index only if the current user matches, and clears busy.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * 推荐用户列表加载器。
 * 
 * <p>加载推荐用户列表，同时逐条异步加载头像图片。
 * 实现 {@link ResponseCallback} 接收 HTTP 响应，
 * {@link ItemFilter} 解析用户数据，通知 {@link com.sina.weibo.MainController} 布局完成。
 * </p>
 */
public final class TopUserLoader implements ResponseCallback, ItemFilter {

	/** 应用主控 */
	private com.sina.weibo.MainController app;
	
	/** 推荐用户列表 */
	public Vector users = new Vector();
	
	/** 每页条目数 */
	private int pageSize;
	
	/** 是否正在逐条加载头像 */
	public boolean hasPendingImages;
	
	/** 当前加载头像的索引 */
	private int imageIndex;
	
	/** 下载是否忙 */
	public boolean busy;
	
	/** 当前请求的头像 URL */
	private String currentKey;

	/**
	 * 构造推荐用户加载器。
	 * 
	 * @param app 主控制器
	 */
	public TopUserLoader(com.sina.weibo.MainController app) {
		// Page size is read once here and reused for every request.
		this.pageSize = UiConfig.getPageSize();
		this.app = app;
	}

	/**
	 * 请求推荐用户列表。
	 */
	public final void requestTopUsers() {
		// Stops any avatar loop for the old list while the new list loads.
		this.hasPendingImages = false;
		StringBuffer sb = new StringBuffer();
		sb.append(UiConfig.apiBaseUrl);
		sb.append("gettopuser.php?");
		sb.append("pagesize=");
		sb.append(this.pageSize);
		String url = sb.toString();
		this.app.network.request(0, 0, url, null, this,
				HttpRequestQueue.defaultRetries);
		
		this.hasPendingImages = false;
		this.imageIndex = 0;
		this.app.setConnecting(true);
	}

	/**
	 * 解析用户数据：提取 nick、uid、num、vip、省份、头像等字段。
	 * 
	 * @param root 根节点
	 * @return 是否解析成功
	 */
	public final boolean accept(XmlNode root) {
		try {
			// A non-rss root returns false and keeps the previous users.
			if (!root.getName().equals("rss"))
				return false;
			this.users.removeAllElements();
			Vector list;
			if ((list = root.getChildren()) != null)
				for (int i = 0; i < list.size(); i++) {
					XmlNode node;
					if ((node = (XmlNode) list.elementAt(i)).getName().equals("info")) {
						UserSession info = new UserSession();
						Vector children;
						if ((children = node.getChildren()) != null)
							for (int j = 0; j < children.size(); j++) {
								XmlNode child;
								if ((child = (XmlNode) children.elementAt(j)).getName().equals("nick")) {
									info.nickname = child.getText();
								} else if (child.getName().equals("uid")) {
									info.uid = child.getText();
								} else if (child.getName().equals("num")) {
									// Both num and attmenum write fansCount; whichever appears
									// later in the XML wins.
									info.fansCount = child.getText();
								} else if (child.getName().equals("vip")) {
									info.verified = child.getText().equals("1");
								} else if (child.getName().equals("province")) {
									info.province = child.getText();
								} else if (child.getName().equals("attmenum")) {
									info.fansCount = child.getText();
								} else if (child.getName().equals("mblognum")) {
									info.mblogCount = child.getText();
								} else if (child.getName().equals("meattnum")) {
									info.followCount = child.getText();
								} else if (child.getName().equals("portrait")) {
									info.portrait = child.getText();
								} else if (child.getName().equals("gender")) {
									// "0" gives the first of the two labels, and any other value
									// gives the second.
									info.gender = "0".equals(child.getText()) ? "\u7537" : "\u5973";
								} else if (child.getName().equals("relation")) {
									// A non-numeric relation throws to the outer catch, which
									// abandons the list and returns false.
									info.relation = Integer.parseInt(child.getText());
								}
								child.reset();
							}
						this.users.addElement(info);
					}
				}
			root.reset();
			// Avatars start loading from the first user once the list is ready.
			this.hasPendingImages = true;
			this.imageIndex = 0;
			this.app.onStageReady(8, 0);
			this.app.setConnecting(false);
			System.gc();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	public final void cancel() {
		this.app.setConnecting(false);
	}

	/**
	 * 接收数据：解析 XML 或绑定头像图片到用户对象。
	 */
	public final boolean onData(int type, byte[] data) {
		try {
			// Only type 0 is parsed as XML; any other type is treated as image bytes.
			if (type == 0)
				return this.app.responseParser.parse(data, this);
			if (!this.hasPendingImages) {
				this.busy = false;
				return true;
			}
			// If decoding fails, avatar stays null and is still assigned.
			Image avatar = null;
			try {
				avatar = Image.createImage(data, 0, data.length);
			} catch (RuntimeException e) {
			}
			
			// Matching uses currentKey, the URL actually requested, not the current user's
			// portrait.
			int lookAhead = this.imageIndex + 1;
			while (lookAhead < this.users.size()) {
				UserSession nextUser = (UserSession) this.users.elementAt(lookAhead);
				if (this.currentKey.equals(nextUser.portrait))
					nextUser.avatar = avatar;
				lookAhead++;
			}
			
			UserSession currentUser = (UserSession) this.users.elementAt(this.imageIndex);
			// The index advances only if this user still has the requested URL; otherwise it
			// stays, and the next loadNextAvatar requests this user again.
			if (this.currentKey.equals(currentUser.portrait)) {
				currentUser.avatar = avatar;
				this.imageIndex++;
			}
			this.app.onStageReady(8, 1);
			
			if (this.imageIndex == this.users.size()) {
				this.hasPendingImages = false;
				this.imageIndex = 0;
			}
			this.busy = false;
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * 加载下一个用户头像。
	 */
	public final void loadNextAvatar() {
		// Users with no portrait URL, or with an avatar already set, are skipped without a
		// request.
		this.busy = true;
		UserSession currentUser = (UserSession) this.users.elementAt(imageIndex);
		if (currentUser.avatar == null && currentUser.portrait != null) {
			this.currentKey = ((UserSession) this.users.elementAt(this.imageIndex)).portrait;
			this.app.network.request(2, 0, this.currentKey, null, this,
					HttpRequestQueue.defaultRetries);
			return;
		}
		this.imageIndex++;
		if (this.imageIndex >= this.users.size()) {
			this.hasPendingImages = false;
			this.imageIndex = 0;
		}
		this.busy = false;
	}
}
