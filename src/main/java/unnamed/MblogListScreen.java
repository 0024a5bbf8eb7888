/*
 * Screen listing one account's posts, plus follow and message actions aimed at that account.
 * loadPage, dealAttention, sendMessage and loadNextImage send requests with type codes 1, 6, 8 and
 * 2, passing this object to receive the reply. onData records the type in state, decodes avatar
 * images itself for type 2, and passes everything else with this object to the response parser.
 * accept then branches on state, building the status list for type 1 and toggling the follow
 * relation or reporting the message result for types 6 and 8. After a list parses, repeated
 * loadNextImage calls walk imageIndex through the items, fetching each missing avatar.
 */
package unnamed;

import com.sina.weibo.MainController;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class MblogListScreen extends BlogActions {

	public MblogListScreen(MainController main, UserSession session) {
		super(main);

		account = session;
		loadPage(page);
	}

	/**
	 * True while avatars for the current list remain to be fetched. parseMblogList sets it. It is
	 * cleared when image loading passes the last item and whenever a new request is sent.
	 */
	public boolean needsLoad = true;

	/**
	 * Set by loadNextImage when it sends an avatar request; onData clears it when the image
	 * arrives or is dropped.
	 */
	public boolean imageLoading;

	private int imageIndex;

	/**
	 * Request type of the most recent onData call; accept branches on it.
	 */
	private int state;

	public int page = 1;

	public int pageSize = UiConfig.getPageSize();

	/**
	 * Starts as the requested page size and is replaced by the server's count element when a list
	 * parses.
	 */
	public int totalCount = UiConfig.getPageSize();

	public UserSession account;

	public int resultCode = 0;

	/**
	 * Sends request type 1 for one page, using the session id and token of the logged-in account
	 * and the uid of the account shown. Clearing needsLoad and imageIndex stops avatar loading for
	 * the old list until the new one parses.
	 */
	public final void loadPage(int page) {

		String url = UiConfig.apiBaseUrl
				+ "getusermbloglist.php?";

		StringBuffer sb = new StringBuffer();

		sb.append("picsize=176");

		sb.append("&act=0");

		sb.append("&sid=");
		sb.append(this.app.currentAccount.sessionId);
		sb.append("&gsid=");
		sb.append(this.app.currentAccount.token);

		sb.append("&uid=");
		sb.append(this.account.uid);

		sb.append("&page=").append(page);

		sb.append("&pagesize=");
		this.pageSize = UiConfig.getPageSize();
		this.totalCount = this.pageSize;
		sb.append(this.totalCount);

		this.app.network.request(1,
				0, url + sb.toString(),
				null, this, HttpRequestQueue.defaultRetries);

		this.needsLoad = false;
		this.imageIndex = 0;
		this.app.setConnecting(true);
	}

	/**
	 * Branches on the type recorded by onData. States 4, 5, 7 and 9 go to inherited handlers.
	 * Apart from type 1, which can return false on a root that is not rss or on an exception, it
	 * returns true.
	 */
	public final boolean accept(XmlNode root) {
		if (this.state == 1) {

			return parseMblogList(root);
		} else if (this.state == 4) {

			onCommentResult(root);

		} else if (this.state == 5) {

			onRepostResult(root);

		} else if (this.state == 6) {
			try {
				String rootName = root.getName();
				// A root other than rss counts as a failure: an alert is shown and the connecting
				// indicator is cleared.
				if (!rootName.equals("rss")) {
					this.app.showAlert("发送失败");
					this.app.setConnecting(false);
					return true;
				}
				Vector children = root.getChildren();
				int size = 0;
				boolean failed = false;
				if (children != null) {
					size = children.size();
					for (int i = 0; i < size; ++i) {
						XmlNode node = (XmlNode) children.elementAt(i);
						String name = node.getName();
						if (name.equals("sid")) {
							String sessionId = node.getText();
							this.app.currentAccount.sessionId = sessionId;
						} else if (name.equals("result")) {
							String result = node.getText();
							// A result of "0", or any errno element, marks the operation failed.
							if ("0".equals(result)) {
								failed = true;
							}
						} else if (name.equals("errno")) {

							failed = true;
						} else if (name.equals("errmsg")) {

						}
						node.reset();
					}
				}
				root.reset();
				if (!failed) {
					this.app.showAlert("操作成功！");
					// Mirrors the act that dealAttention sent: relation 0 or 2 becomes 3, and any
					// other value becomes 0.
					if (this.account.relation == 0
							|| this.account.relation == 2) {
						this.account.relation = 3;
					} else {
						this.account.relation = 0;
					}
					this.app.onStageReady(13, 2);
				} else {
					this.app.showAlert("操作失败！");
				}
				this.app.setConnecting(false);
				return true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (this.state == 9) {
			onDeleteResult(root);
		} else if (this.state == 7) {

			onFavoriteResult(root);

		} else if (this.state == 8) {
			try {
				String rootName = root.getName();
				if (!rootName.equals("rss")) {
					this.app.showAlert("发送失败");
					this.app.setConnecting(false);
					return true;
				}
				Vector children = root.getChildren();
				int size = 0;
				boolean failed = false;
				// Shown on failure unless the reply carries an errmsg, whose text replaces it.
				String errormsg = "发送失败！";
				if (children != null) {
					size = children.size();
					for (int i = 0; i < size; ++i) {
						XmlNode node = (XmlNode) children.elementAt(i);
						String name = node.getName();
						if (name.equals("sid")) {
							String sessionId = node.getText();
							this.app.currentAccount.sessionId = sessionId;
						} else if (name.equals("result")) {
							String result = node.getText();
							if ("0".equals(result)) {
								failed = true;
							}
						} else if (name.equals("errno")) {

							failed = true;
						} else if (name.equals("errmsg")) {
							errormsg = node.getText();
						}
						node.reset();
					}
				}
				root.reset();
				if (!failed) {
					this.app.showAlert("发送成功！");
					this.app.onStageReady(13, 2);
				} else {
					this.app.showAlert(errormsg);
				}
				this.app.setConnecting(false);
				return true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return true;
	}

	private boolean parseMblogList(XmlNode root) {
		try {

			String rootName = root.getName();
			// A non-rss root returns false and leaves the current items untouched.
			if (!rootName.equals("rss")) {
				return false;
			}
			this.items.removeAllElements();
			Vector children = root.getChildren();
			int size = 0;
			if (children != null) {
				size = children.size();

				for (int i = 0; i < size; ++i) {
					XmlNode node = (XmlNode) children.elementAt(i);
					String name = node.getName();

					if (name.equals("mblog")) {
						WeiboStatus status = new WeiboStatus(this.app);
						Vector items = node.getChildren();
						int itemsSize = 0;
						if (items != null) {
							itemsSize = items.size();
							for (int j = 0; j < itemsSize; j++) {
								XmlNode node2 = (XmlNode) items.elementAt(j);
								String name2 = node2.getName();
								if (name2.equals("nick")) {
									status.nick = node2.getText();
								} else if (name2.equals("vip")) {
									String isVip = node2.getText();
									status.verified = isVip.equals("1");
								} else if (name2.equals("uid")) {
									status.authorId = node2.getText();
								} else if (name2.equals("mblogid")) {
									status.mblogId = node2.getText();
								} else if (name2.equals("content")) {
									String content = node2.getText();
									// Turns the two-character sequence backslash-n in the content
									// into a real line break.
									content = GraphicsUtil.replaceAll(content,
											"\\n", "\n");
									status.text = content;
								} else if (name2.equals("rtnum")) {
									String pagenum = node2.getText();
									try {
										status.repostCount = Integer.parseInt(pagenum);
									} catch (Exception e) {
										e.printStackTrace();
									}
								} else if (name2.equals("commentnum")) {
									String commentnum = node2.getText();
									try {
										status.commentCount = Integer
												.parseInt(commentnum);
									} catch (Exception e) {
										e.printStackTrace();
									}
								} else if (name2.equals("portrait")) {
									status.portraitUrl = node2.getText();
								} else if (name2.equals("rtrootnick")) {
									status.rootNick = node2.getText();
								} else if (name2.equals("rtreason")) {
									status.retweetText = node2.getText();
								} else if (name2.equals("time")) {
									// A time that fails to parse leaves createdAt unset and skips
									// formatTime.
									try {
										status.createdAt = Long.parseLong(node2
												.getText());
										status.formatTime();
									} catch (RuntimeException e) {
									}
								} else if (name2.equals("pic")) {
									status.picUrl = node2.getText();
								}
								node2.reset();
							}
						}
						// Once the account's avatar is known, new statuses reuse it, so
						// loadNextImage skips them without a request.
						if (this.account.avatar != null) {
							status.avatar = this.account.avatar;
						}
						status.appendRetweet();
						this.items.addElement(status);

					} else if (name.equals("sid")) {
						String sessionId = node.getText();
						this.app.currentAccount.sessionId = sessionId;
					} else if (name.equals("count")) {
						String count = node.getText();
						try {
							this.totalCount = Integer.parseInt(count);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}

			root.reset();
			// A freshly parsed list restarts avatar loading from the first item.
			this.needsLoad = true;
			this.imageIndex = 0;
			this.app.onStageReady(13, this.resultCode);
			this.app.setConnecting(false);
			System.gc();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public final void cancel() {
		this.app.setConnecting(false);
	}

	public final boolean onData(int type, byte[] result) {
		this.state = type;
		try {
			if (this.state == 2) {

				// An image arriving after needsLoad was cleared, for example by a newer request,
				// is discarded.
				if (!this.needsLoad) {
					this.imageLoading = false;
					return true;
				}
				WeiboStatus quickblogInfo = (WeiboStatus) this.items
						.elementAt(this.imageIndex);
				quickblogInfo.avatar = Image.createImage(result, 0,
						result.length);
				// The first avatar decoded becomes the account's avatar for later pages.
				if (this.account.avatar == null) {
					this.account.avatar = quickblogInfo.avatar;
				}

				int i;
				// Later items with the same portrait URL share this image, so loadNextImage skips
				// them because their avatar is no longer null.
				for (i = this.imageIndex + 1; i < this.items.size(); i++) {
					WeiboStatus otherInfo = (WeiboStatus) this.items
							.elementAt(i);
					if (otherInfo.portraitUrl.equals(quickblogInfo.portraitUrl)) {
						otherInfo.avatar = quickblogInfo.avatar;
					}
				}

				this.app.onStageReady(13, 1);
				this.imageIndex++;
				// Example: with 3 items and imageIndex 2, the increment gives 3, which equals the
				// size, so loading ends and the index returns to 0.
				if (this.imageIndex == this.items.size()) {
					this.needsLoad = false;
					this.imageIndex = 0;
				}
				this.imageLoading = false;
				return true;
			}

			return this.app.responseParser.parse(result, this);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Requires a non-empty item list and imageIndex below its size. A missing avatar is requested
	 * as type 2, and imageLoading stays true until onData. Otherwise the index advances, wrapping
	 * to 0 and clearing needsLoad after the last item.
	 */
	public final void loadNextImage() {
		this.imageLoading = true;
		if (((WeiboStatus) this.items.elementAt(this.imageIndex)).avatar == null) {
			this.app.network.request(2,
					0,
					((WeiboStatus) this.items.elementAt(this.imageIndex)).portraitUrl,
					null, this, HttpRequestQueue.defaultRetries);
			return;
		}

		this.imageIndex++;
		if (this.imageIndex >= this.items.size()) {
			this.needsLoad = false;
			this.imageIndex = 0;
		}
		this.imageLoading = false;
	}

	/**
	 * Sends follow request type 6: act 1 when relation is 0 or 2, otherwise act 2. accept then
	 * toggles relation in state 6 if the reply succeeds.
	 */
	public final void dealAttention() {
		String url = UiConfig.apiBaseUrl
				+ "dealatt.php?";
		StringBuffer sb = new StringBuffer();

		sb.append("sid=");
		sb.append(this.app.currentAccount.sessionId);
		sb.append("&gsid=");
		sb.append(this.app.currentAccount.token);

		sb.append("&uid=");
		sb.append(this.account.uid);

		sb.append("&act=");
		if (this.account.relation == 0 || this.account.relation == 2) {
			sb.append(1);
		} else {
			sb.append(2);
		}
		this.app.network.request(6,
				0, url + sb.toString(),
				null, this, HttpRequestQueue.defaultRetries);

		this.needsLoad = false;
		this.imageIndex = 0;
		this.app.setConnecting(true);
	}

	public final void sendMessage(String message) {
		String url = UiConfig.apiBaseUrl
				+ "dealmsg.php?";
		StringBuffer sb = new StringBuffer();

		sb.append("sid=");
		sb.append(this.app.currentAccount.sessionId);
		sb.append("&gsid=");
		sb.append(this.app.currentAccount.token);

		sb.append("&uid=");
		sb.append(this.account.uid);

		sb.append("&act=send");

		sb.append("&content=");
		// The message is URL-encoded as UTF-8. Its reply returns as type 8, where the server's
		// errmsg can replace the default failure alert.
		sb.append(UrlEncoder.encode(message, "UTF-8"));

		this.app.network.request(8,
				0, url + sb.toString(),
				null, this, HttpRequestQueue.defaultRetries);

		this.needsLoad = false;
		this.imageIndex = 0;
		this.app.setConnecting(true);
	}

}
