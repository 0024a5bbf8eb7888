/*
 * Shows one private-message conversation from a PostView as a paged list and lets the user reply
 * or open the contact's page. buildUi adds a title and the list and fills it through onPageLoad.
 * The previous and next entries (indexes -1 and -2) change thread.page and call loadPage, and text
 * typed into the reply box goes to thread.sendMessage.
 */
package unnamed;

import com.sina.weibo.AppFlags;
import com.sina.weibo.MainController;

public final class MessageScreen extends BaseScreen implements IndexCallback, CommandListener2, IndexListener {

	public MessageScreen(MainController controller, PostView postView) {
		super(controller);
		this.replyItems = new String[]{"回信", "进入博主首页"};
		this.pageType = 18;
		this.thread = postView;
		this.buildUi();
	} 
	
	final public void onCommand(int eventType) {
		// Without an account, events below 3 (both menu entries) only show the sign-in alert.
		if (this.app.currentAccount == null && eventType < 3) {
			this.app.showRegAlert("只有登录用户才能使用该功能！");
			this.markDirty();
			return;
		}
		switch (eventType) {
			case 0:
				// The reply box accepts up to 300 characters, and its text returns through
				// onDialogResult.
				new TextInputBox(new StringBuffer().append("给").append(this.thread.contact.nick).append("回信：").toString(), "", 300, 0, this, 1);
				break;
			case 1:
				this.app.loadUrl(this.thread.contact.nick);
				break;
		}
		this.markDirty();
	} 
	
	final public void handleKey(int keyCode) {
		if (this.menu.open) {
			this.handleMenuKey(keyCode);
		} else {
			// Mapped 6 restores the previous stage, 1 and 2 move within the list when it allows,
			// and 5 and 7 go to the base handler.
			switch (GraphicsUtil.mapKeyCode(keyCode)) {
				case 6:
					this.app.restoreStage(false);
					break;
				case 1:
					if (this.listView.canSwitchBack()) {
						this.listView.onKeyAction((byte) 1);
					}
					break;
				case 2:
					if (this.listView.canSwitch()) {
						this.listView.onKeyAction((byte) 0);
					}
					break;
				case 5:
				case 7:
					super.handleKey(keyCode);
					break;
			}
		}
	} 
	
	private void buildUi() {
		LabelItem labelItem = new LabelItem("私信记录");
		labelItem.setWidth(UiConfig.screenWidth);
		this.container.addItem(labelItem);
		this.listView = new ItemContainer(UiConfig.screenWidth, UiConfig.screenHeight - labelItem.getHeight() - UiConfig.buttonHeight);
		this.listView.setY(labelItem.getHeight());
		this.container.addItem(this.listView);
		this.onPageLoad(0);
	} 
	
	/**
	 * The argument is not read. With no messages the old rows are kept, and only the key action
	 * and redraw run.
	 */
	final public void onPageLoad(int pageType) {
		if (this.thread.messages.size() > 0) {
			this.listView.clearItems();
			if (this.thread != null && this.thread.messages != null) {
				if (this.thread.page > 1) {
					TextItem textItem = new TextItem("上一页", -1, this, this.listView, (byte) 1);
					this.listView.addItem(textItem);
				}
				for (int i = 0; i < this.thread.messages.size(); i++) {
					PostData postData;
					ValueItem valueItem = new ValueItem((postData = (PostData) this.thread.messages.elementAt(i)).displayText, postData.displayTime, postData.content, i, this, this.listView);
					// Messages of type 0 get a highlight color.
					if (postData.type == 0) {
						valueItem.setHighlight(10037248);
					}
					this.listView.addItem(valueItem);
				}
				// Next is offered while messages remain past this page: with 25 messages and
				// pageSize 10, page 2 shows it (25 > 20) and page 3 does not (25 > 30 fails).
				if (this.thread.messageCount > this.thread.pageSize * this.thread.page) {
					TextItem textItem = new TextItem("下一页", -2, this, this.listView, (byte) 1);
					this.listView.addItem(textItem);
				}
			}
		}
		this.listView.onKeyAction((byte) 1);
		AppFlags.redraw = true;
	} 
	
	final public void onIndexSelected(int selectedIndex) {
		if (selectedIndex < 0) {
			if (selectedIndex == -1) {
				// Previous stops at page 1, and next relies on the entry only being shown while
				// more messages exist.
				if (this.thread.page > 1) {
					this.thread.page--;
					this.thread.loadPage(this.thread.page);
				}
			} else {
				if (selectedIndex == -2) {
					this.thread.page++;
					this.thread.loadPage(this.thread.page);
				}
			}
		}
	} 
	
	final public void onDialogResult(String content, int extraFlag) {
		// Null or empty replies are dropped without a request.
		if (content != null && !"".equals(content)) {
			this.thread.sendMessage(content);
		}
	} 
	
	final protected void onOk() {
		if (this.menu.isEmpty()) {
			for (int i = 0; i < this.replyItems.length; i++) {
				MenuButton menuButton = new MenuButton(this.replyItems[i], i, this, this.menu);
				this.menu.addItem(menuButton);
			}
		}
		this.menu.activate();
	} 
	
	public final void onHeaderSelected(int selectedIndex) {
		// Only header index 1 acts, opening the contact by nick.
		if (selectedIndex == 1) {
			this.app.loadUrl(this.thread.contact.nick);
		}
	} 
	
	public final void refresh() {
		this.releaseResources();
		this.buildUi();
	} 
	
	private PostView thread;
	private String[] replyItems;
}
