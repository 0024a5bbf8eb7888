/*
 * Shows user search results under a title bar naming the keyword. Each UserSession becomes a
 * PostItem2 row, with optional previous and next text rows carrying indices -1 and -2.
 * onIndexSelected turns those indices into page searches, and a non-negative index opens that
 * user. update fetches avatars one at a time, and onPageLoad(1) copies them into the existing
 * rows.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import com.sina.weibo.AppFlags;
import com.sina.weibo.MainController;

public final class SearchResultScreen extends BaseScreen implements IndexListener {
	private UserSearchModel resultSet;
	
	public SearchResultScreen(MainController app, UserSearchModel searchModel) {
		super(app);
		pageType = 20;
		resultSet = searchModel;
		buildUi();
	}
	
	private void buildUi() {
		TitleBar titleBar = new TitleBar("搜索：" + resultSet.keyword);
		titleBar.setX(0);
		titleBar.setY(0);
		titleBar.setWidth(UiConfig.screenWidth);
		container.addItem(titleBar);
		
		// The list fills the screen below the title bar and above the bottom softkey bar.
		listView = new ItemContainer(UiConfig.screenWidth, UiConfig.screenHeight - titleBar.getHeight() - UiConfig.buttonHeight);
		listView.setY(titleBar.getHeight());
		container.addItem(listView);
		
		onPageLoad(0);
	}
	
	public final void onPageLoad(int loadType) {
		if (resultSet.results.size() > 0) {
			if (loadType == 1) {
				for (int i = 0; i < resultSet.results.size(); i++) {
					PostItem2 item;
					// On pages after the first, row 0 is the previous-page item, so result i is
					// row i+1.
					if (resultSet.page > 1) {
						item = (PostItem2) listView.getItem(i + 1);
					} else {
						item = (PostItem2) listView.getItem(i);
					}
					UserSession session = (UserSession) resultSet.results.elementAt(i);
					item.setAvatar(session.avatar);
				}
				AppFlags.redraw = true;
				return;
			} else if (loadType == 0) {
				// Type 0 rebuilds every row from the current results.
				listView.clearItems();
				
				if (resultSet != null && resultSet.results != null) {
					if (resultSet.page > 1) {
						TextItem prevItem = new TextItem("上一页", -1, this, listView, (byte) 1);
						listView.addItem(prevItem);
					}
					
					for (int i = 0; i < resultSet.results.size(); i++) {
						UserSession session = (UserSession) resultSet.results.elementAt(i);
						PostItem2 item = new PostItem2(
								session.nickname,
								session.province,
								UiConfig.fansCountLabel + " " + session.fansCount,
								"",
								i,
								this,
								listView,
								session.verified);
						item.setAvatar(session.avatar);
						listView.addItem(item);
					}
					
					// Next appears only if results remain: total 45, page size 20, page 2 gives 45
					// > 40, so it is shown.
					if (resultSet.totalCount > resultSet.pageSize * resultSet.page) {
						TextItem nextItem = new TextItem("下一页", -2, this, listView, (byte) 1);
						listView.addItem(nextItem);
					}
				}
			}
		}
		listView.onKeyAction((byte) 1);
		AppFlags.redraw = true;
	}
	
	/**
	 * -1 goes back a page with a floor of 1, -2 goes forward, and -99 reruns page 0 and resets the
	 * page to 1, as key 5 does.
	 */
	public final void onIndexSelected(int index) {
		if (index >= 0) {
			UserSession session = (UserSession) resultSet.results.elementAt(index);
			app.loadUrl(session.nickname);
		} else if (index == -1) {
			if (resultSet.page > 1) {
				resultSet.page--;
				resultSet.search(resultSet.page);
			}
		} else if (index == -2) {
			resultSet.page++;
			resultSet.search(resultSet.page);
		} else if (index == -99) {
			resultSet.search(0);
			resultSet.page = 1;
		}
	}
	
	/**
	 * Mapped keys 1 and 2 move within the list only when it allows, 6 restores the previous stage,
	 * 5 refreshes, and 7 falls to the base handler.
	 */
	public final void handleKey(int keyCode) {
		byte mappedKey = GraphicsUtil.mapKeyCode(keyCode);
		switch (mappedKey) {
		case 1:
			if (listView.canSwitchBack()) {
				listView.onKeyAction((byte) 1);
			}
			break;
		case 2:
			if (listView.canSwitch()) {
				listView.onKeyAction((byte) 0);
			}
			break;
		case 6:
			app.restoreStage(false);
			break;
		case 7:
			super.handleKey(keyCode);
			break;
		case 5:
			resultSet.search(0);
			resultSet.page = 1;
		}
	}
	
	public final void paint(Graphics g) {
		try {
			container.paintAt(g);
			GraphicsUtil.drawBottomBar(g, "刷新", "返回", null);
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
	}
	
	public final void update(long deltaTime) {
		// Avatars are fetched only when they are shown, some remain, the model is idle and there
		// are results.
		if (UiConfig.showAvatars && resultSet.hasPendingImages && !resultSet.busy && resultSet.results.size() > 0) {
			resultSet.loadNextImage();
		}
	}
	
	public final void refresh() {
		releaseResources();
		buildUi();
	}
}
