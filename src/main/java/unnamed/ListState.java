/*
 * Shows one post from a BlogActions list at position index, with header, rich text and picture;
 * the left and right keys step through the list. Menu and header actions go through doAction.
 * doAction either calls the list directly or opens a text box or confirm dialog, whose answer
 * returns in onDialogResult or onConfirm. Links tapped in the text come back through handleResult.
 */
package unnamed;

import com.sina.weibo.AppFlags;
import com.sina.weibo.MainController;
import com.sina.weibo.WeiboMIDlet;

/**
 * 微博正文（界面 41）：列表中的一条微博，带链接的正文、图片，
 * 以及评论、转发、删除、收藏、查看评论、博主首页。
 */
public final class ListState extends BaseScreen implements IndexCallback, CommandListener2, ConfirmListener, ActionSink {
	/** 刚删除的条目在“我的微博”列表中的位置，-1 表示没有 */
	public static int removeIndex = -1;
	private BlogActions list;
	private int index;
	private boolean showPicture;

	public ListState(MainController app, Object list, int index) {
		super(app);
		pageType = 41;
		this.list = (BlogActions) list;
		this.index = index;
		onPageLoad(0);
	}

	/**
	 * index must stay inside the list; the key handler only moves it within 0..size-1.
	 */
	private WeiboStatus status() {
		return (WeiboStatus) list.items.elementAt(index);
	}

	public final void onPageLoad(int mode) {
		WeiboStatus status = status();
		// The whole screen is rebuilt on each load, so the old items are released before new ones
		// are added.
		releaseResources();
		PostItem header = new PostItem(status.avatar, status.nick, status.timeText, status.repostCount, status.commentCount, this);
		container.addItem(header);
		listView = new ItemContainer(UiConfig.screenWidth, UiConfig.screenHeight - UiConfig.buttonHeight - header.getHeight());
		listView.setY(header.getHeight());
		container.addItem(listView);
		listView.addItem(new RichText(status.text, status.retweetText, listView, this));
		if (status.picture != null) {
			ImageView2 picture = new ImageView2(GraphicsUtil.createThumbnail(status.picture));
			picture.setWidth(UiConfig.screenWidth);
			picture.setAlignment(9);
			listView.addItem(picture);
			// A picture asked for by viewImage is opened once, on the first rebuild that finds it
			// loaded.
			if (showPicture) {
				showPicture = false;
				app.showImage(status.picture);
			}
		} else if (UiConfig.autoLoadImages && status.picUrl != null && status.picUrl.length() > 0) {
			status.loadPicture();
		}
		// For example, index 0 in a list of 20 gives "(1/20)".
		menu.setTitle("(" + (index + 1) + "/" + list.items.size() + ")");
		AppFlags.redraw = true;
	}

	public final void viewImage() {
		if (status().picUrl == null || status().picUrl.length() == 0) {
			app.showAlert("这条微博没有图片");
			return;
		}
		showPicture = true;
		status().loadPicture();
	}

	public final void doAction(int action) {
		WeiboStatus status = status();
		switch (action) {
		case 0:
			// The last argument returns as the type in onDialogResult: 0 for a comment, 1 for a
			// repost.
			new TextInputBox("评论：", "", 140, 0, this, 0);
			break;
		case 1:
			new TextInputBox("转发理由：", "", 140, 0, this, 1);
			break;
		case 2:
			app.showConfirm("delete", "是否删除此微博？", this);
			break;
		case 3:
			list.favorite(index);
			break;
		case 4:
			app.navigateWithData(index, 81, status, false);
			break;
		case 5:
			app.loadData(status.nick, status.authorId);
			break;
		}
	}

	protected final void onOk() {
		WeiboStatus status = status();
		// The delete entry is offered only when the author id equals the logged-in account's uid;
		// other people's posts get the author-page entry instead.
		boolean own = app.currentAccount != null && status.authorId != null && status.authorId.equals(app.currentAccount.uid);
		boolean picture = status.picUrl != null && status.picUrl.length() > 0;
		// The image entry appears only when the post has a picture URL, which gives four menu
		// variants.
		app.showList(own ? (picture ? new String[] { "评论", "转发", "删除", "收藏", "图像", "查看评论" }
				: new String[] { "评论", "转发", "删除", "收藏", "查看评论" })
				: (picture ? new String[] { "评论", "转发", "收藏", "图像", "查看评论", "博主首页" }
				: new String[] { "评论", "转发", "收藏", "查看评论", "博主首页" }));
	}

	public final void handleKey(int keyCode) {
		switch (GraphicsUtil.mapKeyCode(keyCode)) {
		case 1:
			listView.canSwitchBack();
			break;
		case 2:
			listView.canSwitch();
			break;
		case 3:
			// Steps to the previous or next post only while one exists, then rebuilds the screen.
			if (index > 0) {
				index--;
				onPageLoad(0);
			}
			break;
		case 4:
			if (index < list.items.size() - 1) {
				index++;
				onPageLoad(0);
			}
			break;
		case 5:
			onOk();
			break;
		case 6:
			app.restoreStage(false);
			break;
		case 7:
			listView.activate();
			break;
		}
	}

	public final void onHeaderSelected(int item) {
		doAction(5);
	}

	public final void onDialogResult(String text, int type) {
		// Both a null text and an empty one are refused with an alert.
		if (text == null || "".equals(text)) {
			app.showAlert("内容不能为空");
		} else if (type == 0) {
			list.comment(index, text);
		} else {
			list.repost(index, text);
		}
	}

	public final void onConfirm(int key, String tag) {
		// Mapped keys 5 and 7 confirm and 6 cancels; any other key leaves the dialog open.
		byte action = GraphicsUtil.mapKeyCode(key);
		if (action == 5 || action == 7) {
			app.dismissDialog();
			if ("delete".equals(tag)) {
				list.delete(index);
			} else {
				// The only other tag raised here is the link question, so confirming it quits the
				// application.
				WeiboMIDlet.instance.quitApp();
			}
		} else if (action == 6) {
			app.dismissDialog();
		}
	}

	public final void handleResult(int type, String value) {
		if (type == 1) {
			app.loadUrl(value);
		} else if (type == 2) {
			app.navigateWithData(pageType, 14, value, false);
		} else if (type == 3) {
			GraphicsUtil.openUrl(value);
			// After the link is opened, the user is asked to close the client if the controller's
			// netClosed flag is set.
			if (MainController.netClosed) {
				app.showConfirm("url", "打开链接需要关闭客户端程序，是否确定关闭？", this);
			}
		}
	}

	public final void refresh() {
		onPageLoad(0);
	}
}
