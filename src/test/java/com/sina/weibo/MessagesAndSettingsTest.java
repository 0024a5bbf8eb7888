/*
 * Logs a user in through the Phone helper before each test, with page size mode 1 so lists use 20
 * items per page. key sends one raw key while holding the controller's monitor. alert waits for
 * network work, returns the dialog text and dismisses it, so the next step starts with no dialog
 * open.
 */
package com.sina.weibo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

import unnamed.AccountMenuScreen;
import unnamed.ActionMenu;
import unnamed.ChoiceScreen;
import unnamed.GraphicsUtil;
import unnamed.KeyTestScreen;
import unnamed.MessageListScreen;
import unnamed.MessageManager;
import unnamed.MessageScreen;
import unnamed.NavigationMenu;
import unnamed.PostData;
import unnamed.PostView;
import unnamed.RmsStore;
import unnamed.SettingsScreen;
import unnamed.TimelineScreen;
import unnamed.UiConfig;
import unnamed.WeiboMenuScreen2;
import unnamed.WeiboUserProfileScreen;

/** Private messages, the navigation menu and its counts, settings, soft keys, updates, switching and quitting. */
public class MessagesAndSettingsTest {
	/**
	 * Raw key codes as the controller receives them; the same values appear in the soft-key test.
	 */
	static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, FIRE = -5, DOWN = -2;
	private MainController app;

	@Before
	public void login() throws Exception {
		Phone.start();
		UiConfig.pageSizeMode = 1;
		app = Phone.login("bob", "bob12345");
	}

	private void key(int code) {
		synchronized (app) {
			app.handleKey(code);
		}
	}

	private String alert() {
		Phone.idle(app);
		String text = app.dialogText;
		app.dismissDialog();
		return text;
	}

	@Test
	public void inboxConversationAndReplies() throws Exception {
		// Avatars must be on for the inbox to fetch portraits.
		UiConfig.showAvatars = true;
		app.navigate(36, 3, 0, false);
		Phone.idle(app);
		// A screen's model is looked up in app.models by the screen object itself.
		final MessageManager inbox = (MessageManager) app.models.get(app.currentStage);
		assertEquals("小爱", ((PostData) inbox.posts.elementAt(0)).nick);
		assertTrue(Phone.waitFor(new Phone.Condition() {
			public boolean holds() {
				return ((PostData) inbox.posts.elementAt(0)).avatar != null;
			}
		}, 10000));
		MessageListScreen list = (MessageListScreen) app.currentStage;
		list.onCommand(2);
		// An empty reply must be dropped without any dialog.
		Phone.type("");
		assertEquals(null, app.dialogText);
		list.onCommand(2);
		Phone.type("周六下午三点");
		assertEquals("发送成功！", alert());
		key(FIRE);
		assertTrue(app.overlayStage instanceof ActionMenu);
		((ActionMenu) app.overlayStage).onLink("对话记录");
		Phone.idle(app);
		MessageScreen conversation = (MessageScreen) app.currentStage;
		PostView thread = (PostView) app.models.get(conversation);
		// The reply sent above must be the first message of the thread, labelled as sent to the
		// other user.
		assertEquals("周六下午三点", ((PostData) thread.messages.elementAt(0)).content);
		assertEquals("发送给小爱", ((PostData) thread.messages.elementAt(0)).displayText);
		conversation.onCommand(0);
		Phone.type("不见不散");
		assertEquals("发送成功！", alert());
	}

	@Test
	public void navigationMenuCountsFollowTheServer() throws Exception {
		// carol mentions bob and then sends him a private message, so that after bob logs in both
		// slot 3 and slot 2 should reach one.
		Phone.login("carol", "carol123");
		app.dispatchMessage("@老王 明天见", null);
		Phone.idle(app);
		app.dismissDialog();
		app.loadUrl("老王");
		Phone.idle(app);
		((WeiboUserProfileScreen) app.currentStage).onCommand(3);
		Phone.type("在吗");
		Phone.idle(app);
		app.dismissDialog();
		app = Phone.login("bob", "bob12345");
		// Counts arrive asynchronously, so the test polls for up to ten seconds.
		assertTrue(Phone.waitFor(new Phone.Condition() {
			public boolean holds() {
				return app.unreadCounts[3] == 1 && app.unreadCounts[2] == 1;
			}
		}, 10000));
		assertTrue(app.hasNewCounts);
		key('3');
		assertTrue(app.overlayStage instanceof NavigationMenu);
		key(DOWN);
		// The second menu entry opens the timeline, closes the overlay and clears only slot 3.
		key(FIRE);
		Phone.idle(app);
		assertTrue(app.currentStage instanceof TimelineScreen);
		assertEquals(null, app.overlayStage);
		assertEquals(0, app.unreadCounts[3]);
		assertEquals(1, app.unreadCounts[2]);
		key('3');
		((NavigationMenu) app.overlayStage).onIndexSelected(5);
		Phone.idle(app);
		assertTrue(app.currentStage instanceof WeiboUserProfileScreen);
	}

	@Test
	public void settingsAreSavedAndReadAgain() {
		app.navigate(36, 44, 0, false);
		SettingsScreen settings = (SettingsScreen) app.currentStage;
		boolean avatars = UiConfig.showAvatars;
		// FIRE on the first setting opens a choice list; DOWN and FIRE then pick the other value,
		// which flips showAvatars.
		key(FIRE);
		assertTrue(app.overlayStage instanceof ChoiceScreen);
		key(DOWN);
		key(FIRE);
		assertEquals(null, app.overlayStage);
		key(LEFT_SOFT);
		assertEquals("保存成功", alert());
		assertEquals(!avatars, UiConfig.showAvatars);
		// Reset in memory only, so loadSettings must bring back the saved value.
		UiConfig.showAvatars = avatars;
		RmsStore.loadSettings();
		assertEquals(!avatars, UiConfig.showAvatars);
		UiConfig.pageSizeMode = 0;
		assertEquals(10, UiConfig.getPageSize());
		UiConfig.pageSizeMode = 1;
		assertEquals(20, UiConfig.getPageSize());
		// The right soft key leaves the settings screen.
		key(RIGHT_SOFT);
		assertTrue(app.currentStage != settings);
	}

	@Test
	public void softKeyTestSavesTheCodes() {
		int[] saved = UiConfig.softKeyCodes;
		key('*');
		assertTrue(app.currentStage instanceof KeyTestScreen);
		int[] codes = { -5, -6, -7, -1, -2, -3, -4 };
		// The seven codes pressed after '9' close the screen, are stored in RMS and become a new
		// soft-key array.
		key('9');
		for (int i = 0; i < codes.length; i++) {
			key(codes[i]);
		}
		assertTrue(!(app.currentStage instanceof KeyTestScreen));
		assertArrayEquals(codes, RmsStore.loadInts());
		assertArrayEquals(codes, UiConfig.softKeyCodes);
		assertTrue(saved != UiConfig.softKeyCodes);
	}

	@Test
	public void checkForUpdatesAndOpeningLinks() {
		app.checkUpdate();
		assertEquals("已是最新版本", alert());
		// openUrl must clear netClosed.
		MainController.netClosed = true;
		GraphicsUtil.openUrl("http://movie.example");
		assertEquals(false, MainController.netClosed);
	}

	@Test
	public void switchUserAndQuitFromTheMenus() {
		WeiboMenuScreen2 grid = (WeiboMenuScreen2) app.currentStage;
		grid.onCommand(5);
		assertEquals("是否退出微博？", app.dialogText);
		// The right soft key declines quitting; command 2 then switches user, which clears the
		// current account.
		key(RIGHT_SOFT);
		grid.onCommand(2);
		assertTrue(app.currentStage instanceof AccountMenuScreen);
		assertEquals(null, app.currentAccount);
	}
}
