/*
 * Holds the private-message inbox of the logged-in account. loadPage requests a page, accept
 * parses the reply into PostData entries, and loadNextImage then fetches missing portraits one at
 * a time. onData tells replies apart by request kind: 2 is a portrait for the post at imageIndex,
 * and anything else goes to the shared parser and back into accept. sendReply uses kind 3, which
 * ends in a success or failure alert instead of a list refresh. imageIndex, busy and
 * hasPendingImages are shared by these methods.
 */
package unnamed;

import java.io.IOException;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Image;

import com.sina.weibo.MainController;

/**
 * 私信箱：按页读取的私信会话，逐个取头像；也负责回复私信。
 */
public final class MessageManager implements ResponseCallback, ItemFilter {
	private MainController app;
	public String userName;
	public Vector posts = new Vector();
	public int page = 1;
	public int pageSize = UiConfig.getPageSize();
	public int total;
	public int mode;
	/** 还有头像要取 */
	public boolean hasPendingImages;
	/** 正在取头像 */
	public boolean busy;
	private int imageIndex;
	private int requestType;

	public MessageManager(MainController app) {
		this.app = app;
		// Needs a logged-in account; the user name is copied once, at construction.
		this.userName = app.currentAccount.userName;
	}

	public final void loadPage(int pageNo) {
		pageSize = UiConfig.getPageSize();
		StringBuffer url = new StringBuffer(UiConfig.apiBaseUrl);
		url.append("getmsgbox.php?sid=").append(app.currentAccount.sessionId);
		url.append("&gsid=").append(app.currentAccount.token);
		url.append("&page=").append(pageNo);
		url.append("&pagesize=").append(pageSize);
		app.network.request(1, 0, url.toString(), null, this, HttpRequestQueue.defaultRetries);
		hasPendingImages = false;
		// A new page restarts the portrait scan from the first post.
		imageIndex = 0;
		app.setConnecting(true);
		// Viewing the inbox clears unread slot 2 and has the controller recompute its new-count
		// flag.
		if (app.hasNewCounts) {
			app.unreadCounts[2] = 0;
			app.updateHasNewCounts();
		}
	}

	public final void sendReply(String text, String uid) {
		StringBuffer url = new StringBuffer(UiConfig.apiBaseUrl);
		url.append("dealmsg.php?act=send&sid=").append(app.currentAccount.sessionId);
		url.append("&gsid=").append(app.currentAccount.token);
		url.append("&uid=").append(uid);
		// The text is URL-encoded as UTF-8 and passed as the request's data argument, not in the
		// URL.
		app.network.request(3, 0, url.toString(), "&content=" + UrlEncoder.encode(text, "UTF-8"), this, HttpRequestQueue.defaultRetries);
		app.setConnecting(true);
	}

	/** 取下一个头像 */
	public final void loadNextImage() {
		busy = true;
		// Skips posts that already have an image or lack a portrait URL. The first post that needs
		// one is requested, and imageIndex stays on it so onData knows where the bytes belong:
		// with post 0 done and post 1 lacking a URL, the request is for post 2.
		while (imageIndex < posts.size()) {
			PostData post = (PostData) posts.elementAt(imageIndex);
			if (post.avatar == null && post.portraitUrl != null && post.portraitUrl.length() > 0) {
				app.network.request(2, 0, post.portraitUrl, null, this, HttpRequestQueue.defaultRetries);
				return;
			}
			imageIndex++;
		}
		// Nothing is left to fetch, so the scan resets for the next page.
		hasPendingImages = false;
		busy = false;
		imageIndex = 0;
	}

	/** 读出手机上的一个文件，供上传 */
	public static byte[] loadBytes(String path) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		FileConnection file = null;
		InputStream in = null;
		try {
			file = (FileConnection) Connector.open(path, Connector.READ);
			in = file.openInputStream();
			byte[] buf = new byte[1024];
			int n;
			// Reads in 1 KB blocks until end of stream; on any failure the bytes read so far are
			// returned, so the result is never null but may be empty.
			while ((n = in.read(buf, 0, buf.length)) != -1) {
				out.write(buf, 0, n);
			}
			in.close();
			file.close();
		} catch (Exception e) {
			e.printStackTrace();
			try {
				if (in != null) {
					in.close();
				}
				if (file != null) {
					file.close();
				}
			} catch (Exception closed) {
			}
		}
		return out.toByteArray();
	}

	public final void cancel() {
		busy = false;
		app.setConnecting(false);
	}

	public final boolean onData(int type, byte[] data) {
		requestType = type;
		if (type == 2) {
			if (imageIndex < posts.size()) {
				PostData post = (PostData) posts.elementAt(imageIndex);
				try {
					post.avatar = Image.createImage(data, 0, data.length);
				} catch (RuntimeException e) {
					// A portrait that cannot be decoded loses its URL, so loadNextImage will not
					// request it again.
					post.portraitUrl = null;
				}
				// Later posts with the same portrait URL share the decoded image, so each sender's
				// portrait is downloaded once.
				for (int i = imageIndex + 1; i < posts.size(); i++) {
					PostData other = (PostData) posts.elementAt(i);
					if (post.portraitUrl != null && post.portraitUrl.equals(other.portraitUrl)) {
						other.avatar = post.avatar;
					}
				}
				imageIndex++;
				// Mode 1 signals a portrait arrival; the list itself is signalled with mode 0.
				app.onStageReady(3, 1);
			}
			busy = false;
			return true;
		}
		try {
			return app.responseParser.parse(data, this);
		} catch (IOException e) {
			return false;
		}
	}

	public final boolean accept(XmlNode root) {
		if (!"rss".equals(root.getName())) {
			app.setConnecting(false);
			return false;
		}
		boolean failed = false;
		// Only a list fetch replaces the posts; a reply response keeps the current list.
		if (requestType == 1) {
			posts.removeAllElements();
			total = 0;
		}
		Vector children = root.getChildren();
		for (int i = 0; children != null && i < children.size(); i++) {
			XmlNode node = (XmlNode) children.elementAt(i);
			String name = node.getName();
			if (name.equals("msg")) {
				PostData post = new PostData();
				Vector fields = node.getChildren();
				for (int j = 0; fields != null && j < fields.size(); j++) {
					XmlNode field = (XmlNode) fields.elementAt(j);
					String text = field.getText();
					// A field that fails to parse is skipped, and that value stays at its default.
					try {
						if (field.getName().equals("time")) {
							post.timestamp = Long.parseLong(text);
							post.formatTime();
						} else if (field.getName().equals("type")) {
							post.type = Integer.parseInt(text);
						} else if (field.getName().equals("uid")) {
							post.uid = text;
						} else if (field.getName().equals("nick")) {
							post.nick = text;
						} else if (field.getName().equals("content")) {
							// Turns the two-character sequence backslash-n into a real line break.
							post.content = GraphicsUtil.replaceAll(text, "\\n", "\n");
						} else if (field.getName().equals("portrait")) {
							post.portraitUrl = text;
						}
					} catch (RuntimeException e) {
					}
					field.reset();
				}
				post.buildDisplayText();
				posts.addElement(post);
			} else if (name.equals("count")) {
				total = Integer.parseInt(node.getText());
			} else if (name.equals("sid")) {
				app.currentAccount.sessionId = node.getText();
			} else if (name.equals("result")) {
				// A result of "0" or any errno element marks the request as failed; the flag is
				// only reported for replies.
				failed |= "0".equals(node.getText());
			} else if (name.equals("errno")) {
				failed = true;
			}
			node.reset();
		}
		root.reset();
		app.setConnecting(false);
		if (requestType == 3) {
			app.showAlert(failed ? "发送失败！" : "发送成功！");
		} else {
			// The list is ready, so portrait fetching may start.
			hasPendingImages = true;
			app.onStageReady(3, 0);
			if (total == 0) {
				app.showAlert("您没有私信！");
			}
		}
		return true;
	}
}
