package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;

import com.sina.weibo.MainController;

/**
 * 微博列表模型的基类：保存列表，并发出对单条微博的操作
 * （评论 4、转发 5、删除 9、收藏 7），处理它们的结果。
 */
public abstract class BlogActions implements ResponseCallback, ItemFilter {
	public MainController app;
	public Vector items = new Vector();
	/** 所属帐号，用作缓存的键 */
	public String userName;
	private int pendingIndex = -1;
	protected int imageIndex;

	public BlogActions(MainController app) {
		this.app = app;
		if (app.currentAccount != null) {
			userName = app.currentAccount.userName;
		}
	}

	private void send(int requestId, String action, WeiboStatus status, String content) {
		StringBuffer url = new StringBuffer(UiConfig.apiBaseUrl);
		url.append(action);
		url.append("&sid=").append(app.currentAccount.sessionId);
		url.append("&gsid=").append(app.currentAccount.token);
		url.append("&srcuid=").append(status.authorId);
		url.append("&srcid=").append(status.mblogId);
		String body = content == null ? null : "&content=" + UrlEncoder.encode(content, "UTF-8");
		app.network.request(requestId, 0, url.toString(), body, this, HttpRequestQueue.defaultRetries);
		app.setConnecting(true);
	}

	public final void comment(int index, String text) {
		send(4, "dealcomment.php?act=add", (WeiboStatus) items.elementAt(index), text);
	}

	public final void repost(int index, String reason) {
		send(5, "dealmblog.php?act=rt", (WeiboStatus) items.elementAt(index), reason);
	}

	public final void delete(int index) {
		pendingIndex = index;
		send(9, "dealmblog.php?act=del", (WeiboStatus) items.elementAt(index), null);
	}

	public final void favorite(int index) {
		send(7, "dealfav.php?act=add", (WeiboStatus) items.elementAt(index), null);
	}

	/** 读写操作的结果：result 为 0 或带 errno 时算失败 */
	protected final boolean succeeded(XmlNode root) {
		boolean failed = !"rss".equals(root.getName());
		Vector children = root.getChildren();
		for (int i = 0; children != null && i < children.size(); i++) {
			XmlNode child = (XmlNode) children.elementAt(i);
			if (child.getName().equals("sid")) {
				app.currentAccount.sessionId = child.getText();
			} else if (child.getName().equals("result")) {
				failed |= "0".equals(child.getText());
			} else if (child.getName().equals("errno")) {
				failed = true;
			}
			child.reset();
		}
		root.reset();
		app.setConnecting(false);
		return !failed;
	}

	/** 处理操作结果：4 评论、5 转发、9 删除、7 收藏；其他请求返回 false */
	protected final boolean onActionResult(int requestType, XmlNode root) {
		if (requestType == 4) {
			onCommentResult(root);
		} else if (requestType == 5) {
			onRepostResult(root);
		} else if (requestType == 9) {
			onDeleteResult(root);
		} else if (requestType == 7) {
			onFavoriteResult(root);
		} else {
			return false;
		}
		return true;
	}

	public final void onCommentResult(XmlNode root) {
		app.showAlert(succeeded(root) ? "评论成功" : "评论失败！");
	}

	public final void onRepostResult(XmlNode root) {
		app.showAlert(succeeded(root) ? "转发成功" : "转发失败！");
	}

	public final void onDeleteResult(XmlNode root) {
		if (succeeded(root)) {
			if (this instanceof FeedModel) {
				ListState.removeIndex = pendingIndex;
			} else {
				items.removeElementAt(pendingIndex);
			}
			app.restoreStage(false);
			app.onStageReady(app.currentStage.pageType, 0);
			app.showAlert("删除成功");
		} else {
			app.showAlert("删除失败！");
		}
	}

	public final void onFavoriteResult(XmlNode root) {
		app.showAlert(succeeded(root) ? "收藏成功" : "收藏失败！");
	}

	/** 解析 <rss> 下的 <mblog> 列表，填入 items；返回 <count>，出错时返回 -1 */
	protected final int parseStatuses(XmlNode root) {
		if (!"rss".equals(root.getName())) {
			return -1;
		}
		int count = 0;
		items.removeAllElements();
		Vector children = root.getChildren();
		for (int i = 0; children != null && i < children.size(); i++) {
			XmlNode node = (XmlNode) children.elementAt(i);
			if (node.getName().equals("mblog")) {
				WeiboStatus status = new WeiboStatus(app);
				Vector fields = node.getChildren();
				for (int j = 0; fields != null && j < fields.size(); j++) {
					XmlNode field = (XmlNode) fields.elementAt(j);
					String name = field.getName();
					String text = field.getText();
					try {
						if (name.equals("nick")) {
							status.nick = text;
						} else if (name.equals("vip")) {
							status.verified = text.equals("1");
						} else if (name.equals("uid")) {
							status.authorId = text;
						} else if (name.equals("mblogid")) {
							status.mblogId = text;
						} else if (name.equals("content")) {
							status.text = GraphicsUtil.replaceAll(text, "\\n", "\n");
						} else if (name.equals("rtnum")) {
							status.repostCount = Integer.parseInt(text);
						} else if (name.equals("commentnum")) {
							status.commentCount = Integer.parseInt(text);
						} else if (name.equals("portrait")) {
							status.portraitUrl = text;
						} else if (name.equals("rtrootnick")) {
							status.rootNick = text;
						} else if (name.equals("rtreason")) {
							status.retweetText = text;
						} else if (name.equals("time")) {
							status.createdAt = Long.parseLong(text);
							status.formatTime();
						} else if (name.equals("pic")) {
							status.picUrl = text;
						}
					} catch (RuntimeException e) {
						e.printStackTrace();
					}
					field.reset();
				}
				status.appendRetweet();
				items.addElement(status);
			} else if (node.getName().equals("count")) {
				count = Integer.parseInt(node.getText());
			} else if (node.getName().equals("sid") && app.currentAccount != null) {
				app.currentAccount.sessionId = node.getText();
			}
		}
		root.reset();
		imageIndex = 0;
		return count;
	}

	/** 请求下一张还没有的头像；全部取完时返回 false */
	protected final boolean fetchAvatar() {
		while (imageIndex < items.size()) {
			WeiboStatus status = (WeiboStatus) items.elementAt(imageIndex);
			if (status.avatar == null && status.portraitUrl != null && status.portraitUrl.length() > 0) {
				app.network.request(2, 0, status.portraitUrl, null, this, HttpRequestQueue.defaultRetries);
				return true;
			}
			imageIndex++;
		}
		imageIndex = 0;
		return false;
	}

	/** 头像到达：填入所有用同一头像的条目，通知界面 */
	protected final void avatarArrived(byte[] data, int stageId) {
		if (imageIndex >= items.size()) {
			return;
		}
		WeiboStatus status = (WeiboStatus) items.elementAt(imageIndex);
		try {
			status.avatar = Image.createImage(data, 0, data.length);
		} catch (RuntimeException e) {
			status.portraitUrl = null;
		}
		for (int i = imageIndex + 1; i < items.size(); i++) {
			WeiboStatus other = (WeiboStatus) items.elementAt(i);
			if (status.portraitUrl != null && status.portraitUrl.equals(other.portraitUrl)) {
				other.avatar = status.avatar;
			}
		}
		imageIndex++;
		app.onStageReady(stageId, 1);
	}
}
