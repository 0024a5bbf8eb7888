/*
 * Shows one page of posts from a FeedLoader as a list under a title bar, with previous and next
 * rows and a soft menu. Key presses, menu choices and row selections become page requests or
 * navigation. onPageLoad(0) rebuilds the rows from the model's items, while onPageLoad(1) only
 * copies avatars onto existing rows. update starts one portrait download at a time when avatars
 * are enabled and the model is idle. A first-page request passes 0 and then sets pageNo to 1;
 * later pages pass pageNo itself.
 */
package unnamed;

import com.sina.weibo.AppFlags;
import com.sina.weibo.MainController;

public final class MicroblogScreen extends BaseScreen implements CommandListener2, IndexListener {

	/**
	 * Order must match the ids onCommand switches on, because onOk uses each array index as its
	 * button's id.
	 */
	private String[] menuItems = {"打开", "刷新 (1 键)", "发表微博 (# 键)", "切换用户", "推荐好友"};
	private LabelItem titleBar;

	private FeedLoader pageModel;

	public MicroblogScreen(MainController app, FeedLoader model) {
		super(app);
		pageType = 37;
		pageModel = model;
		initUi();
	}

	/**
	 * While the menu is open, keys go to the menu. Otherwise the mapped code picks the action: 3
	 * and 4 do nothing, 5 and 7 go to the base handler, and unlisted codes are ignored.
	 */
	public final void handleKey(int key) {

		if (!menu.open) {
			byte gameKey = GraphicsUtil.mapKeyCode(key);
			switch (gameKey) {

				case 9: {
					app.showMenu();
					break;
				}
				case 3: {
					break;
				}
				case 4: {
					break;
				}
				case 1: {
					// Codes 1 and 2 move list focus back or forward, but only when the list
					// reports that it can.
					if (listView.canSwitchBack()) {
						listView.onKeyAction((byte) 1);
					};
					break;
				}
				case 2: {
					if (listView.canSwitch()) {
						listView.onKeyAction((byte) 0);
					};
					break;
				}
				// Same effect as menu item 1: request page 0, then reset pageNo to 1.
				case 13: {
					// Refresh
					pageModel.requestPage(0);
					pageModel.pageNo = 1;
					break;
				}
				case 8: {
					//create post
					app.navigate(pageType, 51, 0, false);
					break;
				}
				case 6: {
					app.restoreStage(false);
					break;
				}
				case 5:					
				case 7:
				{
					super.handleKey(key);
					break;
				}
			}
		} else {
			handleMenuKey(key);
		}

	}	
	

	/**
	 * Ids match menuItems indexes, and every command ends in markDirty. Id 4 opens a phone-number
	 * box that reports back through onDialogResult.
	 */
	public final void onCommand(int cmd) {
		switch (cmd) {
			case 0: {
				listView.activate();
				break;
			}
			case 1: {
				pageModel.requestPage(0);
				pageModel.pageNo = 1;
				break;
			}
			case 2: {
				app.navigate(pageType, 51, 0, false);
				break;
			}
			case 3: {
				app.navigate(pageType, 71, 0, false);
				break;
			}
			case 4: {
				new TextInputBox("手机号：", "", 17, 3, this, 1);
				break;
			}
		}
		markDirty();
	}

	private void initUi() {
		titleBar = new LabelItem("微小说");
		titleBar.setX(0);
		titleBar.setY(0);
		titleBar.setWidth(UiConfig.screenWidth);

		// The list fills the height between the title and button bars. For example, a 320 screen
		// minus a 30 button bar and a 20 title gives 270.
		listView = new ItemContainer(UiConfig.screenWidth, UiConfig.screenHeight - UiConfig.buttonHeight - titleBar.getHeight());
		listView.setY(titleBar.getHeight());

		container.addItem(listView);
		container.addItem(titleBar);

		menu.setRightLabel("返回");

		// fill the list from the model's current data
		onPageLoad(0);

		// The static flag is consumed once, so only the first build after it is set fetches;
		// refresh rebuilds from the current data without a fetch.
		if (MainController.ready) {
			// pending initial request: fetch the first page
			MainController.ready = false;
			pageModel.requestPage(0);
			pageModel.pageNo = 1;
		}
	}

	/**
	 * Type 1 only updates avatars and type 0 fully rebuilds; an empty model shows a single refresh
	 * row (id -99) whatever the type.
	 */
	public final void onPageLoad(int type) {
		if (pageModel.items.size() > 0) {

			if (type == 1) {
				for (int i = 0; i < pageModel.items.size(); ++i) {
					PostItem2 item;
					// When pageNo is above 1, row 0 is the previous-page entry, so post i sits at
					// row i+1.
					if (pageModel.pageNo > 1) {
						item = (PostItem2) listView.getItem(i + 1);
					} else {
						item = (PostItem2) listView.getItem(i);
					}

					WeiboStatus status = (WeiboStatus) pageModel.items.elementAt(i);
					item.setAvatar(status.avatar);
				}
				AppFlags.redraw = true;
				return;
			}

			if (type == 0) {

				listView.clearItems();
				if (pageModel != null && pageModel.items != null) {
					if (pageModel.pageNo > 1) {
						TextItem ti = new TextItem("上一页", -1, this, listView, (byte) 1);
						listView.addItem(ti);
					}

					for (int i = 0; i < pageModel.items.size(); ++i) {

						WeiboStatus status = (WeiboStatus) pageModel.items.elementAt(i);

						PostItem2 item = new PostItem2(status.nick, status.timeText, status.text, status.retweetText, i, this, listView, status.verified);							
						item.setAvatar(status.avatar);
						if (status.picUrl != null && !"".equals(status.picUrl)) {
							item.setHasBadge(true);
						}

						listView.addItem(item);
					}

					// Example: with a total of 45 and a page size of 10, page 4 shows next (45 >
					// 40) but page 5 does not (45 > 50 is false).
					if (pageModel.totalCount > pageModel.pageSize * pageModel.pageNo) {
						TextItem ti = new TextItem("下一页", -2, this, listView, (byte) 1);
						listView.addItem(ti);
					}
				}
			}
		} else {
			listView.clearItems();
			TextItem refreshItem = new TextItem("请刷新数据", -99, this, listView, (byte) 1);
			listView.addItem(refreshItem);
		}

		listView.onKeyAction((byte) 1);
		AppFlags.redraw = true;
	}

	/**
	 * A non-negative idx is a post index in the model, passed on for detail navigation. The
	 * negative ids come from the special rows built in onPageLoad: -1 previous, -2 next and -99
	 * refresh.
	 */
	public final void onIndexSelected(int idx) {
		if (idx >= 0) {
			app.navigateWithData(idx, 41, pageModel, false);
		} else if (idx == -1) {
			// Previous is ignored on page 1.
			if (pageModel.pageNo > 1) {
				--pageModel.pageNo;
				pageModel.requestPage(pageModel.pageNo);
			}
		} else if (idx == -2) {
			++pageModel.pageNo;
			pageModel.requestPage(pageModel.pageNo);
		} else if (idx == -99) {
			pageModel.requestPage(0);
			pageModel.pageNo = 1;
		}
	}

	protected final void onOk() {
		// Buttons are built on the first OK only; later opens reuse them.
		if (menu.isEmpty()) {
			for (int i = 0; i < menuItems.length; ++i) {
				MenuButton item = new MenuButton(menuItems[i], i, this, menu);
				menu.addItem(item);
			}
		}
		this.menu.activate();
	}

	public final void update(long interval) {
		if (UiConfig.showAvatars && pageModel.hasPendingImages && !pageModel.busy && pageModel.items.size() > 0) {
			pageModel.loadNextImage();
		}

		container.onTimer(interval);
	}

	/**
	 * A null or empty number sends nothing. With a signed-in account, the invitation ends with
	 * that account's uid.
	 */
	public final void onDialogResult(String deliverMobile, int type) {
		if (deliverMobile != null && !"".equals(deliverMobile)) {
			if (app.currentAccount != null) {
				StringBuffer content = new StringBuffer();
				content.append("Hi，我开通了微博，你可以通过“关注我”了解我的近况，随时与我保持联系。\nhttp://t.sina.cn/");
				content.append(app.currentAccount.uid);
				SmsSender.sendSms(content.toString(), deliverMobile);
			} else {
				SmsSender.sendSms("Hi，看看大家都在聊什么？加入新浪微博,随时随地分享新鲜事儿!\nhttp://t.sina.cn/", deliverMobile);
			}
		}
	}

	/**
	 * Release must come first because initUi creates the title bar and list anew and adds them to
	 * the container.
	 */
	public final void refresh() {
		this.releaseResources();
		this.initUi();
	}
}
