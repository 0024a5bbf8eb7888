/*
 * Fetches a registration captcha in two requests: a type 1 request whose reply onData passes to
 * the response parser with this object as its filter, and a type 2 request for the image, which
 * accept issues after taking the codeid child's text from the root node. The image reply clears
 * the connecting state and calls onStageReady(32, 0); refresh simply repeats both requests.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Image;

import com.sina.weibo.MainController;

/**
 * 注册验证码：先取验证码编号，再取它的图片，到达后重建注册表单。
 */
public final class CaptchaSession implements ResponseCallback, ItemFilter {
	private MainController app;
	public Image image;
	public String sessionId;

	public CaptchaSession(MainController app) {
		this.app = app;
	}

	public final void start() {
		app.network.request(1, 0, UiConfig.apiBaseUrl + "captcha.php", null, this, HttpRequestQueue.defaultRetries);
		app.setConnecting(true);
	}

	public final void refresh() {
		start();
	}

	public final void cancel() {
		app.setConnecting(false);
	}

	public final boolean onData(int type, byte[] data) {
		if (type == 1) {
			try {
				return app.responseParser.parse(data, this);
			} catch (IOException e) {
				return false;
			}
		}
		try {
			// A reply that cannot be decoded leaves image null, but the stage is still signalled.
			image = Image.createImage(data, 0, data.length);
		} catch (RuntimeException e) {
			image = null;
		}
		app.setConnecting(false);
		app.onStageReady(32, 0);
		return true;
	}

	public final boolean accept(XmlNode root) {
		Vector children = root.getChildren();
		for (int i = 0; children != null && i < children.size(); i++) {
			XmlNode node = (XmlNode) children.elementAt(i);
			if (node.getName().equals("codeid")) {
				sessionId = node.getText();
			}
			node.reset();
		}
		root.reset();
		app.network.request(2, 0, UiConfig.apiBaseUrl + "show.php?codeid=" + sessionId, null, this, HttpRequestQueue.defaultRetries);
		return true;
	}
}
