/*
 * Timeline screen that lists FeedModel statuses in an ItemContainer under a tab picker, turns keys
 * and menu commands into navigation, paging and reload requests, and can send an invite SMS.
 * buildUi lays out the widgets and fills the list through onPageLoad(0). onPageLoad rebuilds the
 * list with mode 0 and only refreshes avatars with mode 1. List items report their id to
 * onIndexSelected, where ids of 0 and up open a status and the negative ids -1, -2 and -99 page
 * back, page forward or reload the feed.
 */
package unnamed;

import com.sina.weibo.AppFlags;
import com.sina.weibo.MainController;

/**
 * 主界面：展示微博时间线列表，处理分享、刷新等核心操作
 */
public final class MainMenuScreen extends BaseScreen implements CommandListener2, IndexListener {
    // 菜单选项文本
    private String[] menuItems = {"打开", "发表微博 (# 键)", "搜索 (0 键)", "切换用户", "设置", "推荐好友", "退出"};
    // 信息流数据
    private FeedModel feed;

    // 构造函数
    public MainMenuScreen(MainController app, FeedModel feedModel) {
        super(app);
        // pageType 6 is passed as the source page to every app.navigate call here.
        pageType = 6;
        this.feed = feedModel;
        buildUi();
    }

    // 按键处理
    public final void handleKey(int keyCode) {
        // While the menu is open, every key goes to it.
        if (menu.open) {
            handleMenuKey(keyCode);
            return;
        }
        // 逻辑按键码见 GraphicsUtil.mapKeyCode
        switch (GraphicsUtil.mapKeyCode(keyCode)) {
            case 1:
                // Logical keys 1 and 2 move within the list only when it allows the move;
                // otherwise nothing happens.
                if (listView.canSwitchBack()) {
                    listView.onKeyAction((byte) 1);
                    return;
                }
                break;
            case 2:
                if (listView.canSwitch()) {
                    listView.onKeyAction((byte) 0);
                    return;
                }
                break;
            case 3:
                // Keys 3 and 4 switch to pages 3 and 7 and install a slide effect between the
                // title and tab heights.
                app.navigate(pageType, 3, 0, false);
                app.screenEffect = new SlideTransition(3, UiConfig.titleHeight, UiConfig.tabHeight);
                return;
            case 4:
                app.navigate(pageType, 7, 0, false);
                app.screenEffect = new SlideTransition(4, UiConfig.titleHeight, UiConfig.tabHeight);
                return;
            case 5:
            // Logical keys 5 and 7 are left to BaseScreen.
            case 7:
                super.handleKey(keyCode);
                return;
            case 6:
                // Requests page 0 and resets pageNumber to 1, the same reload the -99 list item
                // triggers.
                feed.requestPage(0);
                feed.pageNumber = 1;
                return;
            case 8:
                // '#' opens page 51, as the menu's second entry does.
                app.navigate(pageType, 51, 0, false);
                return;
            case 9:
                // '0' calls app.showMenu, as menu command 2 does.
                app.showMenu();
                break;
            default:
                break;
        }
    }

    // 菜单命令处理
    public final void onCommand(int cmd) {
        // cmd is the MenuButton id, which equals its index in menuItems.
        switch (cmd) {
            case 0:
                listView.activate();
                break;
            case 1:
                app.navigate(pageType, 51, 0, false);
                break;
            case 2:
                app.showMenu();
                break;
            case 3:
                app.navigate(pageType, 71, 0, false);
                break;
            case 4:
                app.navigate(pageType, 44, 0, false);
                break;
            case 5:
                // This screen is passed to the input box; onDialogResult is where an entered
                // number becomes the invite SMS.
                new TextInputBox("手机号：", "", 17, 3, this, 1);
                break;
            case 6:
                app.confirmExit();
                break;
        }
        // Marks the screen for repaint after every command.
        markDirty();
    }

    // 构建主界面UI
    private void buildUi() {
        ScrollPicker tabPicker = new ScrollPicker(UiConfig.tabTitles, 4, this.app);
        tabPicker.setY(0);
        // The list fills the height between the tab picker and the bottom button strip.
        listView = new ItemContainer(UiConfig.screenWidth,
                UiConfig.screenHeight - UiConfig.buttonHeight - tabPicker.getHeight());
        listView.setY(tabPicker.getHeight());
        container.addItem(listView);
        container.addItem(tabPicker);
        menu.setRightLabel("刷新");
        onPageLoad(0);
    }

    // 条目点击回调
    public final void onIndexSelected(int index) {
        if (index >= 0) {
            // Non-negative ids are status indexes; detail page 41 receives the index and the whole
            // feed.
            app.navigateWithData(index, 41, feed, false);
            return;
        }
        if (index == -1) {
            if (feed.pageNumber > 1) {
                // Pre-decrement so the request uses the new page number; page 1 has no previous
                // page.
                feed.requestPage(--feed.pageNumber);
            }
        } else if (index == -2) {
            feed.requestPage(++feed.pageNumber);
        } else if (index == -99) {
            feed.requestPage(0);
            feed.pageNumber = 1;
        }
    }

    // 初始化菜单项
    protected final void onOk() {
        // Buttons are created only once, with ids 0..6 matching onCommand.
        if (menu.isEmpty()) {
            for (int i = 0; i < menuItems.length; i++) {
                MenuButton btn = new MenuButton(menuItems[i], i, this, menu);
                menu.addItem(btn);
            }
        }
        menu.activate();
    }

    // 页面数据加载
    public final void onPageLoad(int mode) {
        if (feed.items.size() > 0) {
            // Mode 1 only swaps avatars on existing PostItem2 rows; when pageNumber > 1 the
            // previous-page item sits at index 0, so rows are offset by one.
            if (mode == 1) {
                for (int i = 0; i < feed.items.size(); i++) {
                    PostItem2 item;
                    if (feed.pageNumber > 1) {
                        item = (PostItem2) listView.getItem(i + 1);
                    } else {
                        item = (PostItem2) listView.getItem(i);
                    }
                    item.setAvatar(((WeiboStatus) feed.items.elementAt(i)).avatar);
                }
                AppFlags.redraw = true;
                return;
            }
            if (mode == 0) {
                listView.clearItems();
                // A pending removal recorded in ListState is applied once and cleared before rows
                // are built.
                if (ListState.removeIndex != -1) {
                    feed.items.removeElementAt(ListState.removeIndex);
                    ListState.removeIndex = -1;
                }
                if (feed != null && feed.items != null) {
                    if (feed.pageNumber > 1) {
                        TextItem prevItem = new TextItem("上一页", -1, this, listView, (byte) 1);
                        listView.addItem(prevItem);
                    }
                    for (int i = 0; i < feed.items.size(); i++) {
                        WeiboStatus status = (WeiboStatus) feed.items.elementAt(i);
                        // Row id i lets onIndexSelected look the status up by its position in
                        // feed.items.
                        PostItem2 postItem = new PostItem2(status.nick, status.timeText, status.text,
                                status.retweetText, i, this, listView, status.verified);
                        postItem.setAvatar(status.avatar);
                        if (status.picUrl != null && !"".equals(status.picUrl)) {
                            postItem.setHasBadge(true);
                        }
                        listView.addItem(postItem);
                    }
                    // The next-page item appears while more items remain: totalCount 45 with
                    // pageSize 20 shows it on page 2 (45 > 40) but not on page 3 (45 > 60 fails).
                    if (feed.totalCount > feed.pageSize * feed.pageNumber) {
                        TextItem nextItem = new TextItem("下一页", -2, this, listView, (byte) 1);
                        listView.addItem(nextItem);
                    }
                }
            }
        } else {
            // An empty feed shows a single reload item with id -99.
            listView.clearItems();
            TextItem refreshItem = new TextItem("请刷新数据", -99, this, listView, (byte) 1);
            listView.addItem(refreshItem);
        }
        // Reached for mode 0, for an empty feed and for other modes; sends the list the same
        // action as logical key 1.
        listView.onKeyAction((byte) 1);
        AppFlags.redraw = true;
    }

    // 定时更新回调
    public final void update(long deltaTime) {
        // At most one image load starts per tick, and only when avatars are on, images are
        // pending, the feed is not busy and it has items.
        if (UiConfig.showAvatars && feed.hasPendingImages && !feed.busy && feed.items.size() > 0) {
            feed.loadNextImage();
        }
        container.onTimer(deltaTime);
    }

    // 短信分享功能
    public final void onDialogResult(String phone, int mode) {
        // Null or empty input sends nothing, and mode is not read; the message includes the
        // current account's uid.
        if (phone != null && !"".equals(phone)) {
            SmsSender.sendSms(
                    "Hi，我开通了微博，你可以通过“关注我”了解我的近况，随时与我保持联系。\nhttp://t.sina.cn/"
                            + app.currentAccount.uid,
                    phone);
        }
    }

    // 页面刷新
    public final void refresh() {
        releaseResources();
        buildUi();
    }
}
