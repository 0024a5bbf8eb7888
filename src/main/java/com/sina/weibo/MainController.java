package com.sina.weibo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.AccountMenuScreen;
import unnamed.ActionMenu;
import unnamed.BaseScreen;
import unnamed.FeedLoader;
import unnamed.FeedModel;
import unnamed.MblogLoader;
import unnamed.BlogPostScreen;
import unnamed.CommentListPage;
import unnamed.CommentListScreen;
import unnamed.ConfirmListener;
import unnamed.GraphicsUtil;
import unnamed.HomeScreen;
import unnamed.HomeScreen2;
import unnamed.HotWordScreen;
import unnamed.HttpRequestQueue;
import unnamed.ImagePage;
import unnamed.ItemFilter;
import unnamed.KeyTestScreen;
import unnamed.ListState;
import unnamed.MainMenuScreen;
import unnamed.MainMenuScreen2;
import unnamed.MessageListScreen;
import unnamed.MessageManager;
import unnamed.MessageScreen;
import unnamed.MicroblogScreen;
import unnamed.NavigationMenu;
import unnamed.ObjectStack;
import unnamed.PopupMenu;
import unnamed.PostComposeScreen;
import unnamed.PostData;
import unnamed.ProfileScreen;
import unnamed.RecommendScreen;
import unnamed.RegisterForm;
import unnamed.RegisterScreen;
import unnamed.ResponseCallback;
import unnamed.SearchResultScreen;
import unnamed.SearchScreen;
import unnamed.SettingsScreen;
import unnamed.SlideTransition;
import unnamed.SquareScreen;
import unnamed.TimelineScreen;
import unnamed.UiConfig;
import unnamed.UrlEncoder;
import unnamed.UserSession;
import unnamed.WeiboMenuPage;
import unnamed.WeiboMenuScreen;
import unnamed.WeiboMenuScreen2;
import unnamed.WeiboStatus;
import unnamed.WeiboUserProfileScreen;
import unnamed.WeiboViewFactory;
import unnamed.XmlNode;
import unnamed.XmlParser;

/**
 * 主控制器：一个全屏 Canvas，负责界面栈、按键分发、绘制循环、对话框与网络动作。
 */
public final class MainController extends Canvas implements Runnable, ResponseCallback, ItemFilter, ConfirmListener {
	/** 界面打开时加载一次数据 */
	public static boolean ready;
	/** 网络阶段提示，由 HttpRequestQueue 设置 */
	public static String statusMessage = "";
	/** 请求参数 s */
	public static String md5Hash = "";
	/** platformRequest 的结果：true 表示须先退出程序 */
	public static boolean netClosed;
	private static MainController instance;

	public UserSession currentAccount;
	public BaseScreen currentStage;
	public BaseScreen overlayStage;
	public SlideTransition screenEffect;
	public HttpRequestQueue network;
	public XmlParser responseParser;
	public WeiboViewFactory views;
	public String statusText;
	public boolean connecting;
	public int[] unreadCounts = new int[6];
	public boolean hasNewCounts;
	boolean running = true;

	private ObjectStack history = new ObjectStack();
	Hashtable models = new Hashtable();
	private PopupMenu dialog;
	String dialogText;
	private ConfirmListener dialogListener;
	private String dialogTag;
	private int dots;
	private int requestId;
	private String updateUrl;
	private Object profileUser;
	private Thread poller;

	public MainController() {
		instance = this;
	}

	// ==================== 循环与绘制 ====================

	public final void run() {
		long last = System.currentTimeMillis();
		while (running) {
			long now = System.currentTimeMillis();
			synchronized (this) {
				try {
					if (currentStage != null) {
						currentStage.update(now - last);
					}
					if (overlayStage != null) {
						overlayStage.update(now - last);
					}
				} catch (RuntimeException e) {
					e.printStackTrace();
				}
			}
			last = now;
			if (AppFlags.redraw || connecting || screenEffect != null) {
				AppFlags.redraw = false;
				repaint();
				serviceRepaints();
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
			}
		}
	}

	protected synchronized void paint(Graphics g) {
		try {
			if (currentStage != null) {
				currentStage.paint(g);
			}
			if (overlayStage != null) {
				overlayStage.paint(g);
			}
			if (dialogText != null) {
				g.setFont(UiConfig.smallFont);
				GraphicsUtil.drawMessageBox(g, dialogText);
				dialog.paint(g, 0, 0);
			}
			if (screenEffect != null) {
				if (screenEffect.isBackMissing()) {
					Image back = Image.createImage(UiConfig.screenWidth, UiConfig.screenHeight);
					currentStage.paint(back.getGraphics());
					screenEffect.setImages(null, back);
				}
				g.setClip(0, 0, UiConfig.screenWidth, UiConfig.screenHeight);
				if (screenEffect.drawStep(g)) {
					screenEffect.release();
					screenEffect = null;
				}
			}
			if (connecting) {
				g.setClip(0, 0, UiConfig.screenWidth, UiConfig.screenHeight);
				dots = (dots + 1) % 4;
				GraphicsUtil.drawWaitingDialog(g, dots, statusText != null ? statusText : statusMessage);
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
	}

	public static void repaintScreen() {
		AppFlags.redraw = true;
	}

	public static void setLoading(boolean loading) {
		if (instance != null) {
			instance.setConnecting(loading);
		}
	}

	public final void setConnecting(boolean value) {
		connecting = value;
		AppFlags.redraw = true;
	}

	// ==================== 按键与触屏 ====================

	protected void keyPressed(int keyCode) {
		synchronized (this) {
			handleKey(keyCode);
		}
		AppFlags.redraw = true;
	}

	protected void keyRepeated(int keyCode) {
		keyPressed(keyCode);
	}

	protected void pointerPressed(int x, int y) {
		synchronized (this) {
			if (connecting || dialogText != null) {
				if (y > UiConfig.screenHeight - UiConfig.buttonHeight) {
					handleKey(UiConfig.softKeyCodes[x < UiConfig.screenWidth / 2 ? 1 : 2]);
				}
			} else if (overlayStage != null) {
				overlayStage.onPointer(x, y);
			} else if (currentStage != null) {
				currentStage.onPointer(x, y);
			}
		}
		AppFlags.redraw = true;
	}

	protected void pointerDragged(int x, int y) {
		synchronized (this) {
			BaseScreen target = overlayStage != null ? overlayStage : currentStage;
			if (target != null && !connecting && dialogText == null) {
				target.onPointerDrag(x, y);
			}
		}
		AppFlags.redraw = true;
	}

	protected void sizeChanged(int w, int h) {
		UiConfig.setScreenSize(w, h);
		AppFlags.redraw = true;
	}

	public final void handleKey(int keyCode) {
		byte key = GraphicsUtil.mapKeyCode(keyCode);
		if (connecting) {
			if (key == 6) {
				network.cancel();
				setConnecting(false);
			}
			return;
		}
		if (dialogText != null) {
			if (dialogListener != null) {
				dialogListener.onConfirm(keyCode, dialogTag);
			} else if (key == 5 || key == 6 || key == 7) {
				dismissDialog();
			}
			return;
		}
		if (overlayStage != null) {
			overlayStage.handleKey(keyCode);
			return;
		}
		if (currentStage instanceof KeyTestScreen) {
			currentStage.handleKey(keyCode);
			return;
		}
		if (keyCode == Canvas.KEY_STAR) {
			// '*' opens the soft-key test, whose own '*' closes it again
			show(new KeyTestScreen(this), null, true);
			return;
		}
		if (key == 12 && currentAccount != null && currentStage != null && !currentStage.menu.open) {
			overlayStage = new NavigationMenu(this, unreadCounts);
			return;
		}
		if (currentStage != null) {
			currentStage.handleKey(keyCode);
		}
	}

	// ==================== 对话框 ====================

	private void openDialog(String title, String text, ConfirmListener listener, String tag, String left, String right) {
		dialog = new PopupMenu(left, right);
		dialog.setTitle(title);
		dialogText = text;
		dialogListener = listener;
		dialogTag = tag;
		AppFlags.redraw = true;
	}

	public final void showAlert(String text) {
		openDialog(null, text, null, null, null, "确定");
	}

	public final void showNotice(String text) {
		openDialog("关于", text, null, null, null, "确定");
	}

	public final void showRegAlert(String text) {
		openDialog(null, text + "\n请先登录或注册。", null, null, null, "确定");
	}

	public final void showConfirm(String tag, String text, ConfirmListener listener) {
		openDialog(null, text, listener, tag, "确定", "取消");
	}

	public final void showDialog(String title, String text, ConfirmListener listener) {
		openDialog(null, title + "：\n" + text, listener, title, "确定", "取消");
	}

	public final PopupMenu getDialog() {
		return dialog;
	}

	public final void dismissDialog() {
		dialogText = null;
		dialogListener = null;
		AppFlags.redraw = true;
	}

	public final void confirmExit() {
		showConfirm("exit", "是否退出微博？", this);
	}

	public final void onConfirm(int key, String tag) {
		byte action = GraphicsUtil.mapKeyCode(key);
		if (action == 5 || action == 7) {
			dismissDialog();
			if ("exit".equals(tag)) {
				WeiboMIDlet.instance.quitApp();
			} else if ("update".equals(tag)) {
				GraphicsUtil.openUrl(updateUrl);
				if (netClosed) {
					WeiboMIDlet.instance.quitApp();
				}
			}
		} else if (action == 6) {
			dismissDialog();
		}
	}

	// ==================== 叠加层 ====================

	public final void showList(String[] labels) {
		overlayStage = new ActionMenu(this, labels);
	}

	public final void showMenu() {
		overlayStage = new SearchScreen(this);
	}

	public final void showImage(Image image) {
		overlayStage = new ImagePage(this, image);
	}

	public final void clearOverlay() {
		overlayStage = null;
		AppFlags.redraw = true;
	}

	// ==================== 界面栈 ====================

	private void show(BaseScreen stage, Object model, boolean keepHistory) {
		if (keepHistory && currentStage != null) {
			history.push(currentStage);
		} else if (!keepHistory) {
			history.clear();
			models.clear();
		}
		if (model != null) {
			models.put(stage, model);
		}
		currentStage = stage;
		overlayStage = null;
		AppFlags.redraw = true;
	}

	public final synchronized void navigate(int from, int to, int index, boolean flag) {
		ready = true;
		Object model = null;
		BaseScreen stage;
		switch (to) {
		case 0:
			model = views.getUserCache();
			stage = new HomeScreen(this, (unnamed.UserCache) model);
			break;
		case 1:
			model = views.getMentions();
			stage = new TimelineScreen(this, (unnamed.MblogLoader) model);
			break;
		case 2:
			model = views.getCommentBox();
			stage = new WeiboMenuScreen(this, (CommentListPage) model);
			break;
		case 3:
			model = views.getMessageBox();
			stage = new MessageListScreen(this, (MessageManager) model);
			break;
		case 6:
			model = views.getMyPosts();
			stage = new MainMenuScreen(this, (unnamed.FeedModel) model);
			break;
		case 7:
			model = views.getFeedView();
			stage = new SquareScreen(this, (unnamed.FeedView) model);
			break;
		case 8:
			model = views.getTopUsers();
			stage = new RecommendScreen(this, (unnamed.TopUserLoader) model);
			break;
		case 31:
			stage = new RegisterScreen(this, views.getAccountList(), false);
			break;
		case 32:
			stage = new RegisterForm(this, views.getAccountList());
			break;
		case 36:
			if (from == 71 && index >= 0) {
				views.getAccountList().login(index);
				return;
			}
			show(new WeiboMenuScreen2(this, index >= 0 && index < 9 ? index : 4), null, false);
			startUnreadCounts();
			return;
		case 37:
			model = views.getNovelFeed();
			stage = new MicroblogScreen(this, (unnamed.FeedLoader) model);
			break;
		case 38:
			model = views.getEntertainmentFeed();
			stage = new WeiboMenuPage(this, (unnamed.FeedLoader) model);
			break;
		case 39:
			model = views.getJokeFeed();
			stage = new HomeScreen2(this, (unnamed.FeedLoader) model);
			break;
		case 44:
			stage = new SettingsScreen(this);
			break;
		case 51:
			stage = new PostComposeScreen(this);
			break;
		case 71:
			if (from == 32) {
				stage = new ProfileScreen(this, views.getAccountList());
				break;
			}
			currentAccount = null;
			show(new AccountMenuScreen(this, views.getAccountList()), null, false);
			return;
		case 101:
			model = views.getHotWords();
			stage = new HotWordScreen(this, (unnamed.ImageView) model);
			break;
		default:
			ready = false;
			return;
		}
		show(stage, model, true);
		load(model);
	}

	/** 打开或返回一个列表时读取它的第一页 */
	private void load(Object model) {
		if (model instanceof unnamed.UserCache) {
			((unnamed.UserCache) model).reload();
		} else if (model instanceof MblogLoader) {
			((MblogLoader) model).requestPage(0);
		} else if (model instanceof CommentListPage) {
			((CommentListPage) model).fetchPage(0);
		} else if (model instanceof MessageManager) {
			((MessageManager) model).loadPage(0);
		} else if (model instanceof FeedModel) {
			((FeedModel) model).requestPage(0);
		}
	}

	public final synchronized void navigateWithData(int fromOrIndex, int to, Object data, boolean flag) {
		ready = true;
		Object model = data;
		BaseScreen stage;
		switch (to) {
		case 13: {
			UserSession user = (UserSession) data;
			model = views.getUserPosts(user);
			stage = new WeiboUserProfileScreen(this, (unnamed.MblogListScreen) model, user.mode);
			break;
		}
		case 14:
			model = views.createPostSearch((String) data);
			stage = new SquareScreen(this, (unnamed.FeedView) model);
			break;
		case 18:
			model = views.createMessageThread((PostData) data);
			stage = new MessageScreen(this, (unnamed.PostView) model);
			break;
		case 20:
			model = views.createUserSearch((String) data);
			stage = new SearchResultScreen(this, (unnamed.UserSearchModel) model);
			break;
		case 22:
			stage = new BlogPostScreen(this, (CommentListPage) data, fromOrIndex);
			break;
		case 41:
			stage = new ListState(this, data, fromOrIndex);
			break;
		case 55:
		case 66:
			model = views.getFollowList(to == 55 ? 0 : 1);
			stage = new MainMenuScreen2(this, (unnamed.FollowListLoader) model, (UserSession) data, to == 55 ? 2 : 3);
			((unnamed.FollowListLoader) model).loadPage(0, ((UserSession) data).uid);
			break;
		case 81:
			model = views.createCommentLoader((WeiboStatus) data);
			stage = new CommentListScreen(this, (unnamed.CommentLoader) model);
			break;
		default:
			ready = false;
			return;
		}
		if (to == 13 || to == 55 || to == 66) {
			// the tabs of one user's profile replace each other
			if (data == profileUser && currentStage != null && (currentStage.pageType == 13 || currentStage.pageType == 55)) {
				models.remove(currentStage);
				currentStage = (BaseScreen) history.pop();
			}
			profileUser = data;
		}
		show(stage, model, true);
	}

	public final synchronized void restoreStage(boolean reload) {
		BaseScreen previous = (BaseScreen) history.pop();
		if (previous == null) {
			return;
		}
		models.remove(currentStage);
		currentStage = previous;
		overlayStage = null;
		if (reload) {
			ready = true;
			previous.refresh();
			ready = false;
			load(models.get(previous));
		}
		AppFlags.redraw = true;
	}

	public final void refreshStage() {
		if (currentStage != null) {
			currentStage.refresh();
		}
		AppFlags.redraw = true;
	}

	public final synchronized void showAccountPage(int tile) {
		show(new WeiboMenuScreen2(this, tile), null, false);
		refreshCounts();
	}

	/** 数据到达：通知当前界面（id 相同时）重建列表（0）或填入头像（1） */
	public final void onStageReady(int id, int sub) {
		synchronized (this) {
			if (currentStage != null && currentStage.pageType == id) {
				currentStage.onPageLoad(sub);
			}
		}
		AppFlags.redraw = true;
	}

	// ==================== 网络动作 ====================

	public final void loadUrl(String nick) {
		views.requestUserInfo(nick, null);
	}

	public final void loadData(String nick, String uid) {
		views.requestUserInfo(nick, uid);
	}

	private String accountParams() {
		return "sid=" + currentAccount.sessionId + "&gsid=" + currentAccount.token;
	}

	/** 发表微博；带图片时以 multipart 上传 */
	public final void dispatchMessage(String text, byte[] image) {
		// from the compose screen, the list under it reports "发送成功" and goes back to it
		Object model = currentStage instanceof PostComposeScreen ? models.get(peekHistory()) : this;
		ResponseCallback target = model instanceof FeedModel || model instanceof FeedLoader || model instanceof MblogLoader
				|| model instanceof CommentListPage || model == this ? (ResponseCallback) model : views.getMyPosts();
		String url = UiConfig.apiBaseUrl + "dealmblog.php?act=add&" + accountParams();
		if (image == null) {
			network.request(3, 0, url, "&content=" + UrlEncoder.encode(text, "UTF-8"), target, HttpRequestQueue.defaultRetries);
		} else {
			network.postData(3, url, multipart(text, image), target);
		}
		statusText = null;
		setConnecting(true);
	}

	/** multipart 正文：文字 content 与图片 pic */
	static byte[] multipart(String text, byte[] image) {
		String boundary = "-----------------------------7d33a816d302b6";
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		try {
			body.write((boundary + "\r\nContent-Disposition: form-data; name=\"content\"\r\n\r\n").getBytes());
			body.write(text.getBytes("UTF-8"));
			body.write(("\r\n" + boundary + "\r\nContent-Disposition: form-data; name=\"pic\"; filename=\"pic.jpg\"\r\n"
					+ "Content-Type: image/jpeg\r\n\r\n").getBytes());
			body.write(image);
			body.write(("\r\n" + boundary + "--\r\n").getBytes());
		} catch (IOException e) {
		}
		return body.toByteArray();
	}

	private BaseScreen peekHistory() {
		BaseScreen top = (BaseScreen) history.pop();
		history.push(top);
		return top;
	}

	public final void checkUpdate() {
		network.request(20, 0, UiConfig.apiBaseUrl + "checkupdate.php?ver=" + WeiboMIDlet.instance.getAppProperty("MIDlet-Version"), null, this, HttpRequestQueue.defaultRetries);
		setConnecting(true);
	}

	/** 回到菜单时取一次未读数，并按设置的频率（1、3、5 分钟）定时再取 */
	private void startUnreadCounts() {
		refreshCounts();
		if (poller != null) {
			return;
		}
		poller = new Thread() {
			public void run() {
				while (running) {
					try {
						Thread.sleep(60000L * (2 * UiConfig.refreshFrequency + 1));
					} catch (InterruptedException e) {
					}
					if (UiConfig.messageAlerts) {
						refreshCounts();
					}
				}
			}
		};
		poller.start();
	}

	private void refreshCounts() {
		if (currentAccount != null) {
			network.request(21, 0, UiConfig.apiBaseUrl + "getunread.php?" + accountParams(), null, this, HttpRequestQueue.defaultRetries);
		}
	}

	public final void updateHasNewCounts() {
		hasNewCounts = false;
		for (int i = 1; i < unreadCounts.length; i++) {
			if (unreadCounts[i] > 0) {
				hasNewCounts = true;
			}
		}
	}

	public final void cancel() {
		setConnecting(false);
	}

	public final boolean onData(int id, byte[] data) {
		requestId = id;
		try {
			return responseParser.parse(data, this);
		} catch (IOException e) {
			return false;
		}
	}

	public final boolean accept(XmlNode root) {
		Vector children = root.getChildren();
		String url = "";
		boolean failed = false;
		for (int i = 0; children != null && i < children.size(); i++) {
			XmlNode child = (XmlNode) children.elementAt(i);
			if (requestId == 21) {
				String[] names = { "", "comment", "msg", "atme", "fans", "home" };
				for (int j = 1; j < names.length; j++) {
					if (names[j].equals(child.getName())) {
						try {
							unreadCounts[j] = Integer.parseInt(child.getText());
						} catch (RuntimeException e) {
						}
					}
				}
			} else if ("url".equals(child.getName())) {
				url = child.getText();
			} else if ("errno".equals(child.getName()) || "result".equals(child.getName()) && "0".equals(child.getText())) {
				failed = true;
			}
		}
		if (requestId == 3) {
			setConnecting(false);
			showAlert("rss".equals(root.getName()) && !failed ? "发送成功" : "发送失败！");
			return true;
		}
		if (requestId == 21) {
			updateHasNewCounts();
			AppFlags.redraw = true;
			return true;
		}
		setConnecting(false);
		if (url.length() == 0) {
			showAlert("已是最新版本");
		} else {
			updateUrl = url;
			showConfirm("update", "有新版本，下载需要关闭客户端程序，是否确定？", this);
		}
		return true;
	}
}
