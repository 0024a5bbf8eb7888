/*
 * Fetches a paged list of users from the HTTP API, parses the XML reply into UserSession items,
 * and then downloads their avatars one at a time; it can also send a private message through the
 * same callback. loadPage queues request type 0. onData records each reply's type and hands
 * non-image bytes to the controller's parser, which calls back into accept. accept rebuilds items
 * and total, arms the avatar pass and notifies the controller with stage 55. loadNextAvatar sets
 * busy, and the onData call for that type 2 image clears it, so a caller that checks
 * hasPendingImages and busy issues one image request at a time.
 */
package unnamed;

import com.sina.weibo.MainController;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class FollowListLoader implements ItemFilter, ResponseCallback {
	/**
	 * Preset to the page size on each loadPage, then replaced by the reply's count element when
	 * one is present.
	 */
	public int total;
	/**
	 * Holds UserSession objects in reply order, cleared at the start of every list reply;
	 * imageIndex walks it during the avatar pass.
	 */
	public Vector items;
	/**
	 * currentAccount must be non-null here; userName is read once, so later account changes do not
	 * alter it.
	 */
	public FollowListLoader(MainController controller, int category) {
		this.items = new Vector();
		this.pageSize = UiConfig.getPageSize();
		this.page = 1;
		this.controller = controller;
		this.category = category;
		this.userName = controller.currentAccount.userName;
	} 
	
	/**
	 * Builds a URL such as "...attention.php?sid=S&gsid=G&cat=1&page=2&pagesize=10" and queues it
	 * as request type 0, whose reply reaches accept through onData; a uid parameter is added only
	 * when userId is non-null.
	 */
	public final void loadPage(int page, String userId) {
		StringBuffer sb = new StringBuffer();
		sb.append(UiConfig.apiBaseUrl);
		sb.append("attention.php?");
		sb.append("sid=");
		sb.append(this.controller.currentAccount.sessionId);
		sb.append("&gsid=");
		sb.append(this.controller.currentAccount.token);
		sb.append("&cat=");
		sb.append(this.category);
		sb.append("&page=");
		sb.append(page);
		sb.append("&pagesize=");
		// Page size is reread on every load so a changed setting applies to the next page, and
		// total gets it as a fallback if the reply carries no count.
		this.pageSize = UiConfig.getPageSize();
		this.total = this.pageSize;
		sb.append(this.pageSize);
		if (userId != null) {
			sb.append("&uid=");
			sb.append(userId);
		}
		controller.network.request(0, 0,
                sb.toString(),
                null, this, HttpRequestQueue.defaultRetries);
		// Cleared again by setConnecting(false) in accept or cancel.
		controller.setConnecting(true);
		// For category 1, unread counter slot 4 is zeroed as soon as the load is sent, and the
		// controller recomputes hasNewCounts.
		if (this.category == 1 && this.controller.hasNewCounts) {
			this.controller.unreadCounts[4] = 0;
			this.controller.updateHasNewCounts();
		}
	} 
	
	/**
	 * Receives the parsed root; returns true only for an rss root, and false for any other root or
	 * when reading throws (for example a non-numeric count or relation, which leaves items partly
	 * filled).
	 */
	final public boolean accept(XmlNode rootNode) {
		try {
			if (rootNode.getName().equals("rss")) {
				int errNo = 1;
				Vector nodes;
				// response to sendMessage (request type 3)
				if (this.responseType == 3) {
					// A send counts as successful unless a result with text "0" or any errno
					// element appears: children sid and result=1 give success, result=0 gives
					// failure.
					errNo = 0;
					if ((nodes = rootNode.getChildren()) != null) {
						for (int i = 0; i < nodes.size(); i++) {
							XmlNode node = (XmlNode) nodes.elementAt(i);
							if (node.getName().equals("sid")) {
								this.controller.currentAccount.sessionId = node.getText();
							} else if (node.getName().equals("result")) {
								if ("0".equals(node.getText())) {
									errNo = 1;
								}
							} else if (node.getName().equals("errno")) {
								errNo = 1;
							} else if (node.getName().equals("errmsg")) {
								System.out.println(node.getText());
							}
							node.reset();
						}
					}
					rootNode.reset();
					if (errNo == 0) {
						this.controller.showAlert("发送成功！");
					} else {
						this.controller.showAlert("发送失败！");
					}
					this.controller.setConnecting(false);
				} else {
					// Only a list reply clears items, so a message-send reply leaves the current
					// list intact.
					this.items.removeAllElements();
					if ((nodes = rootNode.getChildren()) != null) {
						for (int i = 0; i < nodes.size(); i++) {
							XmlNode node = (XmlNode) nodes.elementAt(i);
							// Each info element becomes one UserSession; child elements with other
							// names are ignored.
							if (node.getName().equals("info")) {
								UserSession user = new UserSession();
								Vector children;
								if ((children = node.getChildren()) != null) {
									for (int j = 0; j < children.size(); j++) {
										XmlNode child = (XmlNode) children.elementAt(j);
										if (child.getName().equals("nick")) {
											user.nickname = child.getText();
										} else if (child.getName().equals("uid")) {
											user.uid = child.getText();
										} else if (child.getName().equals("num")) {
											user.fansCount = child.getText();
										} else if (child.getName().equals("vip")) {
											// Verified only when the text is exactly "1".
											user.verified = (child.getText().equals("1"));
										} else if (child.getName().equals("province")) {
											user.province = child.getText();
										} else if (child.getName().equals("attmenum")) {
											user.fansCount = child.getText();
										} else if (child.getName().equals("mblognum")) {
											user.mblogCount = child.getText();
										} else if (child.getName().equals("meattnum")) {
											user.followCount = child.getText();
										} else if (child.getName().equals("portrait")) {
											user.portrait = child.getText();
										} else if (child.getName().equals("gender")) {
											// Text "0" maps to the first label, and any other text
											// to the second.
											user.gender = ("0".equals(child.getText())) ? "男" : "女";
										} else if (child.getName().equals("relation")) {
											user.relation = Integer.parseInt(child.getText());
										}
										child.reset();
									}
								}
								this.items.addElement(user);
							} else if (node.getName().equals("count")) {
								this.total = Integer.parseInt(node.getText());
							} else if (node.getName().equals("sid")) {
								this.controller.currentAccount.sessionId = node.getText();
							}
						}
					}
					rootNode.reset();
					// Restarts the avatar pass at the first user; the same stage 55 is reported
					// with 1 after each avatar arrives.
					this.hasPendingImages = true;
					this.imageIndex = 0;
					this.controller.onStageReady(55, 0);
					this.controller.setConnecting(false);
					System.gc();
				}
				return true;
			}
			return false;
		} catch (Exception err) {
			err.printStackTrace();
			return false;
		}
	}

	/**
	 * Only clears the connecting indicator; items and the avatar state are left as they are.
	 */
	final public void cancel() {
		this.controller.setConnecting(false);
	}

	/**
	 * eventType is the request type given to network.request: 0 (list) and 3 (send) go to the XML
	 * parser, and 2 carries avatar image bytes. Returns false if those bytes throw IOException.
	 */
	final public boolean onData(int eventType, byte[] data) {
		// Stored before parsing because accept branches on it.
		this.responseType = eventType;
		try {
		if (eventType != 2) {
			return this.controller.responseParser.parse(data, this);
		}
		// An image arriving after the pass has ended is dropped, but busy is still cleared.
		if (!this.hasPendingImages) {
			this.busy = false;
			return true;
		}
		UserSession user = (UserSession) this.items.elementAt(this.imageIndex);
			user.avatar = Image.createImage(data, 0, data.length);
			// Later users with the same portrait URL share this Image, so loadNextAvatar skips
			// them without a request: with items A, B, A2 where A2 shares A's URL, A2 is passed
			// over.
			for (int i = this.imageIndex + 1; i < this.items.size(); i++) {
				UserSession user2 = (UserSession) this.items.elementAt(i);
				if (user2.portrait.equals(user.portrait)) {
					user2.avatar = user.avatar;
				}
			}
			this.controller.onStageReady(55, 1);
			this.imageIndex++;
			// With 3 items the pass ends after index 2 and the cursor returns to 0.
			if (this.imageIndex == this.items.size()) {
				this.hasPendingImages = false;
				this.imageIndex = 0;
			}
			this.busy = false;
			return true;
		} catch (IOException ignored) {
			return false;
		}
	}
	
	/**
	 * imageIndex must be within items, so items must be non-empty. A user who already has an
	 * avatar is skipped synchronously; otherwise busy stays true until onData handles the type 2
	 * reply.
	 */
	final public void loadNextAvatar() {
		this.busy = true;
		UserSession user = (UserSession) this.items.elementAt(this.imageIndex);
		if (user.avatar == null) {
			controller.network.request(2, 0,
					((UserSession) this.items.elementAt(this.imageIndex)).portrait, null,
					this, HttpRequestQueue.defaultRetries);
		} else {
			this.imageIndex++;
			// Reaching the end stops the pass and rewinds the cursor, as in onData.
			if (this.imageIndex >= this.items.size()) {
				this.hasPendingImages = false;
				this.imageIndex = 0;
			}
			this.busy = false;
		}
	}

	/**
	 * Queues request type 3 with URL "...dealmsg.php?act=send&sid=S&gsid=G&uid=42" and the UTF-8
	 * URL-encoded message as the separate string "&content=hi" for "hi". accept's responseType 3
	 * branch reports the outcome.
	 */
	final public void sendMessage(String message, String recipientUid) {
		StringBuffer sb = new StringBuffer();
		sb.append("act=send&sid=");
		sb.append(this.controller.currentAccount.sessionId);
		sb.append("&gsid=");
		sb.append(this.controller.currentAccount.token);
		sb.append("&uid=");
		sb.append(recipientUid);
		this.controller.network.request(3, 0,
                new StringBuffer().append(UiConfig.apiBaseUrl).append("dealmsg.php?").append(sb.toString()).toString(),
                new StringBuffer().append("&content=").append(UrlEncoder.encode(message, "UTF-8")).toString(),
                this, HttpRequestQueue.defaultRetries);
		this.controller.setConnecting(true);
	}

	/**
	 * category is sent as the cat parameter; pageSize is refreshed from UiConfig on every
	 * loadPage.
	 */
	public int category, pageSize;
	/**
	 * responseType is the type of the latest onData call; imageIndex is the avatar cursor into
	 * items.
	 */
	private int responseType, imageIndex;
	public boolean hasPendingImages, busy;
	private MainController controller;
	public String userName;
	public int page;
}
