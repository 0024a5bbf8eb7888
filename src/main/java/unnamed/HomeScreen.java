/*
 * Shows the timeline held in a UserCache as a scrolling list of posts, with previous/next page
 * entries, a header and an options menu. buildUi lays out the screen and fills rows when statuses
 * already exist. onPageLoad(0) rebuilds every row from the cache, while onPageLoad(1) only copies
 * avatars onto existing rows. Row picks reach onIndexSelected, menu picks reach onCommand and
 * mapped keys reach handleKey. update, on each tick, requests at most one post image while the
 * cache has pending images and is not busy.
 */
package unnamed;

import com.sina.weibo.AppFlags;
import com.sina.weibo.MainController;

public final class HomeScreen extends BaseScreen implements CommandListener2, IndexListener {
	public HomeScreen(MainController controller, UserCache userCache) {
		super(controller);
		this.pageType = 0;
		this.list = userCache;
		this.buildUi();
	}

	/**
	 * An open menu takes every key. Otherwise mapped codes 1 and 2 pass direction byte 1 or 0 to
	 * the list only when it allows a move, 3 and 4 are swallowed, 5 and 7 go to the base handler,
	 * and 13 reloads the cache.
	 */
	final public void handleKey(int keyCode) {
		if (this.menu.open) {
			this.handleMenuKey(keyCode);
		} else {
			switch (GraphicsUtil.mapKeyCode(keyCode)) {
				case 8: {
					this.app.navigate(this.pageType, 51, 0, false);
					break;
				}
				case 6: {
					this.app.showAccountPage(4);
					break;
				}
				case 9: {
					this.app.showMenu();
					break;
				}
				case 5:
				case 7: {
					super.handleKey(keyCode);
					break;
				}
				case 1: {
					if (this.listView.canSwitchBack()) {
						this.listView.onKeyAction((byte) 1);
						break;
					} else
						break;
				}
				case 2: {
					if (this.listView.canSwitch()) {
						this.listView.onKeyAction((byte) 0);
						break;
					} else
						break;
				}
				case 3:
				case 4: {
					break;
				}
				case 13: {
					this.list.reload();
				}
			}
		}
	}

	/**
	 * The event is the MenuButton index given in onOk, so case numbers follow menuItems order: 1
	 * is the refresh entry. Case 4's phone box returns through onDialogResult, and markDirty runs
	 * for unknown events too.
	 */
	final public void onCommand(int eventType) {
		switch (eventType) {
			case 0: {
				this.listView.activate();
				break;
			}
			case 1: {
				this.list.reload();
				break;
			}
			case 2: {
				this.app.navigate(this.pageType, 51, 0, false);
				break;
			}
			case 3: {
				this.app.navigate(this.pageType, 71, 0, false);
				break;
			}
			case 4: {
				new TextInputBox("手机号：", "", 17, 3, this, 1);
				break;
			}
			case 5: {
				this.app.checkUpdate();
				break;
			}
		}
		this.markDirty();
	}

	private void buildUi() {
		this.header = new LabelItem("我的首页");
		this.header.setX(0);
		this.header.setY(0);
		this.header.setWidth(UiConfig.screenWidth);
		// The list fills the space between the header and the button bar: a 320-high screen with a
		// 30 bar and a 20 header gives 270.
		this.listView = new ItemContainer(UiConfig.screenWidth, UiConfig.screenHeight - UiConfig.buttonHeight - this.header.getHeight());
		this.listView.setY(this.header.getHeight());
		this.container.addItem(this.listView);
		this.container.addItem(this.header);
		this.menu.setRightLabel("返回");
		if (this.list.statuses.size() > 0) {
			this.onPageLoad(0);
		}
	}

	final public void onPageLoad(int mode) {
		// An empty cache sets the ready flag and navigates to stage 8, but the mode handling below
		// still runs.
		if ((this.list != null) && (this.list.statuses != null) && (this.list.statuses.size() == 0)) {
			MainController.ready = true;
			this.app.navigate(this.pageType, 8, 0, false);
		}
		if (mode == 1) {
			for (int i = 0; i < this.list.statuses.size(); ++i) {
				PostItem2 postItem;
				// Row numbers shift by one when mode 0 placed a previous-page entry first: with
				// offset > 0, status 0 sits in row 1.
				if (this.list.offset > 0) {
					postItem = (PostItem2) this.listView.getItem(i + 1);
				} else {
					postItem = (PostItem2) this.listView.getItem(i);
				}
				postItem.setAvatar(((WeiboStatus) this.list.statuses.elementAt(i)).avatar);
			}
			AppFlags.redraw = true;
		} else {
			if (mode == 0) {
				this.listView.clearItems();
				if ((this.list != null) && (this.list.statuses != null)) {
					if (this.list.offset > 0) {
						// Entry indexes -1 and -2 are what onIndexSelected treats as previous and
						// next; post rows use their status index.
						TextItem textItem = new TextItem("上一页", -1, this, this.listView, (byte) 1);
						this.listView.addItem(textItem);
					}
					for (int i = 0; i < this.list.statuses.size(); ++i) {
						WeiboStatus weiboStatus = (WeiboStatus) this.list.statuses.elementAt(i);
						PostItem2 postItem = new PostItem2(weiboStatus.nick, weiboStatus.timeText, weiboStatus.text, weiboStatus.retweetText, i, this, this.listView, weiboStatus.verified);
						postItem.setAvatar(weiboStatus.avatar);
						if ((weiboStatus.picUrl != null) && (!"".equals(weiboStatus.picUrl))) {
							postItem.setHasBadge(true);
						}
						this.listView.addItem(postItem);
					}
					// A next entry appears only when the last reply filled a whole page: with
					// pageSize 10, receivedCount 10 adds it, while 7 or 0 does not.
					if ((this.list.receivedCount == this.list.pageSize) && (this.list.receivedCount != 0)) {
						TextItem textItem = new TextItem("下一页", -2, this, this.listView, (byte) 1);
						this.listView.addItem(textItem);
					}
					this.listView.onKeyAction((byte) 1);
				}
				AppFlags.redraw = true;
			}
		}
	}

	/**
	 * A non-negative index opens stage 41 for that status, and a RuntimeException from that is
	 * printed and swallowed; -1 and -2 turn the page, and other negatives are ignored.
	 */
	final public void onIndexSelected(int index) {
		if (index >= 0) {
			try {
				this.app.navigateWithData(index, 41, this.list, false);
			} catch (RuntimeException err) {
				err.printStackTrace();
			}
		} else {
			if (index == -1) {
				this.list.prevPage();
			} else {
				if (index == -2) {
					this.list.nextPage();
				}
			}
		}
	}

	final protected void onOk() {
		// The menu is built once and reused on later opens.
		if (this.menu.isEmpty()) {
			for (int i = 0; i < this.menuItems.length; ++i) {
				MenuButton menuButton = new MenuButton(this.menuItems[i], i, this, this.menu);
				this.menu.addItem(menuButton);
			}
		}
		this.menu.activate();
	}

	final public void update(long elapsed) {
		if ((UiConfig.showAvatars) && (this.list.hasPendingImages) && (!this.list.busy) && (this.list.statuses.size() > 0)) {
			this.list.loadNextImage();
		}
	}

	/**
	 * An empty or null phone sends nothing; otherwise an invitation ending with the current
	 * account's uid is sent by SMS.
	 */
	final public void onDialogResult(String phone, int flags) {
		if ((phone != null) && (!"".equals(phone))) {
			SmsSender.sendSms(new StringBuffer().append("Hi，我开通了微博，你可以通过“关注我”了解我的近况，随时与我保持联系。\nhttp://t.sina.cn/").append(this.app.currentAccount.uid).toString(), phone);
		}
	}

	final public void refresh() {
		releaseResources();
		this.buildUi();
	}

	private UserCache list;
	/**
	 * Order must match the case numbers in onCommand.
	 */
	private String[] menuItems = {"打开", "刷新 (1 键)", "发表微博 (# 键)", "切换用户", "推荐好友", "检查更新"};
	private LabelItem header;
}
