/*
 * Fetches the message list for one contact and sends messages to that contact through the
 * controller's network queue, acting as its own response callback. loadPage and sendMessage build
 * query strings from the current account's session id and token and the contact uid, then mark the
 * controller as connecting. When bytes arrive, onData stores the request type and passes them to
 * the controller's parser with this object, which leads to accept. accept branches on the stored
 * type: 3 handles a send and reports success or failure, and any other type rebuilds the messages
 * vector and signals the controller.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

import com.sina.weibo.MainController;

public final class PostView implements ResponseCallback, ItemFilter {
	private MainController owner;

	public PostView(MainController controller, PostData contact) {
		this.page = 1;
		this.pageSize = UiConfig.getPageSize();
		this.messages = new Vector();
		this.owner = controller;
		this.pageSize = UiConfig.getPageSize();
		this.messageCount = this.pageSize;
		this.contact = contact;
		// The constructor requests the first page at once, so the controller's current account
		// must already be set.
		this.loadPage(0);
	}

	public final void loadPage(final int pageNumber) {
		final StringBuffer sb = new StringBuffer();
		sb.append("act=").append(1).append("&sid=").append(this.owner.currentAccount.sessionId);
		sb.append("&gsid=").append(this.owner.currentAccount.token);
		sb.append("&uid=").append(this.contact.uid);
		sb.append("&page=").append(pageNumber).append("&pagesize=");
		// pageSize is read again on each load, and messageCount starts at that value until a count
		// element in the reply replaces it.
		this.pageSize = UiConfig.getPageSize();
		this.messageCount = this.pageSize;
		sb.append(this.pageSize);
		// The type 1 passed here is what onData later stores; accept treats every type other than
		// 3 as a list reply.
		this.owner.network.request(1, 0, UiConfig.apiBaseUrl + "msg.php?" + sb.toString(), null, this,
				HttpRequestQueue.defaultRetries);
		this.owner.setConnecting(true);
	}

	public final boolean accept(final XmlNode rootNode) {
		try {
			// A root other than rss returns false; only a send shows the failure alert.
			if (!rootNode.getName().equals("rss")) {
				if (this.requestType == 3) {
					this.owner.showAlert("\u53d1\u9001\u5931\u8d25\uff01");
				}
				return false;
			}
			if (this.requestType == 3) {
				// A sid child refreshes the session id for later requests. The send counts as
				// successful unless a result of "0" or any errno child appears, even when no
				// result element is present.
				final Vector children = rootNode.getChildren();
				// a result of "0" or any errno marks the send as failed
				int failed = 0;
				if (children != null) {
					for (int j = 0; j < children.size(); ++j) {
						final XmlNode child;
						if ((child = (XmlNode) children.elementAt(j)).getName().equals("sid")) {
							this.owner.currentAccount.sessionId = child.getText();
						} else if (child.getName().equals("result")) {
							if ("0".equals(child.getText())) {
								failed = 1;
							}
						} else if (child.getName().equals("errno")) {
							failed = 1;
						}
						child.reset();
					}
				}
				rootNode.reset();
				if (failed == 0) {
					this.owner.showAlert("\u53d1\u9001\u6210\u529f\uff01");
				} else {
					this.owner.showAlert("\u53d1\u9001\u5931\u8d25\uff01");
				}
				this.owner.setConnecting(false);
			} else {
				// The list is cleared first, so it holds only the latest reply; an exception
				// partway through leaves only the entries added so far.
				this.messages.removeAllElements();
				final Vector nodes;
				if ((nodes = rootNode.getChildren()) != null) {
					for (int j = 0; j < nodes.size(); ++j) {
						final XmlNode node;
						if ((node = (XmlNode) nodes.elementAt(j)).getName().equals("msg")) {
							final PostData postData = new PostData();
							final Vector fields;
							if ((fields = node.getChildren()) != null) {
								for (int k = 0; k < fields.size(); ++k) {
									final XmlNode field;
									if ((field = (XmlNode) fields.elementAt(k)).getName().equals("num")) {
										Integer.parseInt(field.getText());
									} else if (field.getName().equals("time")) {
										try {
											// Unparsable time text is swallowed: timestamp stays
											// 0, formatTime is skipped, and displayTime stays
											// null.
											postData.timestamp = Long.parseLong(field.getText());
											postData.formatTime();
										} catch (RuntimeException ex) {
										}
									} else if (field.getName().equals("type")) {
										// A non-numeric type throws NumberFormatException, which
										// the outer catch turns into a false result.
										postData.type = Integer.parseInt(field.getText());
									} else if (field.getName().equals("uid")) {
										postData.uid = field.getText();
									} else if (field.getName().equals("nick")) {
										postData.nick = field.getText();
									} else if (field.getName().equals("content")) {
										postData.content = GraphicsUtil.replaceAll(field.getText(), "\\n", "\n");
									} else if (field.getName().equals("portrait")) {
										postData.portraitUrl = field.getText();
									}
									field.reset();
								}
							}
							// Called after all fields are read, so the result does not depend on
							// the order of the child elements.
							postData.buildDisplayText();
							this.messages.addElement(postData);
						} else if (node.getName().equals("count")) {
							this.messageCount = Integer.parseInt(node.getText());
						} else if (node.getName().equals("sid")) {
							this.owner.currentAccount.sessionId = node.getText();
						}
					}
				}
				rootNode.reset();
				this.owner.onStageReady(18, 0);
				this.owner.setConnecting(false);
				// Without a count element, messageCount keeps the page size, so this alert appears
				// only when the reply reports a count of 0.
				if (this.messageCount == 0) {
					this.owner.showAlert("\u60a8\u6ca1\u6709\u79c1\u4fe1\uff01");
				}
				System.gc();
			}
			return true;
		} catch (Exception ex2) {
			ex2.printStackTrace();
			return false;
		}
	}

	public final void cancel() {
		this.owner.setConnecting(false);
	}

	public final boolean onData(final int requestType, final byte[] array) {
		// The type is stored before parsing so that accept, reached through the parser, can branch
		// on it; an IOException returns false.
		this.requestType = requestType;
		try {
			return this.owner.responseParser.parse(array, this);
		} catch (IOException ex) {
			ex.printStackTrace();
			return false;
		}
	}

	public final void sendMessage(final String str) {
		final StringBuffer sb = new StringBuffer();
		sb.append("act=").append("send").append("&sid=").append(this.owner.currentAccount.sessionId);
		sb.append("&gsid=").append(this.owner.currentAccount.token);
		sb.append("&uid=").append(this.contact.uid);
		// Type 3 selects the send branch in accept, and the UTF-8 encoded text goes in the
		// separate argument after the URL, prefixed with "&content=".
		this.owner.network.request(3, 0, UiConfig.apiBaseUrl + "dealmsg.php?" + sb.toString(),
				"&content=" + UrlEncoder.encode(str, "UTF-8"), this, HttpRequestQueue.defaultRetries);
		this.owner.setConnecting(true);
	}

	public int page;
	public Vector messages;
	public int pageSize;
	public int messageCount;
	public PostData contact;
	private int requestType;
}
