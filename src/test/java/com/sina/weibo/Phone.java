package com.sina.weibo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import java.io.FileInputStream;
import java.io.InputStreamReader;

import org.microemu.app.Headless;

import server.WeiboServer;

/**
 * Test helper: starts the MIDlet once per JVM in headless MicroEmulator, as the
 * host starts it, and waits for conditions on the controller.
 */
public final class Phone {
	/**
	 * Loaded once from the seed file; tests append more rows with seed() and never remove any.
	 */
	public static WeiboServer server;
	/** The sample picture on the phone's file system: a 2x2 PNG */
	public static final byte[] SAMPLE_PNG = java.util.Base64.getDecoder().decode(
			"iVBORw0KGgoAAAANSUhEUgAAAAIAAAACCAIAAAD91JpzAAAAFElEQVR4nGP4z8DAAMIM////ZwAAHu8E/KPItPcAAAAASUVORK5CYII=");
	/** The stage the MIDlet showed first, and how long until the account list (stage 71) replaced it */
	public static Object firstStage;
	public static long toAccountList;

	public interface Condition {
		boolean holds();
	}

	private Phone() {
	}

	/**
	 * Starts the MIDlet only once per JVM. Later calls return the same controller, so statics and
	 * server data carry over from test to test.
	 */
	public static synchronized MainController start() throws IOException {
		if (WeiboMIDlet.instance == null) {
			server = new WeiboServer();
			server.seed(new InputStreamReader(new FileInputStream("stubs/server/seed.txt"), "UTF-8"));
			// Port 0 lets the system pick a free port; the JAD is built from the port actually
			// bound.
			server.start(0);
			String base = "http://127.0.0.1:" + server.port();
			File jad = File.createTempFile("weibo", ".jad");
			jad.deleteOnExit();
			FileOutputStream out = new FileOutputStream(jad);
			// WEIBO-API and WEIBO-PROXY both lead to the stub server, so the direct path and the
			// proxy path both reach it.
			out.write(("MIDlet-1: Weibo,/logo.png,com.sina.weibo.WeiboMIDlet\n"
					+ "MIDlet-Name: Weibo\nMIDlet-Vendor: Sina\nMIDlet-Version: 1.0.0\n"
					+ "WEIBO-FROM: 1234095010\nWEIBO-API: " + base + "/interface/f/ttt/v3/\nWEIBO-PROXY: " + base + "\n")
					.getBytes("UTF-8"));
			out.close();
			File root = new File(System.getProperty("user.home"), ".microemulator/filesystem/root1");
			root.mkdirs();
			out = new FileOutputStream(new File(root, "sample.png"));
			out.write(SAMPLE_PNG);
			out.close();
			Headless.main(new String[] { "--usesystemclassloader", "--propertiesjad", jad.getPath(), "--rms", "memory",
					"--impl", "org.microemu.cldc.file.FileSystem", "com.sina.weibo.WeiboMIDlet" });
			waitFor(new Condition() {
				public boolean holds() {
					return WeiboMIDlet.instance != null && WeiboMIDlet.instance.mainCanvas != null;
				}
			}, 10000);
			final MainController app = WeiboMIDlet.instance.mainCanvas;
			// Timing starts when the canvas first exists. StartTest expects 3 to 10 seconds from
			// here.
			long shown = System.currentTimeMillis();
			firstStage = app.currentStage;
			waitFor(new Condition() {
				public boolean holds() {
					return app.currentStage != null && app.currentStage.pageType == 71;
				}
			}, 10000);
			toAccountList = System.currentTimeMillis() - shown;
		}
		return WeiboMIDlet.instance.mainCanvas;
	}

	/** Opens the account as a user does from the account list (adding it first if needed): the grid menu follows */
	public static MainController login(String login, String password) throws IOException {
		final MainController app = start();
		idle(app);
		synchronized (app) {
			app.dismissDialog();
			app.navigate(0, 71, 0, false);
		}
		unnamed.AccountList accounts = app.views.getAccountList();
		int index = -1;
		// With duplicate user names the last match wins.
		for (int i = 0; i < accounts.list.size(); i++) {
			if (((unnamed.UserSession) accounts.list.elementAt(i)).userName.equals(login)) {
				index = i;
			}
		}
		if (index < 0) {
			accounts.addAccount(login, password);
			idle(app);
			// A newly added account is appended, so it is the last entry.
			index = accounts.list.size() - 1;
		}
		app.navigate(71, 36, index, false);
		idle(app);
		app.dismissDialog();
		return app;
	}

	/** Answers the text box that the MIDlet opened, as a user types and confirms */
	public static void type(String text) throws Exception {
		waitFor(new Condition() {
			public boolean holds() {
				return WeiboMIDlet.display.getCurrent() instanceof unnamed.TextInputBox;
			}
		}, 5000);
		unnamed.TextInputBox box = (unnamed.TextInputBox) WeiboMIDlet.display.getCurrent();
		box.setString(text);
		// okCommand is private, so it is read by reflection to confirm the box as the user would.
		java.lang.reflect.Field ok = unnamed.TextInputBox.class.getDeclaredField("okCommand");
		ok.setAccessible(true);
		box.commandAction((javax.microedition.lcdui.Command) ok.get(box), box);
	}

	/** Waits until the client is idle: no request running, and the given stage or dialog showing */
	public static void idle(final MainController app) {
		Condition done = new Condition() {
			public boolean holds() {
				return !app.connecting;
			}
		};
		// One request can start another right after it ends. The 400 ms pauses and repeated checks
		// catch that second request too.
		for (int i = 0; i < 2; i++) {
			waitFor(done, 15000);
			try {
				Thread.sleep(400);
			} catch (InterruptedException e) {
			}
		}
		waitFor(done, 15000);
	}

	/**
	 * Polls every 50 ms. On interrupt it returns false at once. After the deadline the condition
	 * is checked one last time. idle() ignores the result.
	 */
	public static boolean waitFor(Condition condition, long millis) {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			if (condition.holds()) {
				return true;
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				return false;
			}
		}
		return condition.holds();
	}
}
