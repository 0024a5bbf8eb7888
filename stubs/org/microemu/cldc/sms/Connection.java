/*
 * Stand-in for the phone's SMS service: the "sms://" protocol for MicroEmulator.
 * Each message sent is appended to an outbox file (system property
 * "weibo.sms.outbox", default "sms-outbox.txt") as one line: number, tab, text.
 */
package org.microemu.cldc.sms;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.microedition.io.ConnectionImplementation;

public class Connection implements MessageConnection, ConnectionImplementation {
	private String address;

	public javax.microedition.io.Connection openConnection(String name, int mode, boolean timeouts) throws IOException {
		Connection c = new Connection();
		c.address = name.substring("sms://".length());
		return c;
	}

	/**
	 * The type argument is ignored and a text message always comes back, unlike JSR-120, which
	 * returns a binary message for the binary type.
	 */
	public Message newMessage(String type) {
		return new Text(address);
	}

	public synchronized void send(Message message) throws IOException {
		String text = ((TextMessage) message).getPayloadText().replace('\n', ' ');
		OutputStream out = new FileOutputStream(System.getProperty("weibo.sms.outbox", "sms-outbox.txt"), true);
		try {
			out.write((message.getAddress() + "\t" + text + "\n").getBytes("UTF-8"));
		} finally {
			out.close();
		}
	}

	public void close() {
	}

	private static final class Text implements TextMessage {
		private final String address;
		private String text = "";

		Text(String address) {
			this.address = address;
		}

		public String getAddress() {
			return address;
		}

		public void setPayloadText(String text) {
			this.text = text;
		}

		public String getPayloadText() {
			return text;
		}
	}
}
