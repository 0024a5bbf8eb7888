/*
 * JUnit tests that drive the account screens of a started MainController through the Phone helper
 * and check dialogs, screens and the saved account list. Each test begins on the account list:
 * setup waits up to ten seconds for the account menu, dismisses the first dialog and navigates to
 * page 71. Network work is awaited with Phone.idle. Direct calls into the controller are made
 * while holding its monitor, so they do not interleave with other code that locks it.
 */
package com.sina.weibo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

import unnamed.AccountList;
import unnamed.AccountMenuScreen;
import unnamed.ProfileScreen;
import unnamed.RegisterForm;
import unnamed.RegisterScreen;
import unnamed.UserSession;
import unnamed.WeiboMenuScreen2;

/** The account jobs, against the stand-in server. */
public class AccountTest {
	/**
	 * Raw key codes of the left and right soft keys, as the controller receives them.
	 */
	static final int LEFT_SOFT = -6, RIGHT_SOFT = -7;
	private MainController app;

	@Before
	public void toAccountList() throws Exception {
		app = Phone.start();
		Phone.waitFor(new Phone.Condition() {
			public boolean holds() {
				return app.currentStage instanceof AccountMenuScreen;
			}
		}, 10000);
		synchronized (app) {
			app.dismissDialog();
			app.navigate(0, 71, 0, false);
		}
	}

	private AccountList accounts() {
		// Goes through the controller's views, so it sees the list the app itself is using.
		return app.views.getAccountList();
	}

	private int indexOf(AccountList list, String login) {
		for (int i = 0; i < list.list.size(); i++) {
			if (((UserSession) list.list.elementAt(i)).userName.equals(login)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Adds the account only when it is absent, then looks again; -1 means adding did not produce
	 * it.
	 */
	private int ensureAccount(String login, String password) {
		if (indexOf(accounts(), login) < 0) {
			accounts().addAccount(login, password);
			Phone.idle(app);
		}
		return indexOf(accounts(), login);
	}

	@Test
	public void addingAnExistingAccountKeepsIt() {
		int index = ensureAccount("bob", "bob12345");
		assertTrue(index >= 0);
		assertEquals("老王", ((UserSession) accounts().list.elementAt(index)).nickname);
		// A fresh AccountList reads the saved data, which shows the account was stored and not
		// just held in memory.
		assertTrue(indexOf(new AccountList(app), "bob") >= 0);
	}

	@Test
	public void wrongPasswordShowsTheServersRefusal() {
		int before = accounts().list.size();
		accounts().addAccount("carol", "wrong");
		Phone.idle(app);
		assertEquals("用户名或密码错误", app.dialogText);
		// A refused login must not leave a half-added entry.
		assertEquals(before, accounts().list.size());
	}

	@Test
	public void emptyFieldIsRefused() {
		synchronized (app) {
			app.navigate(71, 31, -2, false);
			assertTrue(app.currentStage instanceof RegisterScreen);
			app.handleKey(LEFT_SOFT);
		}
		assertEquals("用户名和密码不能为空!", app.dialogText);
	}

	@Test
	public void registeringANewUserThenLoggingIn() {
		synchronized (app) {
			accounts().register();
			assertTrue(app.currentStage instanceof RegisterForm);
			// before the captcha arrives
			app.currentStage.handleKey(LEFT_SOFT);
			assertEquals("账号和密码不能为空!", app.dialogText);
			app.dismissDialog();
			((unnamed.InputBox) app.currentStage.listView.getItem(0)).onDialogResult("dora2024", 0);
			app.currentStage.onPageLoad(0);
		}
		Phone.idle(app);
		// After the account field is filled and the page rebuilt, exactly one captcha is expected
		// from Phone.server.
		assertEquals(1, Phone.server.captchas.size());
		String codeId = (String) Phone.server.captchas.keySet().iterator().next();
		// A wrong code must be refused before the right one from the server's map is sent.
		accounts().register("dora2024", "dora1234", "小朵", 1, "0000", codeId);
		Phone.idle(app);
		assertEquals("验证码错误", app.dialogText);
		app.dismissDialog();
		accounts().register("dora2024", "dora1234", "小朵", 1, Phone.server.captchas.get(codeId), codeId);
		Phone.idle(app);
		assertTrue(app.currentStage instanceof ProfileScreen);
		// Saving the profile renames the account and returns to the account menu.
		accounts().save("朵朵", 1);
		Phone.idle(app);
		assertTrue(app.currentStage instanceof AccountMenuScreen);
		int index = indexOf(accounts(), "dora2024");
		assertEquals("朵朵", ((UserSession) accounts().list.elementAt(index)).nickname);
		app.dismissDialog();
		// Navigating from 71 to 36 with an account's index logs that account in.
		app.navigate(71, 36, index, false);
		Phone.idle(app);
		assertTrue(app.currentStage instanceof WeiboMenuScreen2);
		assertEquals("朵朵", app.currentAccount.nickname);
	}

	@Test
	public void openingAnAccountLogsInToTheGridMenu() {
		int index = ensureAccount("alice", "alice123");
		app.navigate(71, 36, index, false);
		Phone.idle(app);
		assertTrue(app.currentStage instanceof WeiboMenuScreen2);
		assertEquals("alice", app.currentAccount.userName);
		assertEquals("1001", app.currentAccount.uid);
		assertNotNull(app.currentAccount.sessionId);
		assertNotNull(app.currentAccount.token);
		// The session's signature must equal the controller's shared md5Hash.
		assertEquals(app.currentAccount.signature, MainController.md5Hash);
	}

	@Test
	public void deletingAnAccountAsksFirst() {
		int index = ensureAccount("bob", "bob12345");
		synchronized (app) {
			app.navigate(0, 71, 0, false);
			AccountMenuScreen list = (AccountMenuScreen) app.currentStage;
			// Each DOWN press (-2) moves the cursor one row, so index presses land on the account.
			for (int i = 0; i < index; i++) {
				app.handleKey(-2);
			}
			assertEquals(index, ((unnamed.TextItem) list.listView.getCurrentItem()).getIndex());
			list.onCommand(1);
			assertEquals("是否删除此帐号？", app.dialogText);
			// The right soft key cancels: the dialog closes and the account stays.
			app.handleKey(RIGHT_SOFT);
			assertEquals(null, app.dialogText);
			assertTrue(indexOf(accounts(), "bob") >= 0);
			list.onCommand(1);
			// The left soft key confirms, and a fresh AccountList must no longer contain the
			// account.
			app.handleKey(LEFT_SOFT);
		}
		assertEquals(-1, indexOf(accounts(), "bob"));
		assertEquals(-1, indexOf(new AccountList(app), "bob"));
	}

	@Test
	public void aboutAndQuitFromTheList() {
		synchronized (app) {
			((AccountMenuScreen) app.currentStage).onCommand(2);
			assertTrue(app.dialogText.startsWith("版    本"));
			// After two right soft presses the quit question must be showing.
			app.handleKey(RIGHT_SOFT);
			app.handleKey(RIGHT_SOFT);
			assertEquals("是否退出微博？", app.dialogText);
		}
	}
}
