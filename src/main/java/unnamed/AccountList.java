package unnamed;

import java.io.IOException;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.rms.RecordStore;

import com.sina.weibo.MainController;

/**
 * 本机保存的帐号列表：添加（登录）、注册、完善资料、删除、打开。
 * 帐号保存在记录库 sinaweiboaccount 中。
 */
public final class AccountList implements ResponseCallback, ItemFilter {
	private static final String STORE = "sinaweiboaccount";
	private MainController app;
	public Vector list = new Vector();
	private UserSession pending;
	private int requestType;
	private String profileNick;

	public AccountList(MainController app) {
		this.app = app;
		load();
	}

	private void load() {
		try {
			RecordStore rs = RecordStore.openRecordStore(STORE, true);
			if (rs.getNumRecords() > 0) {
				DataInputStream in = new DataInputStream(new ByteArrayInputStream(rs.getRecord(1)));
				int n = in.readInt();
				for (int i = 0; i < n; i++) {
					UserSession session = new UserSession();
					session.userName = in.readUTF();
					session.password = in.readUTF();
					session.nickname = in.readUTF();
					list.addElement(session);
				}
				in.close();
			}
			rs.closeRecordStore();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void save() {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			out.writeInt(list.size());
			for (int i = 0; i < list.size(); i++) {
				UserSession session = (UserSession) list.elementAt(i);
				out.writeUTF(session.userName);
				out.writeUTF(session.password);
				out.writeUTF(session.nickname);
			}
			out.close();
			byte[] data = bytes.toByteArray();
			RecordStore rs = RecordStore.openRecordStore(STORE, true);
			if (rs.getNumRecords() == 0) {
				rs.addRecord(data, 0, data.length);
			} else {
				rs.setRecord(1, data, 0, data.length);
			}
			rs.closeRecordStore();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void send(int type, String page, String body) {
		requestType = type;
		app.network.request(type, 0, UiConfig.apiBaseUrl + page, body, this, HttpRequestQueue.defaultRetries);
		app.setConnecting(true);
	}

	private static String credentials(String userName, String password) {
		return "&uname=" + UrlEncoder.encode(userName, "UTF-8") + "&pwd=" + UrlEncoder.encode(password, "UTF-8");
	}

	/** 添加已有帐号：先登录验证 */
	public final void addAccount(String userName, String password) {
		pending = new UserSession();
		pending.userName = userName;
		pending.password = password;
		send(1, "login.php", credentials(userName, password));
	}

	/** 打开帐号：登录后进入九宫格菜单 */
	public final void login(int index) {
		pending = (UserSession) list.elementAt(index);
		send(2, "login.php", credentials(pending.userName, pending.password));
	}

	/** 注册新用户：打开注册表单 */
	public final void register() {
		app.navigate(71, 32, 0, false);
	}

	public final void register(String email, String password, String nick, int gender, String captcha, String captchaId) {
		pending = new UserSession();
		pending.userName = email;
		pending.password = password;
		send(3, "reg.php", credentials(email, password) + "&nick=" + UrlEncoder.encode(nick, "UTF-8")
				+ "&gender=" + gender + "&code=" + UrlEncoder.encode(captcha, "UTF-8") + "&codeid=" + captchaId);
	}

	/** 完善资料：昵称与性别 */
	public final void save(String nick, int gender) {
		profileNick = nick;
		send(4, "edituserinfo.php?sid=" + app.currentAccount.sessionId + "&gsid=" + app.currentAccount.token,
				"&nick=" + UrlEncoder.encode(nick, "UTF-8") + "&gender=" + gender);
	}

	public final void remove(int index) {
		list.removeElementAt(index);
		save();
		app.onStageReady(71, 0);
	}

	public final void cancel() {
		app.setConnecting(false);
	}

	public final boolean onData(int type, byte[] data) {
		requestType = type;
		try {
			return app.responseParser.parse(data, this);
		} catch (IOException e) {
			return false;
		}
	}

	public final boolean accept(XmlNode root) {
		String error = "rss".equals(root.getName()) ? null : "连接失败";
		UserSession session = requestType == 4 ? app.currentAccount : pending;
		Vector children = root.getChildren();
		for (int i = 0; children != null && i < children.size(); i++) {
			XmlNode node = (XmlNode) children.elementAt(i);
			String name = node.getName();
			String text = node.getText();
			if (name.equals("sid")) {
				session.sessionId = text;
			} else if (name.equals("gsid")) {
				session.token = text;
			} else if (name.equals("uid")) {
				session.uid = text;
			} else if (name.equals("nick")) {
				session.nickname = text;
			} else if (name.equals("errmsg") && text.length() > 0) {
				error = text;
			} else if (name.equals("errno") || (name.equals("result") && "0".equals(text))) {
				error = error == null ? "操作失败" : error;
			}
			node.reset();
		}
		root.reset();
		app.setConnecting(false);
		if (error != null) {
			app.showAlert(error);
			return true;
		}
		if (requestType == 4) {
			session.nickname = profileNick;
			save();
			app.navigate(71, 71, 0, false);
			app.showAlert("注册完成，请登录");
			return true;
		}
		session.computeSignature();
		if (requestType == 2) {
			app.currentAccount = session;
			MainController.md5Hash = session.signature;
			app.navigate(0, 36, 4, false);
			return true;
		}
		list.addElement(session);
		save();
		if (requestType == 3) {
			app.currentAccount = session;
			MainController.md5Hash = session.signature;
			app.navigate(32, 71, 0, false);
		} else {
			app.restoreStage(false);
			app.onStageReady(71, 0);
		}
		return true;
	}
}
