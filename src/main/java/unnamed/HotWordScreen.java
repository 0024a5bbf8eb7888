/*
 * Lists the hot words held by an ImageView model and starts a post search for the chosen word.
 * Each row's index is the word's position in the model's items, and onIndexSelected uses it to
 * look the word up. onPageLoad rebuilds every row from the model, so it can be called again after
 * the model changes.
 */
package unnamed;

import com.sina.weibo.AppFlags;
import com.sina.weibo.MainController;

/**
 * 热门话题（界面 101）：ImageView 读到的热词，选中一个就搜索相关微博。
 */
public final class HotWordScreen extends BaseScreen implements IndexListener {
	private ImageView words;

	public HotWordScreen(MainController app, ImageView words) {
		super(app);
		pageType = 101;
		this.words = words;
		LabelItem header = new LabelItem("热门话题");
		header.setX(0);
		header.setY(0);
		header.setWidth(UiConfig.screenWidth);
		listView = new ItemContainer(UiConfig.screenWidth, UiConfig.screenHeight - UiConfig.buttonHeight - header.getHeight());
		listView.setY(header.getHeight());
		container.addItem(listView);
		container.addItem(header);
		menu.setLeftLabel("搜索");
		onPageLoad(0);
	}

	public final void onPageLoad(int mode) {
		listView.clearItems();
		for (int i = 0; i < words.items.size(); i++) {
			HotWord word = (HotWord) words.items.elementAt(i);
			// The word's hot value goes in the third text slot; the other text slots stay empty.
			listView.addItem(new PostItem2(word.word, "", word.hot, "", i, this, listView, false));
		}
		listView.onKeyAction((byte) 1);
		AppFlags.redraw = true;
	}

	public final void onIndexSelected(int index) {
		// Uses target 14 with the word, the same target the post screen uses for topic links.
		app.navigateWithData(pageType, 14, ((HotWord) words.items.elementAt(index)).word, false);
	}

	public final void handleKey(int keyCode) {
		switch (GraphicsUtil.mapKeyCode(keyCode)) {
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
		case 5:
		case 7:
			listView.activate();
			break;
		case 6:
			// The back key returns to the previous stage.
			app.restoreStage(false);
			break;
		}
	}
}
