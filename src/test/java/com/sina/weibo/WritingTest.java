/*
 * Runs the jobs that change the server's state: posting, pictures, comments, reposts, favourites,
 * deletion, follows, messages and SMS invites, each started as a screen starts it. Each test logs
 * in as alice. Helpers open stages from the grid menu and send keys under the controller's lock,
 * and sent() waits for the request and takes the resulting alert. Posts and comments made here
 * stay on the shared server, so later tests look for their own text rather than fixed counts where
 * they can. The last two tests call the reply parser and the multipart builder directly, without
 * the network.
 */
package com.sina.weibo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.Vector;

import org.junit.Before;
import org.junit.Test;

import unnamed.BaseScreen;
import unnamed.BlogActions;
import unnamed.BlogPostScreen;
import unnamed.CommentListScreen;
import unnamed.FeedModel;
import unnamed.FileBrowser;
import unnamed.HomeScreen;
import unnamed.ListState;
import unnamed.MainMenuScreen;
import unnamed.MblogListScreen;
import unnamed.PostComposeScreen;
import unnamed.SquareScreen;
import unnamed.UiConfig;
import unnamed.WeiboMenuScreen;
import unnamed.WeiboStatus;
import unnamed.WeiboUserProfileScreen;

/** The jobs that change the server's state, as the screens start them. */
public class WritingTest {
	static final int LEFT_SOFT = -6, FIRE = -5, DOWN = -2;
	private MainController app;

	@Before
	public void login() throws Exception {
		Phone.start();
		UiConfig.pageSizeMode = 1;
		app = Phone.login("alice", "alice123");
	}

	private BaseScreen open(int stage) {
		synchronized (app) {
			app.navigate(36, stage, 0, false);
		}
		Phone.idle(app);
		app.dismissDialog();
		return app.currentStage;
	}

	private void key(int code) {
		synchronized (app) {
			app.handleKey(code);
		}
	}

	private Vector items() {
		return ((BlogActions) app.models.get(app.currentStage)).items;
	}

	/**
	 * Waits until no request runs, then returns and closes the alert it left; null if none showed.
	 */
	private String sent() {
		Phone.idle(app);
		String alert = app.dialogText;
		app.dismissDialog();
		return alert;
	}

	/** The texts that the comment list shows, a comment a line */
	private String shownComments() throws Exception {
		// Reads each ValueItem's private lines array and joins the pieces of one comment; a
		// leading newline lets a check match a whole first comment, e.g. "\n回复 晴天：谢谢\n".
		java.lang.reflect.Field lines = unnamed.ValueItem.class.getDeclaredField("lines");
		lines.setAccessible(true);
		StringBuilder all = new StringBuilder("\n");
		for (int i = 0; i < app.currentStage.listView.getItemCount(); i++) {
			if (app.currentStage.listView.getItem(i) instanceof unnamed.ValueItem) {
				for (String line : (String[]) lines.get(app.currentStage.listView.getItem(i))) {
					all.append(line);
				}
				all.append('\n');
			}
		}
		return all.toString();
	}

	/**
	 * '#' on the home stage opens the composer; FIRE opens its text box, which Phone.type fills
	 * and confirms. A null text leaves the post empty.
	 */
	private PostComposeScreen compose(String text) throws Exception {
		open(0);
		key('#');
		PostComposeScreen compose = (PostComposeScreen) app.currentStage;
		if (text != null) {
			key(FIRE);
			Phone.type(text);
		}
		return compose;
	}

	@Test
	public void postingTextGoesBackToTheListThatShowsIt() throws Exception {
		compose("早上好，测试一条").onCommand(0);
		assertEquals("发送成功", sent());
		assertTrue(app.currentStage instanceof HomeScreen);
		assertEquals("早上好，测试一条", ((WeiboStatus) items().elementAt(0)).text);
	}

	@Test
	public void emptyPostIsRefused() throws Exception {
		PostComposeScreen compose = compose(null);
		// Command 0 sends; an empty text is refused with an alert, and the composer stays current.
		compose.onCommand(0);
		assertEquals("不能发送空消息", app.dialogText);
		assertTrue(app.currentStage == compose);
	}

	@Test
	public void pictureFromThePhonesFilesIsUploaded() throws Exception {
		PostComposeScreen compose = compose("带图的微博");
		java.io.File big = new java.io.File(System.getProperty("user.home"), ".microemulator/filesystem/root1/big.png");
		java.io.FileOutputStream out = new java.io.FileOutputStream(big);
		// 60000 zero bytes is no image and too large for a preview, so loading it only shows the
		// alert; the file is deleted straight after.
		out.write(new byte[60000]);
		out.close();
		compose.loadImage("file:///root1/big.png");
		big.delete();
		assertEquals("图片太大无法生成预览图！", app.dialogText);
		app.dismissDialog();
		// Commands 3 then 2 open the phone's file browser; the two selections of index 0 pick
		// sample.png and return to the composer.
		compose.onCommand(3);
		compose.onCommand(2);
		FileBrowser files = (FileBrowser) app.currentStage;
		files.onIndexSelected(0);
		files.onIndexSelected(0);
		assertTrue(app.currentStage == compose);
		// A second picture is refused while one is attached.
		compose.onCommand(2);
		assertEquals("只能添加一张图片！", app.dialogText);
		app.dismissDialog();
		compose.onCommand(0);
		assertEquals("发送成功", sent());
		open(6);
		WeiboStatus post = (WeiboStatus) items().elementAt(0);
		assertEquals("带图的微博", post.text);
		// Loads the posted picture from the server; width 2 matches the 2x2 sample.
		post.loadPicture();
		Phone.idle(app);
		assertEquals(2, post.picture.getWidth());
	}

	@Test
	public void cameraSnapshotThenDeletingIt() throws Exception {
		PostComposeScreen compose = compose(null);
		// Command 1 opens the camera and FIRE takes the snapshot; a second command 1 is refused
		// since one picture is already attached.
		compose.onCommand(1);
		key(FIRE);
		compose.onCommand(1);
		assertEquals("只能添加一张图片！", app.dialogText);
		app.dismissDialog();
		// Down, command 3 and key '6' remove the snapshot; with no text left, sending is refused
		// as empty.
		key(DOWN);
		compose.onCommand(3);
		key('6');
		compose.onCommand(0);
		assertEquals("不能发送空消息", app.dialogText);
	}

	@Test
	public void commentRepostFavouriteAndDeleteFromThePostDetail() throws Exception {
		compose("将被删除的微博").onCommand(0);
		sent();
		open(6);
		// Counted before deleting, so the list is expected to shrink by exactly one.
		int before = items().size();
		((MainMenuScreen) app.currentStage).onIndexSelected(0);
		ListState detail = (ListState) app.currentStage;
		detail.doAction(0);
		Phone.type("写得好");
		assertEquals("评论成功", sent());
		detail.doAction(1);
		Phone.type("转给大家");
		assertEquals("转发成功", sent());
		// Actions used: 0 comments, 1 reposts, 3 favourites, 4 opens the comment list, 2 deletes
		// after LEFT_SOFT confirms.
		detail.doAction(3);
		assertEquals("收藏成功", sent());
		detail.doAction(4);
		Phone.idle(app);
		assertEquals("写得好", ((unnamed.ItemData) ((unnamed.CommentLoader) app.models.get(app.currentStage)).comments.elementAt(0)).content);
		app.restoreStage(false);
		detail.doAction(2);
		key(LEFT_SOFT);
		assertEquals("删除成功", sent());
		assertTrue(app.currentStage instanceof MainMenuScreen);
		assertEquals(before - 1, items().size());
		assertTrue(!((WeiboStatus) items().elementAt(0)).text.equals("将被删除的微博"));
	}

	@Test
	public void replyingToCommentsFromBothCommentLists() throws Exception {
		open(7);
		SquareScreen square = (SquareScreen) app.currentStage;
		int index = 0;
		// Finds the seeded post by its text start; there is no bound, so a missing post fails with
		// an index error.
		while (!((WeiboStatus) items().elementAt(index)).text.startsWith("新手报到")) {
			index++;
		}
		square.onIndexSelected(index);
		((ListState) app.currentStage).doAction(4);
		Phone.idle(app);
		CommentListScreen comments = (CommentListScreen) app.currentStage;
		// Down selects a comment and LEFT_SOFT starts a reply to it; the reply shows as "回复
		// 晴天：谢谢".
		key(-2);
		key(LEFT_SOFT);
		Phone.type("谢谢");
		assertEquals("发送成功！", sent());
		app.restoreStage(false);
		((ListState) app.currentStage).doAction(4);
		Phone.idle(app);
		assertTrue(shownComments().contains("\n回复 晴天：谢谢\n欢迎欢迎\n"));

		open(2);
		// Stage 2 lists comments; the newest carries the nickname of the comment it answered, the
		// oldest none.
		assertEquals("晴天", ((unnamed.StatusInfo) items().elementAt(0)).srcNick);
		assertEquals(null, ((unnamed.StatusInfo) items().lastElement()).srcNick);
		((WeiboMenuScreen) app.currentStage).onIndexSelected(0);
		BlogPostScreen post = (BlogPostScreen) app.currentStage;
		unnamed.Widget reply = (unnamed.Widget) post.listView.getItem(0);
		synchronized (app) {
			// Taps the first line just past 回复, 2 px margin plus the word's width plus 4 px, at
			// half a line height, which hits the name and opens its profile.
			post.paint(javax.microedition.lcdui.Image.createImage(UiConfig.screenWidth, UiConfig.screenHeight).getGraphics());
			// the name after 回复, on the first line, in the font of a new picture's Graphics
			post.onPointer(2 + javax.microedition.lcdui.Font.getDefaultFont().stringWidth("回复") + 4, reply.getY() + UiConfig.lineHeight / 2);
		}
		Phone.idle(app);
		assertEquals("晴天", ((MblogListScreen) app.models.get(app.currentStage)).account.nickname);
		app.dismissDialog();
		app.restoreStage(false);
		// Keys '6' then '4' reach the reply box; the container then holds two items.
		key('6');
		key('4');
		java.lang.reflect.Field container = BaseScreen.class.getDeclaredField("container");
		container.setAccessible(true);
		assertEquals(2, ((unnamed.ScrollContainer) container.get(post)).getItemCount());
		post.onCommand(0);
		Phone.type("再次感谢");
		assertEquals("评论成功", sent());
		open(2);
		assertTrue(((unnamed.StatusInfo) items().elementAt(0)).commentContent.equals("再次感谢"));
		assertTrue(comments != null);
	}

	@Test
	public void followMessageAndMentionFromAProfile() throws Exception {
		app.loadUrl("晴天");
		Phone.idle(app);
		WeiboUserProfileScreen profile = (WeiboUserProfileScreen) app.currentStage;
		MblogListScreen carol = (MblogListScreen) app.models.get(profile);
		// Reads the relation before toggling, so the test passes whichever way the seed starts.
		boolean followed = followed(carol.account.relation);
		profile.onCommand(2);
		assertEquals("操作成功！", sent());
		assertEquals(!followed, followed(carol.account.relation));
		profile.onCommand(2);
		sent();
		assertEquals(followed, followed(carol.account.relation));
		profile.onCommand(3);
		Phone.type("周末见");
		assertTrue(sent().startsWith("发送成功"));
		profile.onCommand(4);
		Phone.type("对 @晴天 说: 电影好看吗");
		assertEquals("发送成功", sent());
		assertTrue(app.currentStage == profile);
		app.navigateWithData(13, 55, carol.account, false);
		Phone.idle(app);
		((unnamed.MainMenuScreen2) app.currentStage).onIndexChanged(1);
		Phone.idle(app);
		app.dismissDialog();
		WeiboUserProfileScreen posts = (WeiboUserProfileScreen) app.currentStage;
		// Follows twice from the posts stage as well; each round must alert success and leave no
		// request running.
		for (int i = 0; i < 2; i++) {
			posts.onCommand(2);
			assertEquals("操作成功！", sent());
			assertTrue(!app.connecting);
		}
		open(7);
		assertEquals("对 @晴天 说: 电影好看吗", ((WeiboStatus) items().elementAt(0)).text);
	}

	/**
	 * Relation values 0 and 2 count as not followed; any other value counts as followed.
	 */
	private static boolean followed(int relation) {
		return relation != 0 && relation != 2;
	}

	@Test
	public void invitingAFriendBySmsLandsInTheOutbox() throws Exception {
		open(0);
		((HomeScreen) app.currentStage).onCommand(4);
		Phone.type("13800138000");
		// The SMS goes to the file named by the weibo.sms.outbox system property, one
		// "number\ttext" line each; the invite link holds alice's uid.
		assertTrue(Phone.waitFor(new Phone.Condition() {
			public boolean holds() {
				return outbox().contains("13800138000\tHi，我开通了微博");
			}
		}, 10000));
		assertTrue(outbox().contains("http://t.sina.cn/1001"));
	}

	private static String outbox() {
		StringBuilder all = new StringBuilder();
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(
					new FileInputStream(System.getProperty("weibo.sms.outbox")), "UTF-8"));
			String line;
			while ((line = in.readLine()) != null) {
				all.append(line).append('\n');
			}
			in.close();
		} catch (Exception e) {
			return "";
		}
		return all.toString();
	}

	@Test
	public void resultEnvelopeDecidesSentOrFailed() throws Exception {
		FeedModel feed = app.views.getMyPosts();
		// Replies and expected alerts pair by index: result 1 with empty errmsg succeeds; result
		// 0, an errno, or a non-rss reply each fail, the last with the alert that has no "！".
		String[] replies = { "<rss><result>1</result><errmsg></errmsg></rss>", "<rss><result>0</result></rss>",
				"<rss><result>1</result><errno>20017</errno></rss>", "<error/>" };
		String[] alerts = { "发送成功", "发送失败！", "发送失败！", "发送失败" };
		for (int i = 0; i < replies.length; i++) {
			app.dismissDialog();
			feed.onData(3, replies[i].getBytes("UTF-8"));
			assertEquals(alerts[i], app.dialogText);
		}
		app.dismissDialog();
	}

	@Test
	public void multipartBodyCarriesTextAndPicture() throws Exception {
		byte[] body = MainController.multipart("图文", Phone.SAMPLE_PNG);
		String text = new String(body, "ISO-8859-1");
		// Each part starts with this boundary line, and the body ends with the boundary followed
		// by "--".
		String boundary = "-----------------------------7d33a816d302b6";
		// ISO-8859-1 maps each byte to one char, so the UTF-8 text and PNG bytes can be compared
		// as strings.
		assertTrue(text.startsWith(boundary + "\r\nContent-Disposition: form-data; name=\"content\"\r\n\r\n"
				+ new String("图文".getBytes("UTF-8"), "ISO-8859-1") + "\r\n" + boundary + "\r\n"));
		assertTrue(text.contains("name=\"pic\"; filename=\"pic.jpg\"\r\nContent-Type: image/jpeg\r\n\r\n"
				+ new String(Phone.SAMPLE_PNG, "ISO-8859-1") + "\r\n" + boundary + "--\r\n"));
		assertTrue(text.endsWith("--\r\n"));
	}
}
