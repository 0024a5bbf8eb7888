package com.sina.weibo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.StringReader;
import java.util.Vector;

import org.junit.Before;
import org.junit.Test;

import unnamed.BaseScreen;
import unnamed.BlogActions;
import unnamed.BlogPostScreen;
import unnamed.CommentListScreen;
import unnamed.HomeScreen;
import unnamed.HomeScreen2;
import unnamed.HotWordScreen;
import unnamed.ImagePage;
import unnamed.ListState;
import unnamed.MainMenuScreen;
import unnamed.MainMenuScreen2;
import unnamed.MicroblogScreen;
import unnamed.RecommendScreen;
import unnamed.SearchResultScreen;
import unnamed.SearchScreen;
import unnamed.SquareScreen;
import unnamed.TimelineScreen;
import unnamed.UiConfig;
import unnamed.UserSearchModel;
import unnamed.UserSession;
import unnamed.WeiboMenuPage;
import unnamed.WeiboMenuScreen;
import unnamed.WeiboStatus;
import unnamed.WeiboUserProfileScreen;

/** The reading jobs, opened as the screens open them, against the stand-in server. */
public class ReadingTest {
	/**
	 * Key codes for handleKey: negative values for soft keys, fire and arrows; digit and symbol
	 * keys are passed as their characters, as key('0').
	 */
	static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, FIRE = -5, UP = -1, DOWN = -2;
	private MainController app;

	@Before
	public void login() throws Exception {
		Phone.start();
		// Set before logging in so the first screens opened use them;
		// pagingWithPreviousAndNextPage changes pageSizeMode to 0, and this reset runs before
		// every test.
		UiConfig.showAvatars = true;
		UiConfig.pageSizeMode = 1;
		app = Phone.login("alice", "alice123");
	}

	/**
	 * Navigates from stage 36, the grid menu, to the given stage with index 0 while holding the
	 * controller's monitor, the lock the tests take around every UI change.
	 */
	private BaseScreen open(int stage) {
		synchronized (app) {
			app.navigate(36, stage, 0, false);
		}
		// Waits until no request runs and closes any alert, so the returned stage is the one the
		// request settled on.
		Phone.idle(app);
		app.dismissDialog();
		return app.currentStage;
	}

	private Vector items() {
		// The models map is keyed by stage object; the cast holds for the feed stages these tests
		// open, whose models keep their statuses in items.
		return ((BlogActions) app.models.get(app.currentStage)).items;
	}

	private static String text(Vector statuses) {
		StringBuilder all = new StringBuilder();
		for (int i = 0; i < statuses.size(); i++) {
			WeiboStatus status = (WeiboStatus) statuses.elementAt(i);
			// Each status becomes "nick:text\n", e.g. "小爱:新手报到…\n", so a contains check pins both
			// author and text start.
			all.append(status.nick).append(':').append(status.text).append('\n');
		}
		return all.toString();
	}

	/** Where the shown list holds the post whose text starts so */
	private int indexOf(String start) {
		int index = 0;
		// No bound: if no post starts so, elementAt throws and the test fails at this line.
		while (!((WeiboStatus) items().elementAt(index)).text.startsWith(start)) {
			index++;
		}
		return index;
	}

	private void avatarsArrive(final Vector statuses) {
		// Polls every 50 ms for up to 15 s until every status has its avatar image; an empty
		// vector passes at once.
		assertTrue(Phone.waitFor(new Phone.Condition() {
			public boolean holds() {
				for (int i = 0; i < statuses.size(); i++) {
					if (((WeiboStatus) statuses.elementAt(i)).avatar == null) {
						return false;
					}
				}
				return true;
			}
		}, 15000));
	}

	/** When no request runs (keys wait for them), Down so many times, then Up once, painting the stage around each key as the phone does */
	private void downThenUp(BaseScreen stage, int downs) {
		Phone.idle(app);
		// An off-screen image of the configured screen size supplies a Graphics, so the layout
		// that paint computes is in place for each key.
		javax.microedition.lcdui.Graphics screen = javax.microedition.lcdui.Image.createImage(UiConfig.screenWidth, UiConfig.screenHeight).getGraphics();
		// Runs downs + 1 rounds: the first downs press Down and the last presses Up, e.g. downs =
		// 3 gives Down, Down, Down, Up.
		for (int i = 0; i <= downs; i++) {
			synchronized (app) {
				stage.paint(screen);
				app.handleKey(i < downs ? DOWN : UP);
				stage.paint(screen);
			}
		}
	}

	private void key(int code) {
		synchronized (app) {
			app.handleKey(code);
		}
	}

	@Test
	public void homeTimelineHasFollowedAndOwnPostsWithAvatars() {
		// Stage 0 is the home timeline: posts of followed accounts and alice's own, but nothing by
		// 晴天.
		assertTrue(open(0) instanceof HomeScreen);
		String home = text(items());
		assertTrue(home.contains("小爱:新手报到"));
		assertTrue(home.contains("老王:今天天气不错"));
		assertTrue(!home.contains("晴天:"));
		assertNotNull(((WeiboStatus) items().elementAt(0)).timeText);
		avatarsArrive(items());
	}

	@Test
	public void emptyHomeGoesToRecommendedUsers() throws Exception {
		// An account seeded just now has nothing on its home timeline, so opening stage 0 should
		// end on the recommend screen.
		Phone.server.seed(new StringReader("user|erin|erin1234|小易|1|天津\n"));
		app = Phone.login("erin", "erin1234");
		synchronized (app) {
			app.navigate(36, 0, 0, false);
		}
		assertTrue(Phone.waitFor(new Phone.Condition() {
			public boolean holds() {
				return app.currentStage instanceof RecommendScreen;
			}
		}, 10000));
		Phone.idle(app);
		assertEquals("提示：\n小提示：\n看看名人都在说些什么？", app.dialogText);
		key(LEFT_SOFT);
		((RecommendScreen) app.currentStage).onIndexSelected(0);
		Phone.idle(app);
		assertTrue(app.dialogText.startsWith("提示：\nHi,小易: \n你还没有关注【"));
		// Keeps the account whose posts the opened stage shows, so its fans list can be checked
		// after FIRE.
		UserSession star = ((unnamed.MblogListScreen) app.models.get(app.currentStage)).account;
		key(FIRE);
		Phone.idle(app);
		app.dismissDialog();
		// loadUrl with a nickname looks up that user; a null dialogText shows the lookup found the
		// account.
		app.loadUrl(star.nickname);
		Phone.idle(app);
		assertEquals(null, app.dialogText);
		// Stage 66, opened from stage 13 with the account as data, lists its fans; erin last shows
		// the follow took effect.
		app.navigateWithData(13, 66, star, false);
		Phone.idle(app);
		Vector fans = ((unnamed.FollowListLoader) app.models.get(app.currentStage)).items;
		assertEquals("小易", ((UserSession) fans.lastElement()).nickname);
	}

	@Test
	public void atMeListsTheMentionsOfTheAccount() throws Exception {
		app = Phone.login("bob", "bob12345");
		assertTrue(open(1) instanceof TimelineScreen);
		assertTrue(text(items()).contains("小爱:新手报到，请多关照 @老王\n"));
		assertTrue(!text(items()).contains("老王:"));
	}

	@Test
	public void commentBoxOpensThePostWhoseLinksLead() {
		assertTrue(open(2) instanceof WeiboMenuScreen);
		assertTrue(items().size() >= 1);
		((WeiboMenuScreen) app.currentStage).onIndexSelected(0);
		BlogPostScreen post = (BlogPostScreen) app.currentStage;
		// Result 1 with a nickname opens that user's profile; result 2 with a word opens the
		// square on that topic, where two seeded posts match 周末.
		post.handleResult(1, "老王");
		Phone.idle(app);
		assertTrue(app.currentStage instanceof WeiboUserProfileScreen);
		app.restoreStage(false);
		post.handleResult(2, "周末");
		Phone.idle(app);
		assertTrue(app.currentStage instanceof SquareScreen);
		assertEquals(2, items().size());
	}

	@Test
	public void myPostsAreTheAccountsOwn() {
		open(3);
		key(-4);
		Phone.idle(app);
		assertTrue(app.currentStage instanceof MainMenuScreen);
		String mine = text(items());
		assertTrue(mine.contains("小爱:新手报到，请多关照 @老王\n小爱:老师："));
		assertTrue(!mine.contains("晴天:") && !mine.contains("老王:"));
		// the tab labels: tapping 我的微博 in the middle keeps it, tapping the one to its left goes back
		BaseScreen tabs = app.currentStage;
		// Three tab labels share the width less 30 px; for a 240 px screen each is 70 px wide, so
		// the middle label's centre is x = 15 + 70 + 35 = 120 and the left one's is 15 + 35 = 50.
		int label = (UiConfig.screenWidth - 30) / 3;
		synchronized (app) {
			// Painting first gives the tabs their layout before the pointer hits are tested.
			tabs.paint(javax.microedition.lcdui.Image.createImage(UiConfig.screenWidth, UiConfig.screenHeight).getGraphics());
			tabs.onPointer(15 + label + label / 2, 10);
			assertTrue(app.currentStage == tabs);
			tabs.onPointer(15 + label / 2, 10);
		}
		Phone.idle(app);
		assertEquals(3, app.currentStage.pageType);
	}

	@Test
	public void squareAndCategoryFeeds() {
		assertTrue(open(7) instanceof SquareScreen);
		assertTrue(text(items()).contains("晴天:有人一起看电影吗？"));
		assertTrue(!text(items()).contains("第一章"));
		avatarsArrive(items());
		assertTrue(open(37) instanceof MicroblogScreen);
		assertEquals("老王:第一章：夜色降临，小镇上的灯一盏盏亮了起来。\n", text(items()));
		assertTrue(open(38) instanceof WeiboMenuPage);
		assertEquals("晴天:新片今晚首映，主演到场。\n", text(items()));
		assertTrue(open(39) instanceof HomeScreen2);
		assertTrue(text(items()).startsWith("小爱:老师：你为什么迟到？"));
	}

	@Test
	public void recommendedUsersAndTheirHotWords() {
		synchronized (app) {
			app.navigate(0, 8, 0, false);
		}
		Phone.idle(app);
		assertTrue(app.currentStage instanceof RecommendScreen);
		final unnamed.TopUserLoader top = (unnamed.TopUserLoader) app.models.get(app.currentStage);
		assertTrue(top.users.size() >= 3);
		assertTrue(Phone.waitFor(new Phone.Condition() {
			public boolean holds() {
				return !top.hasPendingImages;
			}
		}, 15000));
		// an avatar reply that is no picture
		top.hasPendingImages = true;
		// Marks an avatar as pending, then feeds a reply that is no picture; the loader must still
		// accept it and not stay busy.
		assertTrue(top.onData(2, "<html/>".getBytes()));
		assertTrue(!top.busy);
		key(RIGHT_SOFT);
		Phone.idle(app);
		assertTrue(app.currentStage instanceof HotWordScreen);
		assertEquals("周末", ((unnamed.HotWord) app.views.getHotWords().items.elementAt(0)).word);
		key(FIRE);
		Phone.idle(app);
		assertTrue(app.currentStage instanceof SquareScreen);
		assertEquals(2, items().size());
	}

	@Test
	public void postDetailShowsPictureCommentsAndAuthor() throws Exception {
		open(7);
		int index = indexOf("有人一起看电影吗");
		((SquareScreen) app.currentStage).onIndexSelected(index);
		ListState detail = (ListState) app.currentStage;
		// The picture opens as an overlay above the detail; RIGHT_SOFT closes it and the detail
		// stays current.
		detail.viewImage();
		Phone.idle(app);
		assertTrue(app.overlayStage instanceof ImagePage);
		ImagePage viewer = (ImagePage) app.overlayStage;
		key(DOWN);
		key(UP);
		key(RIGHT_SOFT);
		assertEquals(null, app.overlayStage);
		assertNotNull(viewer);
		detail.doAction(4);
		Phone.idle(app);
		assertTrue(app.currentStage instanceof CommentListScreen);
		app.restoreStage(false);
		detail.doAction(5);
		Phone.idle(app);
		assertTrue(app.currentStage instanceof WeiboUserProfileScreen);

		// a long post scrolled two lines past its link: Up scrolls back, it does not pick the hidden link
		StringBuilder text = new StringBuilder("post|carol|0|1|@老王 ");
		// A post of "@老王 " plus 300 characters runs over many lines, so Down can scroll its link
		// out of view.
		for (int i = 0; i < 300; i++) {
			text.append('字');
		}
		Phone.server.seed(new StringReader(text.append('\n').toString()));
		open(7);
		((SquareScreen) app.currentStage).onIndexSelected(indexOf("@老王 字字"));
		BaseScreen longPost = app.currentStage;
		// After three Downs the link is hidden, so Up scrolls back instead of selecting it, and
		// FIRE leaves the same stage showing.
		downThenUp(longPost, 3);
		key(FIRE);
		Phone.idle(app);
		assertTrue(app.currentStage == longPost);

		// its repost shows the reason first, the post after it: scrolled past the reason's first lines, Up picks @老王 again
		((ListState) longPost).doAction(1);
		// Types the first 140 filler characters as the repost reason, so the reason alone fills
		// several lines before the reposted text and its link.
		Phone.type(text.substring(text.indexOf("字"), text.indexOf("字") + 140));
		Phone.idle(app);
		open(6);
		((MainMenuScreen) app.currentStage).onIndexSelected(0);
		downThenUp(app.currentStage, 4);
		key(FIRE);
		Phone.idle(app);
		assertEquals("老王", ((unnamed.MblogListScreen) app.models.get(app.currentStage)).account.nickname);
	}

	@Test
	public void detailLoadsItsPictureOnlyWhenPicturesLoadAutomatically() {
		// Pass 0 runs with automatic loading off and pass 1 with it on; only pass 1 should give
		// the post a picture and the detail list two items.
		for (int automatic = 0; automatic < 2; automatic++) {
			UiConfig.autoLoadImages = automatic == 1;
			open(7);
			int index = indexOf("有人一起看电影吗");
			WeiboStatus post = (WeiboStatus) items().elementAt(index);
			((SquareScreen) app.currentStage).onIndexSelected(index);
			Phone.idle(app);
			assertEquals(automatic == 1, post.picture != null);
			assertEquals(automatic == 1, app.currentStage.listView.getItemCount() == 2);
		}
		// UiConfig is shared by every test in the JVM, so the default is put back.
		UiConfig.autoLoadImages = false;
	}

	@Test
	public void userProfileTabsAndUnknownNickname() {
		app.loadUrl("老王");
		Phone.idle(app);
		WeiboUserProfileScreen profile = (WeiboUserProfileScreen) app.currentStage;
		UserSession bob = ((unnamed.MblogListScreen) app.models.get(profile)).account;
		assertEquals("1002", bob.uid);
		assertEquals("1", bob.fansCount);
		assertTrue(text(items()).contains("老王:今天天气不错"));
		key(-4);
		key(DOWN);
		assertEquals(0, profile.listView.getCurrentIndex());
		key(DOWN);
		assertEquals(1, profile.listView.getCurrentIndex());
		key(UP);
		key(UP);
		assertEquals(0, profile.listView.getCurrentIndex());
		app.navigateWithData(13, 55, bob, false);
		Phone.idle(app);
		assertTrue(app.currentStage instanceof MainMenuScreen2);
		assertEquals("小爱", ((UserSession) ((unnamed.FollowListLoader) app.models.get(app.currentStage)).items.elementAt(0)).nickname);
		app.loadUrl("没有这个人");
		Phone.idle(app);
		assertEquals("该用户不存在！", app.dialogText);
	}

	@Test
	public void searchUsersAndPostsButNotNothing() {
		open(0);
		// '0' opens the search overlay; LEFT_SOFT with nothing typed keeps it open and stage 0
		// underneath, so no empty search is sent.
		key('0');
		assertTrue(app.overlayStage instanceof SearchScreen);
		key(LEFT_SOFT);
		assertTrue(app.overlayStage instanceof SearchScreen);
		assertEquals(0, app.currentStage.pageType);
		app.clearOverlay();
		app.navigateWithData(0, 20, "老", false);
		Phone.idle(app);
		assertTrue(app.currentStage instanceof SearchResultScreen);
		UserSearchModel users = (UserSearchModel) app.models.get(app.currentStage);
		assertEquals("老王", ((UserSession) users.results.elementAt(0)).nickname);
		app.navigateWithData(0, 14, "电影", false);
		Phone.idle(app);
		assertTrue(text(items()).contains("晴天:有人一起看电影吗？"));
	}

	@Test
	public void pagingWithPreviousAndNextPage() throws Exception {
		StringBuilder seed = new StringBuilder();
		// Twelve more posts by bob, so the square feed has more than one page of ten.
		for (int i = 0; i < 12; i++) {
			seed.append("post|bob|0|").append(200 + i).append("|旧事 ").append(i).append('\n');
		}
		Phone.server.seed(new StringReader(seed.toString()));
		// With page size mode 0 a page holds ten items, as the next assertion expects.
		UiConfig.pageSizeMode = 0;
		SquareScreen square = (SquareScreen) open(7);
		unnamed.FeedView feed = (unnamed.FeedView) app.models.get(square);
		assertEquals(10, items().size());
		assertTrue(feed.totalCount > 10);
		String first = text(items());
		// Index -2 asks for the next page and -1 for the previous one: the page number becomes 2,
		// then the first page's text returns.
		square.onIndexSelected(-2);
		Phone.idle(app);
		assertEquals(2, feed.pageNo);
		assertTrue(items().size() > 0 && !text(items()).equals(first));
		square.onIndexSelected(-1);
		Phone.idle(app);
		assertEquals(first, text(items()));
	}

	@Test
	public void stageReadyReachesOnlyTheCurrentStageWithThatId() {
		open(7);
		Object firstRow = app.currentStage.listView.getItem(0);
		// A ready signal for stage 6 leaves the rows alone; one for 7, the current stage, rebuilds
		// them, seen as a new first row object.
		app.onStageReady(6, 0);
		assertTrue(firstRow == app.currentStage.listView.getItem(0));
		app.onStageReady(7, 0);
		assertTrue(firstRow != app.currentStage.listView.getItem(0));
	}
}
