/*
 * Shows the posts held by a FeedLoader as a list with previous-page and next-page entries, plus an
 * options menu and key shortcuts. setupMenu builds the title bar and list and may send the first
 * page request. onPageLoad(0) rebuilds the list from the loader's items, and onPageLoad(1) only
 * copies avatars into the rows already shown. Choosing a row leads to onIndexSelected, where
 * negative indices stand for the paging and refresh entries. update polls the loader each tick and
 * asks for the next avatar when one is pending and none is busy.
 */
package unnamed;

import com.sina.weibo.AppFlags;
import com.sina.weibo.MainController;

public final class WeiboMenuPage extends BaseScreen implements CommandListener2, IndexListener {
	/**
	 * Source of the posts and of the paging state; its pageNo is the page the list shows.
	 */
	private FeedLoader mblogPager;
	private LabelItem titleBar;
	/**
	 * The position of each label is the command number onCommand receives for it.
	 */
	private String[] menuItems = new String[]{"\u6253\u5F00", "\u5237\u65B0 (1 \u952E)", "\u53D1\u8868\u5FAE\u535A (# \u952E)",
			"\u5207\u6362\u7528\u6237", "\u63A8\u8350\u597D\u53CB"};

	public WeiboMenuPage(MainController app, FeedLoader p) {
		super(app);
		this.pageType = 38;
		this.mblogPager = p;
		this.setupMenu();
	}

	/**
	 * With the menu open, keys go to the menu; otherwise mapped keys scroll the list, go back,
	 * open the post screen or the main menu, or reload the first page.
	 */
	public final void handleKey(int key) {
		if(this.menu.open) {
			this.handleMenuKey(key);
		} else {
			switch(GraphicsUtil.mapKeyCode(key)) {
			case 1:
				if(this.listView.canSwitchBack()) {
					this.listView.onKeyAction((byte)1);
				}
				break;
			case 2:
				if(this.listView.canSwitch()) {
					this.listView.onKeyAction((byte)0);
				}
				break;
			case 3:
				break;
			case 4:
				break;
			case 5:
			case 7:
				super.handleKey(key);
				break;
			case 6:
				this.app.restoreStage(false);
				break;
			case 8:
				this.app.navigate(this.pageType, 51, 0, false);
				break;
			case 9:
				this.app.showMenu();
				break;
			case 13:
				// Reload sends page index 0 and resets pageNo to 1, the same steps as command 1
				// and the -99 entry.
				this.mblogPager.requestPage(0);
				this.mblogPager.pageNo = 1;
			}
		}

	}

	/**
	 * cmd is the menuItems index of the chosen button; command 4 opens a number input whose answer
	 * arrives in onDialogResult. The screen is marked dirty after every command.
	 */
	public final void onCommand(int cmd) {
		switch(cmd) {
		case 0:
			this.listView.activate();
			break;
		case 1:
			this.mblogPager.requestPage(0);
			this.mblogPager.pageNo = 1;
			break;
		case 2:
			this.app.navigate(this.pageType, 51, 0, false);
			break;
		case 3:
			this.app.navigate(this.pageType, 71, 0, false);
			break;
		case 4:
			new TextInputBox("\u624b\u673A\u53F7\uff1A", "", 17, 3, this, 1);
		}

		this.markDirty();
	}

	private void setupMenu() {
		this.titleBar = new LabelItem("\u5A31\u4E50");
		this.titleBar.setX(0);
		this.titleBar.setY(0);
		this.titleBar.setWidth(UiConfig.screenWidth);
		// The list fills the screen below the title bar and above the button row.
		this.listView = new ItemContainer(UiConfig.screenWidth, UiConfig.screenHeight - UiConfig.buttonHeight - this.titleBar.getHeight());
		this.listView.setY(this.titleBar.getHeight());
		this.container.addItem(this.listView);
		this.container.addItem(this.titleBar);
		this.menu.setLeftLabel("\u8FD4\u56DE");
		// The list is first built from whatever the loader already holds, before any new request
		// goes out.
		this.onPageLoad(0);
		// The static ready flag is consumed here, so only the first screen built after it was set
		// requests a page.
		if(MainController.ready) {
			MainController.ready = false;
			this.mblogPager.requestPage(0);
			this.mblogPager.pageNo = 1;
		}

	}

	/**
	 * index 0 rebuilds every row and index 1 updates avatars in place; with no items, both show a
	 * single refresh entry whose index is -99.
	 */
	public final void onPageLoad(int index) {
		if(this.mblogPager.items.size() > 0) {
			int i;
			int i2;
			if(index == 1) {
				for(i = 0; i < this.mblogPager.items.size(); ++i) {
					PostItem2 post;
					// the "previous page" entry shifts the posts by one
					if(this.mblogPager.pageNo > 1) {
						post = (PostItem2)this.listView.getItem(i + 1);
					} else {
						post = (PostItem2)this.listView.getItem(i);
					}

					WeiboStatus w = (WeiboStatus)this.mblogPager.items.elementAt(i);
					post.setAvatar(w.avatar);
				}

				AppFlags.redraw = true;
				return;
			} else if(index == 0) {
				this.listView.clearItems();
				TextItem next;
				if(this.mblogPager != null && this.mblogPager.items != null) {
					if(this.mblogPager.pageNo > 1) {
						next = new TextItem("\u4E0A\u4E00\u9875", -1, this, this.listView, (byte)1);
						this.listView.addItem(next);
					}
	
					for(i2 = 0; i2 < this.mblogPager.items.size(); ++i2) {
						WeiboStatus w = (WeiboStatus)this.mblogPager.items.elementAt(i2);
						// Each row carries its position in items, which onIndexSelected passes on
						// when the row is chosen.
						PostItem2 post = new PostItem2(w.nick, w.timeText, w.text, w.retweetText, i2, this, this.listView, w.verified);
						post.setAvatar(w.avatar);
						if(w.picUrl != null && !"".equals(w.picUrl)) {
							post.setHasBadge(true);
						}
						this.listView.addItem(post);
					}
	
					// The next-page entry appears only while posts remain: with totalCount 25 and
					// pageSize 10, page 2 shows it because 25 > 20, and page 3 does not because 25
					// > 30 fails.
					if(this.mblogPager.totalCount > this.mblogPager.pageSize * this.mblogPager.pageNo) {
						next = new TextItem("\u4E0B\u4E00\u9875", -2, this, this.listView, (byte)1);
						this.listView.addItem(next);
					}
				}
			}
		} else {
			this.listView.clearItems();
			TextItem next = new TextItem("\u8BF7\u5237\u65B0\u6570\u636E", -99, this, this.listView, (byte)1);
			this.listView.addItem(next);
		}

		this.listView.onKeyAction((byte)1);
		AppFlags.redraw = true;
	}

	/**
	 * Non-negative indices open that post; -1 and -2 step pageNo and request that page, with -1
	 * acting only above page 1.
	 */
	public final void onIndexSelected(int index) {
		if(index >= 0) {
			this.app.navigateWithData(index, 41, this.mblogPager, false);
		} else if(index == -1) {
			if(this.mblogPager.pageNo > 1) {
				this.mblogPager.requestPage(--this.mblogPager.pageNo);
			}
		} else if(index == -2) {
			this.mblogPager.requestPage(++this.mblogPager.pageNo);
		} else if(index == -99) {
			this.mblogPager.requestPage(0);
			this.mblogPager.pageNo = 1;
		}

	}

	/**
	 * Menu buttons are created on the first open only; later opens reuse them.
	 */
	protected final void onOk() {
		if(this.menu.isEmpty()) {
			for(int i = 0; i < this.menuItems.length; ++i) {
				MenuButton button = new MenuButton(this.menuItems[i], i, this, this.menu);
				this.menu.addItem(button);
			}
		}

		this.menu.activate();
	}

	public final void update(long millis) {
		// At most one avatar step per tick, because busy stays set until the loader finishes or
		// skips the current post.
		if(UiConfig.showAvatars && this.mblogPager.hasPendingImages && !this.mblogPager.busy
				&& this.mblogPager.items.size() > 0) {
			this.mblogPager.loadNextImage();
		}

		this.container.onTimer(millis);
	}

	/**
	 * Sends an invitation text message to the entered number, adding the current account's uid
	 * when an account is present; null or empty input sends nothing.
	 */
	public final void onDialogResult(String num, int serviceId) {
		if(num != null && !"".equals(num)) {
			String text;
			if(this.app.currentAccount != null) {
				text = "Hi\uFF0C\u6211\u5F00\u901A\u4E86\u5FAE\u535A\uFF0C\u4F60\u53EF\u4EE5\u901A\u8FC7\u201C\u5173\u6CE8\u6211\u201D\u4E86\u89E3\u6211\u7684\u8FD1\u51B5"
						+ "\uFF0C\u968F\u65F6\u4E0E\u6211\u4FDD\u6301\u8054\u7CFB\u3002\nhttp://t.sina.cn/" + this.app.currentAccount.uid;
			} else {
				text = "Hi\uFF0C\u770B\u770B\u5927\u5BB6\u90FD\u5728\u804A\u4EC0\u4E48\uFF1F\u52A0\u5165\u65B0\u6D6A\u5FAE\u535A,\u968F\u65F6\u968F\u5730\u5206\u4EAB\u65B0"
						+ "\u9C9C\u4E8B\u513F!\nhttp://t.sina.cn/";
			}

			SmsSender.sendSms(text, num);
		}

	}

	/**
	 * Frees the current resources and rebuilds the whole screen, which also sends the first-page
	 * request again if the ready flag is set.
	 */
	public final void refresh() {
		this.releaseResources();
		this.setupMenu();
	}
}
