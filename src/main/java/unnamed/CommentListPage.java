/*
 * Loads the signed-in account's received comments one page at a time, parses the XML reply into
 * StatusInfo entries in the inherited items list, and then fetches commenter portraits one at a
 * time. fetchPage queues a request tagged 1. onData stores each reply's tag in responseType before
 * handing text replies to the response parser, which calls back accept, and accept dispatches on
 * that tag. Portrait replies (tag 2) skip the parser. loadNextImage issues one download and sets
 * busy, and onData stores the image and advances imageIndex, so callers must wait for busy to
 * clear before calling again. sendReply posts a reply tagged 4.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Image;

import com.sina.weibo.MainController;

public final class CommentListPage extends BlogActions {

	/**
	 * Tag of the reply being handled, copied in onData before parsing so accept can choose a
	 * handler. 1 is a comment list and 2 a portrait; 3, 4, 5, 7 and 9 select the send, comment,
	 * repost, favorite and delete result handlers.
	 */
	private int responseType;

	/**
	 * True while portraits remain to fetch for items. It is set after a list parse, and cleared
	 * when a new page is requested or imageIndex walks past the last item.
	 */
	public boolean hasPendingImages = true;
	/**
	 * Set by loadNextImage and cleared once the portrait reply is handled, or at once when no
	 * request was needed, so a poller starts at most one download at a time.
	 */
	public boolean busy;
	/**
	 * Index in items of the next portrait to fetch; reset to 0 whenever a pass starts or ends.
	 */
	private int imageIndex;

	public int currentPage = 1;
	public int pageSize = UiConfig.getPageSize();
	/**
	 * Replaced by the server's count element after a parse; a zero there triggers the empty-list
	 * alert.
	 */
	public int totalCount = UiConfig.getPageSize();

	public CommentListPage(MainController app) {
		super(app);
	}

	/**
	 * Builds the query from the session id, token, page number and page size, and queues it tagged
	 * 1. For example, page 3 with a page size of 10 ends in &page=3&pagesize=10.
	 */
	public final void fetchPage(int page) {
		StringBuffer args = new StringBuffer();
		args.append("type=1");
		args.append("&sid=");
		args.append(app.currentAccount.sessionId);
		args.append("&gsid=");
		args.append(app.currentAccount.token);
		args.append("&page=");
		args.append(page);
		args.append("&pagesize=");
		// The page size is re-read on every fetch, so a settings change applies to the next page;
		// totalCount is reset so the old page's count is not used before the reply arrives.
		pageSize = UiConfig.getPageSize();
		totalCount = pageSize;
		args.append(pageSize);

		StringBuffer url = new StringBuffer();
		url.append(UiConfig.apiBaseUrl);
		url.append("getmycomment.php?");
		url.append(args.toString());

		app.network.request(1, 0, url.toString(), null, this, HttpRequestQueue.defaultRetries);
		// Portrait loading stops while the list is replaced, because imageIndex would otherwise
		// point into the old items.
		hasPendingImages = false;
		imageIndex = 0;
		app.setConnecting(true);

		// Fetching the list counts as reading new comments, so unread slot 1 is zeroed and the
		// aggregate flag recomputed.
		if (app.hasNewCounts) {
			app.unreadCounts[1] = 0;
			app.updateHasNewCounts();
		}
	}

	/**
	 * Returns the parse result for tag 1 and true for every other tag.
	 */
	public final boolean accept(XmlNode root) {
		if (responseType == 1) {
			return parseCommentList(root);
		} else if (responseType == 3) {
			try {
				String name = root.getName();
				// A root other than rss makes the action reply unusable, so a failure alert is
				// shown.
				if (!name.equals("rss")) {
					app.showAlert("发送失败");
					app.setConnecting(false);
				} else {
					Vector nodes = root.getChildren();
					boolean failed = false;
					if (nodes != null) {
						for (int i = 0; i < nodes.size(); ++i) {
							XmlNode child = (XmlNode) nodes.elementAt(i);
							// A sid child replaces the stored session id, so later requests use
							// the server's current one.
							if (child.getName().equals("sid")) {
								app.currentAccount.sessionId = child.getText();
							} else if (child.getName().equals("result")) {
								// Either a result of "0" or the mere presence of an errno child
								// marks failure; errmsg and url are read past.
								if ("0".equals(child.getText())) {
									failed = true;
								}
							} else if (child.getName().equals("errno")) {
								failed = true;
							} else if (child.getName().equals("errmsg")) {
							} else if (child.getName().equals("url")) {
							}

							// Each child, and afterwards the root, is reset once read, so the tree
							// cannot be walked again after accept.
							child.reset();
						}
					}
					root.reset();
					if (failed == false) {
						app.showAlert("发送成功");
						app.restoreStage(true);
					} else {
						app.showAlert("发送失败！");
					}
					app.setConnecting(false);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (responseType == 4) {
			onCommentResult(root);
		} else if (responseType == 5) {
			onRepostResult(root);
		} else if (responseType == 9) {
			onDeleteResult(root);
		} else if (responseType == 7) {
			onFavoriteResult(root);
		}

		return true;
	}

	/**
	 * Returns false if the root is not rss or an exception escapes; otherwise rebuilds items with
	 * one StatusInfo per msg child, in document order.
	 */
	private boolean parseCommentList(XmlNode root) {
		try {
			String name = root.getName();
			if (!name.equals("rss")) {
				return false;
			}
			// Items are cleared only after the root check, so a wrong reply leaves the previous
			// page in place.
			items.removeAllElements();
			Vector nodes = root.getChildren();
			if (nodes != null) {
				for (int i = 0; i < nodes.size(); ++i) {
					XmlNode child = (XmlNode) nodes.elementAt(i);
					if (child.getName().equals("msg")) {
						StatusInfo message = new StatusInfo();
						Vector children = child.getChildren();
						if (children != null) {
							for (int j = 0; j < children.size(); ++j) {
								XmlNode node = (XmlNode) children.elementAt(j);
								if (node.getName().equals("mblognick")) {
									message.mblogNick = node.getText();
								} else if (node.getName().equals("mbloguid")) {
									message.mblogUid = node.getText();
								} else if (node.getName().equals("mblogid")) {
									message.mblogId = node.getText();
								} else if (node.getName().equals("mblogcontent")) {
									// The server sends line breaks as the two characters backslash
									// and n; these become real newlines.
									message.mblogContent = GraphicsUtil.replaceAll(node.getText(), "\\n", "\n");
								} else if (node.getName().equals("srcid")) {
									String id = node.getText();
								} else if (node.getName().equals("srcuid")) {
									String id = node.getText();
								} else if (node.getName().equals("srcnick")) {
									message.srcNick = node.getText();
								} else if (node.getName().equals("srccontent")) {
									message.srcContent = GraphicsUtil.replaceAll(node.getText(), "\\n", "\n");
								} else if (node.getName().equals("commentid")) {
									message.commentId = node.getText();
								} else if (node.getName().equals("commentuid")) {
									message.commentUid = node.getText();
								} else if (node.getName().equals("commentnick")) {
									message.commentNick = node.getText();
								} else if (node.getName().equals("commentcontent")) {
									message.commentContent = GraphicsUtil.replaceAll(node.getText(), "\\n", "\n");
								} else if (node.getName().equals("commentportrait")) {
									message.commentPortrait = node.getText();
								} else if (node.getName().equals("commenttime")) {
									// A commenttime that is not a number leaves createdAt
									// unchanged; the RuntimeException is swallowed so one bad
									// entry does not abort the page.
									try {
										long time = Long.parseLong(node.getText());
										message.createdAt = time;
										message.formatTime();
									} catch (RuntimeException e) {
									}
								}
								node.reset();
							}
						}
						message.formatTime();
						items.addElement(message);
					} else if (child.getName().equals("count")) {
						// A non-numeric count throws into the outer catch, so the method returns
						// false with items holding only the messages read so far.
						totalCount = Integer.parseInt(child.getText());
					} else if (child.getName().equals("sid")) {
						app.currentAccount.sessionId = child.getText();
					}
				}
			}

			root.reset();

			// A new list restarts the portrait pass at item 0, and onStageReady(2, 0) signals that
			// rows must be rebuilt.
			hasPendingImages = true;
			imageIndex = 0;
			app.onStageReady(2, 0);
			app.setConnecting(false);

			// If the reply had no count element, totalCount still holds the page size set in
			// fetchPage, so the alert shows only for an explicit zero.
			if (totalCount == 0) {
				app.showAlert("您没有评论!");
			}

			System.gc();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public final void cancel() {
		app.setConnecting(false);
	}

	/**
	 * Tag 2 data is raw image bytes; any other tag goes to the parser. An IOException returns
	 * false.
	 */
	public final boolean onData(int responseType, byte[] data) {
		this.responseType = responseType;
		try {
			if (this.responseType == 2) {
				// A portrait reply that arrives after fetchPage has cleared hasPendingImages is
				// dropped.
				if (!hasPendingImages) {
					busy = false;
					return true;
				}
				StatusInfo status = (StatusInfo) items.elementAt(imageIndex);
				status.portrait = Image.createImage(data, 0, data.length);

				// Later items with the same portrait URL share the decoded Image, and
				// loadNextImage then skips them. For example, if items 0, 2 and 5 share a URL, one
				// download fills all three.
				for (int i = imageIndex + 1; i < items.size(); ++i) {
					StatusInfo info = (StatusInfo) items.elementAt(i);
					if (info.commentPortrait.equals(status.commentPortrait)) {
						info.portrait = status.portrait;
					}
				}
				// onStageReady(2, 1) signals that only avatars changed, not the list itself.
				app.onStageReady(2, 1);
				++imageIndex;
				if (imageIndex == items.size()) {
					hasPendingImages = false;
					imageIndex = 0;
				}

				busy = false;
				return true;
			} else {
				return app.responseParser.parse(data, this);
			}
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Callers must check hasPendingImages and that items is non-empty. The method requests the
	 * portrait at imageIndex, or steps past an item whose portrait is already set.
	 */
	public final void loadNextImage() {
		busy = true;
		StatusInfo status = (StatusInfo) items.elementAt(imageIndex);
		if (status.portrait == null) {
			app.network.request(2, 0, ((StatusInfo) items.elementAt(imageIndex)).commentPortrait, null, this, HttpRequestQueue.defaultRetries);
		} else {
			// advance to the next image without a network call
			++imageIndex;
			if (imageIndex >= items.size()) {
				hasPendingImages = false;
				imageIndex = 0;
			}
			busy = false;
		}
	}

	/**
	 * msgIdx indexes items. The ids of the original post and the comment go in the query, and the
	 * UTF-8 URL-encoded text goes in the body. Tag 4 routes the reply to onCommentResult.
	 */
	public final void sendReply(int msgIdx, String text) {
		StatusInfo msg = (StatusInfo) items.elementAt(msgIdx);
		StringBuffer args = new StringBuffer();
		args.append("act=addReply");
		args.append("&sid=");
		args.append(app.currentAccount.sessionId);
		args.append("&gsid=");
		args.append(app.currentAccount.token);
		args.append("&srcuid=");
		args.append(msg.mblogUid);
		args.append("&srcid=");
		args.append(msg.mblogId);
		args.append("&cmtuid=");
		args.append(msg.commentUid);
		args.append("&cmtid=");
		args.append(msg.commentId);

		StringBuffer url = new StringBuffer();
		url.append(UiConfig.apiBaseUrl);
		url.append("dealcomment.php?");
		url.append(args.toString());

		StringBuffer body = new StringBuffer();
		body.append("&content=");
		body.append(UrlEncoder.encode(text, "UTF-8"));
		app.network.request(4, 0, url.toString(), body.toString(), this, HttpRequestQueue.defaultRetries);
		app.setConnecting(true);
	}
}
