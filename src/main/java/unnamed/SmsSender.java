/*
 * Sends one text message over the Wireless Messaging API to a phone number and reports the outcome
 * with an alert. sendSms starts a new thread for each message, so the caller never waits on
 * opening the connection or sending.
 */
package unnamed;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import com.sina.weibo.WeiboMIDlet;

/**
 * 推荐好友：用手机短信发出邀请。
 */
public final class SmsSender implements Runnable {
	private String text;
	private String phone;

	private SmsSender(String text, String phone) {
		this.text = text;
		this.phone = phone;
	}

	public static void sendSms(String text, String phone) {
		new Thread(new SmsSender(text, phone)).start();
	}

	public final void run() {
		MessageConnection conn = null;
		try {
			conn = (MessageConnection) Connector.open("sms://" + phone);
			TextMessage message = (TextMessage) conn.newMessage(MessageConnection.TEXT_MESSAGE);
			message.setPayloadText(text);
			conn.send(message);
			conn.close();
			WeiboMIDlet.instance.clientManager.showAlert("短信已发送");
		} catch (Exception e) {
			e.printStackTrace();
			WeiboMIDlet.instance.clientManager.showAlert("短信发送失败");
			// On failure the connection is closed if it was opened, and errors from closing are
			// ignored.
			try {
				if (conn != null) {
					conn.close();
				}
			} catch (Exception closed) {
			}
		}
	}
}
