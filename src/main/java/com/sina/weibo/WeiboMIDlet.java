package com.sina.weibo;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.DisclaimerScreen;
import unnamed.HttpRequestQueue;
import unnamed.RmsStore;
import unnamed.UiConfig;
import unnamed.WeiboViewFactory;
import unnamed.XmlParser;

/**
 * 微博客户端 MIDlet。
 */
public final class WeiboMIDlet extends MIDlet {
	public static WeiboMIDlet instance;
	public static Display display;
	public MainController clientManager;
	public MainController mainCanvas;

	protected void startApp() {
		if (instance != null) {
			return;
		}
		instance = this;
		display = Display.getDisplay(this);
		String api = getAppProperty("WEIBO-API");
		if (api != null && api.trim().length() > 0) {
			UiConfig.apiBaseUrl = api.trim();
		}
		String proxy = getAppProperty("WEIBO-PROXY");
		if (proxy != null && proxy.trim().length() > 0) {
			HttpRequestQueue.proxyUrl = proxy.trim();
		}
		MainController controller = new MainController();
		controller.setFullScreenMode(true);
		UiConfig.setScreenSize(controller.getWidth(), controller.getHeight());
		RmsStore.loadSettings();
		int[] keys = RmsStore.loadInts();
		if (keys != null) {
			UiConfig.softKeyCodes = keys;
		}
		controller.network = HttpRequestQueue.getInstance();
		controller.responseParser = new XmlParser();
		controller.views = new WeiboViewFactory(controller);
		clientManager = controller;
		mainCanvas = controller;
		controller.currentStage = new DisclaimerScreen(controller);
		display.setCurrent(controller);
		new Thread(controller).start();
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
		if (mainCanvas != null) {
			mainCanvas.running = false;
		}
	}

	public final void quitApp() {
		destroyApp(true);
		notifyDestroyed();
	}
}
