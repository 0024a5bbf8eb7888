/*
 * Fetches one page of the current account's posts, turns the XML reply into WeiboStatus objects in
 * items, then fills in their avatars one at a time. requestPage sends a type 1 request. onData
 * stores each reply's request type, decodes type 2 replies as images itself and hands every other
 * reply to app.responseParser, which calls back into accept. accept then routes by the stored type
 * to the post-list parser, the post-send result handling, or the comment, repost, delete and
 * favorite handlers. Avatars load one step per loadNextImage call while hasPendingImages is true
 * and busy is false; imageIndex and these two flags are the state both paths share.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Image;

import com.sina.weibo.MainController;

public final class FeedModel extends BlogActions {
	/**
	 * True while avatars may remain to fetch; requestPage clears it, so no image is taken until a
	 * fresh list has been parsed.
	 */
	public boolean hasPendingImages = true;
	/**
	 * Set by loadNextImage and cleared when that step ends, either in onData or right away when
	 * the post is skipped, so at most one avatar request is started per step.
	 */
	public boolean busy;
	/**
	 * Type of the reply being handled, copied in onData before parsing so that accept can tell
	 * what the XML answers.
	 */
	private int requestType;
	/**
	 * Position in items of the next post whose avatar is checked; it wraps to 0 after the last
	 * post.
	 */
	private int imageIndex;
	public int pageNumber = 1;
	public int pageSize;
	/**
	 * Taken from the reply's count element; 0 after a parse triggers the empty-list alert.
	 */
	public int totalCount = 0;

	public FeedModel(MainController app) {
		super(app);
		this.pageSize = UiConfig.getPageSize();
	}

	/**
	 * Builds the query from the current account's session id, token and uid plus pageIndex and the
	 * page size, queues it as request type 1, and stops avatar loading until the reply is parsed.
	 */
	public final void requestPage(int pageIndex) {
		StringBuffer requestParams = new StringBuffer();
		requestParams.append("picsize=176&act=0" + "&sid=");
		requestParams.append(this.app.currentAccount.sessionId);
		requestParams.append("&gsid=");
		requestParams.append(this.app.currentAccount.token);
		requestParams.append("&uid=");
		requestParams.append(this.app.currentAccount.uid);
		requestParams.append("&page=");
		requestParams.append(pageIndex);
		requestParams.append("&pagesize=");
		// Page size is reread on each request, so a changed setting applies from the next page.
		this.pageSize = UiConfig.getPageSize();
		requestParams.append(this.pageSize);
		this.app.network.request(1, 0, new StringBuffer().append(UiConfig.apiBaseUrl).append("getusermbloglist.php?")
				.append(requestParams.toString()).toString(), null, this, HttpRequestQueue.defaultRetries);
		this.imageIndex = 0;
		this.hasPendingImages = false;
		this.app.setConnecting(true);
	}

	/**
	 * Called back by the response parser with the root node; returns what parseMblogs returns for
	 * type 1 and true for every other type, unknown ones included.
	 */
	public final boolean accept(XmlNode xmlNode) {
		if(this.requestType == 1) {
			return this.parseMblogs(xmlNode);
		} else if (this.requestType == 3) {
			try {
				// Type 3 is the reply to sending a post; any root other than rss is reported as
				// failure at once.
				if(!xmlNode.getName().equals("rss")) {
					this.app.showAlert("\u53D1\u9001\u5931\u8D25");
					this.app.setConnecting(false);
				} else {
					Vector children = xmlNode.getChildren();
					boolean failed = false;
					if(children != null) {
						for(int i = 0; i < children.size(); ++i) {
							XmlNode child = (XmlNode)children.elementAt(i);
							// A returned sid replaces the stored session id; a result of 0 or any
							// errno element marks failure, while errmsg and url are passed over.
							if(child.getName().equals("sid")) {
								this.app.currentAccount.sessionId = child.getText();
							} else if(child.getName().equals("result")) {
								if("0".equals(child.getText())) {
									failed = true;
								}
							} else if(child.getName().equals("errno")) {
								failed = true;
							} else if(child.getName().equals("errmsg")) {
							} else if(child.getName().equals("url")) {
							}

							child.reset();
						}
					}

					xmlNode.reset();
					if(!failed) {
						this.app.showAlert("\u53D1\u9001\u6210\u529F");
						// restoreStage(true) runs only on success; a failure only shows an alert.
						this.app.restoreStage(true);
					} else {
						this.app.showAlert("\u53D1\u9001\u5931\u8D25\uFF01");
					}

					this.app.setConnecting(false);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (this.requestType == 4) {
			this.onCommentResult(xmlNode);
		} else if (this.requestType == 5) {
			this.onRepostResult(xmlNode);
		} else if (this.requestType == 9) {
			this.onDeleteResult(xmlNode);
		} else if (this.requestType == 7) {
			this.onFavoriteResult(xmlNode);
		}

		return true;
	}

	/**
	 * Rebuilds items from the mblog children of an rss root and sets totalCount from a count
	 * child; returns false for any other root or on an exception.
	 */
	private boolean parseMblogs(XmlNode xmlNode) {
		try {
			if(!xmlNode.getName().equals("rss")) {
				return false;
			}

			// Old posts are dropped before parsing, so an exception after this point leaves items
			// partly filled.
			this.items.removeAllElements();
			Vector children;
			if((children = xmlNode.getChildren()) != null) {
				for(int p = 0; p < children.size(); ++p) {
					XmlNode status;
					if((status = (XmlNode)children.elementAt(p)).getName().equals("mblog")) {
						WeiboStatus newStatus = new WeiboStatus(this.app);
						Vector statusFields;
						if((statusFields = status.getChildren()) != null) {
							for(int j = 0; j < statusFields.size(); ++j) {
								XmlNode node = (XmlNode)statusFields.elementAt(j);
								if(node.getName().equals("nick")) {
									newStatus.nick = node.getText();
								} else if(node.getName().equals("vip")) {
									// Only the exact text 1 counts as verified.
									newStatus.verified = node.getText().equals("1");
								} else if(node.getName().equals("uid")) {
									newStatus.authorId = node.getText();
								} else if(node.getName().equals("mblogid")) {
									newStatus.mblogId = node.getText();
								} else if(node.getName().equals("content")) {
									// Literal backslash-n sequences in the content become real
									// line breaks.
									newStatus.text = GraphicsUtil.replaceAll(node.getText(), "\\n", "\n");
								} else if(node.getName().equals("rtnum")) {
									try{
										// A non-numeric count is logged and the field keeps its
										// earlier value.
										newStatus.repostCount = Integer.parseInt(node.getText());
									} catch( RuntimeException e ){
										e.printStackTrace();
									}
								} else if(node.getName().equals("commentnum")) {
									try{
										newStatus.commentCount = Integer.parseInt(node.getText());
									} catch( RuntimeException e ){
										e.printStackTrace();
									}
								} else if(node.getName().equals("portrait")) {
									newStatus.portraitUrl = node.getText();
								} else if(node.getName().equals("rtrootnick")) {
									newStatus.rootNick = node.getText();
								} else if(node.getName().equals("rtreason")) {
									newStatus.retweetText = node.getText();
								} else if(node.getName().equals("time")) {
									try {
										// A bad time leaves createdAt unchanged and skips
										// formatTime without logging.
										newStatus.createdAt = Long.parseLong(node.getText());
										newStatus.formatTime();
									} catch(RuntimeException re) {
									}
								} else if(node.getName().equals("pic")) {
									newStatus.picUrl = node.getText();
								}

								node.reset();
							}
						}

						// Runs once per post, after every field has been read, whatever order the
						// fields arrived in.
						newStatus.appendRetweet();
						this.items.addElement(newStatus);
					} else if(status.getName().equals("count")) {
						// An empty count is ignored; a non-numeric one throws, and the whole parse
						// then returns false.
						if(status != null && !status.getText().equals("")) {
							this.totalCount = Integer.parseInt(status.getText());
						}
					}
				}
			}

			xmlNode.reset();
			// Avatar loading restarts from the first post of the new list.
			this.hasPendingImages = true;
			this.imageIndex = 0;
			this.app.onStageReady(6, 0);
			this.app.setConnecting(false);
			if(this.totalCount == 0) {
				this.app.showAlert("\u4F60\u8FD8\u672A\u53D1\u8868\u5FAE\u535A!");
			}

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
	 * requestType is stored first because accept reads it when the parser calls back.
	 */
	public final boolean onData(int requestType, byte[] data) {
		this.requestType = requestType;

		try {
			if(this.requestType == 2) {
				// An image that arrives after requestPage has cleared hasPendingImages is dropped;
				// only busy is released.
				if(!this.hasPendingImages) {
					this.busy = false;
					return true;
				}

				// The image belongs to the post at imageIndex, which loadNextImage left unchanged
				// while the request was out.
				WeiboStatus status = (WeiboStatus)this.items.elementAt(this.imageIndex);
				status.avatar = Image.createImage(data, 0, data.length);
				// share the decoded portrait with later posts using the same one
				for(int i = this.imageIndex + 1; i < this.items.size(); ++i) {
					WeiboStatus nextStatus = (WeiboStatus)this.items.elementAt(i);
					if(nextStatus.portraitUrl.equals(status.portraitUrl)) {
						nextStatus.avatar = status.avatar;
					}
				}

				this.app.onStageReady(6, 1);
				// Example: if posts 0 and 3 share a portrait URL, decoding post 0 also fills post
				// 3, so loadNextImage later skips post 3 without a request.
				++this.imageIndex;
				// After the last post the index wraps to 0 and loading stops.
				if(this.imageIndex == this.items.size()) {
					this.hasPendingImages = false;
					this.imageIndex = 0;
				}

				this.busy = false;
				return true;
			} else {
				// Every other type goes to the shared parser, which calls accept; an IOException
				// returns false.
				return this.app.responseParser.parse(data, this);
			}
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Requests the avatar of the post at imageIndex when it has none; otherwise it moves past that
	 * post at once and releases busy, so each call advances at most one post. Needs a non-empty
	 * items list and imageIndex within range.
	 */
	public final void loadNextImage() {
		this.busy = true;
		if(((WeiboStatus)this.items.elementAt(this.imageIndex)).avatar == null) {
			this.app.network.request(2, 0, ((WeiboStatus)this.items.elementAt(this.imageIndex)).portraitUrl, null, this,
					HttpRequestQueue.defaultRetries);
		} else {
			++this.imageIndex;
			if(this.imageIndex >= this.items.size()) {
				this.hasPendingImages = false;
				this.imageIndex = 0;
			}

			this.busy = false;
		}

	}

}
