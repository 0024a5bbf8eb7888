/*
 * Loads one page of microblog posts, then fetches their avatars one at a time, and also handles
 * the results of other post actions. requestPage sends a type-1 request. onData records every
 * response type in mode, binds type-2 bytes as an avatar, and sends all other types to
 * app.responseParser, which calls back accept. accept then picks parseMblogs or a result handler
 * from mode. The avatar loop alternates loadNextImage, which sets busy and requests the avatar at
 * imageIndex, with onData, which stores the image, advances imageIndex and clears busy;
 * hasPendingImages turns false once the list is exhausted.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * 微博列表加载器。
 * 
 * <p>从微博 API 加载微博列表，并逐条异步加载头像图片。
 * 继承 {@link BlogActions}，按请求类型分别处理返回结果。
 * </p>
 */
public final class MblogLoader extends BlogActions {
	
	/** 是否仍在逐条加载头像 */
	public boolean hasPendingImages;
	
	/** 下载是否忙 */
	public boolean busy;
	
	/** 当前加载头像的条目索引 */
	private int imageIndex;
	
	/** 最近一次响应的请求类型 */
	private int mode;
	
	/** 当前页码 */
	public int page;
	
	/** 每页条数 */
	public int pageSize;
	
	/** 返回的总条数 */
	public int totalCount;

	/**
	 * 构造微博列表加载器。
	 * 
	 * @param app 主控制器
	 */
	public MblogLoader(com.sina.weibo.MainController app) {
		// app and items, used throughout this class, come from BlogActions.
		super(app);

		this.hasPendingImages = true;
		this.page = 1;
		this.pageSize = UiConfig.getPageSize();
		// totalCount starts at the page size and only a count element in a response lowers it, so
		// the "no one" alert in parseMblogs appears only when the server reports zero.
		this.totalCount = UiConfig.getPageSize();
	}

	/**
	 * 请求指定页的微博列表。
	 * 
	 * @param page 页码
	 */
	public final void requestPage(int page) {
		StringBuffer sb = new StringBuffer();
		sb.append("picsize=176&act=0&sid=");
		sb.append(this.app.currentAccount.sessionId);
		sb.append("&gsid=");
		sb.append(this.app.currentAccount.token);
		sb.append("&page=");
		sb.append(page);
		sb.append("&pagesize=");
		// Page size is re-read on every request, and totalCount is reset with it, so a response
		// without a count element never leaves a stale zero behind.
		this.pageSize = UiConfig.getPageSize();
		
		this.totalCount = this.pageSize;
		sb.append(this.pageSize);
		
		String base = UiConfig.apiBaseUrl;
		StringBuffer url = new StringBuffer(base);
		url.append("msg.php?");
		url.append(sb.toString());
		// Request type 1 comes back through onData as mode 1, which makes accept call parseMblogs.
		this.app.network.request(1, 0, url.toString(), null, this,
				HttpRequestQueue.defaultRetries);
		
		// Stops the avatar loop for the old list; an avatar arriving after this is dropped by the
		// early return in onData.
		this.hasPendingImages = false;
		this.imageIndex = 0;
		this.app.setConnecting(true);
		// Clears slot 3 of app.unreadCounts, then lets the controller recompute its new-counts
		// flag.
		if (this.app.hasNewCounts) {
			this.app.unreadCounts[3] = 0;
			this.app.updateHasNewCounts();
		}
	}

	/**
	 * 处理解析后的 XML 根节点。
	 * 
	 * @param root XML 根节点
	 * @return 是否处理成功
	 */
	public final boolean accept(XmlNode root) {
		// mode holds the type passed to network.request, so the request type alone decides how the
		// XML is read.
		if (this.mode == 1)
			return parseMblogs(root);
		// Send result: the root must be rss, and a result of "0" or any errno element marks
		// failure; a sid element replaces the session id, while errmsg and url are read but
		// ignored.
		if (this.mode == 3) {
			try {
				if (!root.getName().equals("rss")) {
					this.app.showAlert("发送失败");
					this.app.setConnecting(false);
				} else {
					boolean failed = false;
					Vector children;
					if ((children = root.getChildren()) != null) {
						for (int i = 0; i < children.size(); i++) {
							XmlNode child;
							if ((child = (XmlNode) children.elementAt(i)).getName()
									.equals("sid")) {
								this.app.currentAccount.sessionId = child.getText();
							} else if (child.getName().equals("result")) {
								if ("0".equals(child.getText()))
									failed = true;
							} else if (child.getName().equals("errno")) {
								failed = true;
							} else if (child.getName().equals("errmsg")) {
							} else if (child.getName().equals("url")) {
							}
							child.reset();
						}
					}
					
					root.reset();
					if (!failed) {
						this.app.showAlert("发送成功");
						// The previous stage is restored only after a successful send.
						this.app.restoreStage(true);
					} else {
						this.app.showAlert("发送失败！");
					}
					this.app.setConnecting(false);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (this.mode == 4) {
			onCommentResult(root);
		} else if (this.mode == 5) {
			onRepostResult(root);
		} else if (this.mode == 9) {
			onDeleteResult(root);
		} else if (this.mode == 7) {
			onFavoriteResult(root);
		}
		// Every mode other than 1, including unknown ones, reports success.
		return true;
	}

	/**
	 * 解析微博列表数据。
	 * 
	 * @param root 根节点
	 * @return 是否解析成功
	 */
	private boolean parseMblogs(XmlNode root) {
		try {
			// A non-rss root returns false before the old items are cleared.
			if (!root.getName().equals("rss"))
				return false;
			
			// The list is emptied first, so it only ever holds the posts of the latest page.
			this.items.removeAllElements();
			Vector blogs;
			if ((blogs = root.getChildren()) != null)
				for (int i = 0; i < blogs.size(); i++) {
					XmlNode node;
					if ((node = (XmlNode) blogs.elementAt(i)).getName().equals("mblog")) {
						WeiboStatus status = new WeiboStatus(this.app);
						Vector children;
						if ((children = node.getChildren()) != null)
							for (int j = 0; j < children.size(); j++) {
								XmlNode child;
								if ((child = (XmlNode) children.elementAt(j))
										.getName().equals("nick")) {
									status.nick = child.getText();
								} else if (child.getName().equals("vip")) {
									status.verified = child.getText().equals("1");
								} else if (child.getName().equals("uid")) {
									status.authorId = child.getText();
								} else if (child.getName().equals("mblogid")) {
									status.mblogId = child.getText();
								} else if (child.getName().equals("content")) {
									// Turns the two-character sequence backslash-n in the content
									// into real line breaks.
									status.text = GraphicsUtil.replaceAll(child.getText(), "\\n", "\n");
								} else if (child.getName().equals("rtnum")) {
									// A non-numeric count prints a trace and leaves that field at
									// its default; the post is still added.
									try {
										status.repostCount = Integer.parseInt(child.getText());
									} catch (RuntimeException e) {
										e.printStackTrace();
									}
								} else if (child.getName().equals("commentnum")) {
									try {
										status.commentCount = Integer.parseInt(child.getText());
									} catch (RuntimeException e) {
										e.printStackTrace();
									}
								} else if (child.getName().equals("portrait")) {
									status.portraitUrl = child.getText();
								} else if (child.getName().equals("rtrootnick")) {
									status.rootNick = child.getText();
								} else if (child.getName().equals("rtreason")) {
									status.retweetText = child.getText();
								} else if (child.getName().equals("time")) {
									try {
										// If parsing the time fails, formatTime is skipped and the
										// time stays unset.
										status.createdAt = Long.parseLong(child.getText());
										status.formatTime();
									} catch (RuntimeException e) {
									}
								} else if (child.getName().equals("pic")) {
									status.picUrl = child.getText();
								}
								child.reset();
							}
						// Runs after every child has been read, so it sees all fields of this
						// post.
						status.appendRetweet();
						this.items.addElement(status);
					} else if (node.getName().equals("count")) {
						// A non-numeric count throws to the outer catch, which abandons the parse
						// and returns false.
						this.totalCount = Integer.parseInt(node.getText());
					} else if (node.getName().equals("sid")) {
						this.app.currentAccount.sessionId = node.getText();
					}
				}
			root.reset();
			// Avatar loading restarts at the first post of the new list.
			this.hasPendingImages = true;
			this.imageIndex = 0;
			this.app.onStageReady(1, 0);
			this.app.setConnecting(false);
			if (this.totalCount == 0)
				this.app.showAlert("没有人@你!");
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
	 * 接收 HTTP 响应数据。
	 * 
	 * @param type 请求类型（2=下载头像）
	 * @param data 响应字节数据
	 * @return 是否处理成功
	 */
	public final boolean onData(int type, byte[] data) {
		// mode must be set before parsing, because the parser calls accept during parse and accept
		// reads mode.
		this.mode = type;
		try {
			if (this.mode == 2) {
				// The list was replaced or finished; the bytes are dropped, but busy is still
				// cleared so the caller can go on.
				if (!this.hasPendingImages) {
					this.busy = false;
					return true;
				}
				// The bytes belong to the item at imageIndex, because loadNextImage requested that
				// item's portrait and sends only one request per step.
				WeiboStatus status = (WeiboStatus) this.items.elementAt(this.imageIndex);
				try {
					// Undecodable data leaves avatar null, and the index still advances.
					status.avatar = Image.createImage(data, 0, data.length);
				} catch (RuntimeException e) {
				}
				
				// Shares the image with later posts that have the same portrait URL; if items 0
				// and 3 match, item 3 already has an avatar when the index reaches it, so
				// loadNextImage skips it without a request.
				int lookAhead = this.imageIndex + 1;
				while (lookAhead < this.items.size()) {
					WeiboStatus nextItem = (WeiboStatus) this.items.elementAt(lookAhead);
					if (nextItem.portraitUrl.equals(status.portraitUrl))
						nextItem.avatar = status.avatar;
					lookAhead++;
				}
				this.app.onStageReady(1, 1);
				this.imageIndex++;
				
				// After the last item, the loop stops and the index goes back to 0.
				if (this.imageIndex == this.items.size()) {
					this.hasPendingImages = false;
					this.imageIndex = 0;
				}
				this.busy = false;
				return true;
			}
			// Other types are parsed as UTF-8 XML; the result is whatever accept returns, or false
			// on IOException.
			return this.app.responseParser.parse(data, this);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * 加载下一张头像。
	 */
	public final void loadNextImage() {
		// busy stays true until onData handles the reply, or until the skip path below clears it.
		this.busy = true;
		// Precondition: imageIndex is below items.size(). Only items without an avatar trigger a
		// download.
		if (((WeiboStatus) this.items.elementAt(this.imageIndex)).avatar == null) {
			this.app.network.request(2, 0,
					((WeiboStatus) this.items.elementAt(this.imageIndex)).portraitUrl,
					null, this, HttpRequestQueue.defaultRetries);
			return;
		}
		// Skips an item that already has an image, such as one filled in by URL sharing.
		this.imageIndex++;
		if (this.imageIndex >= this.items.size()) {
			this.hasPendingImages = false;
			this.imageIndex = 0;
		}
		this.busy = false;
	}
}
