/*
 * Displays a title bar above a paged list of posts held by a FeedLoader, with an options menu,
 * paging items and an input box for sending an invitation SMS. initLayout lays out the screen,
 * fills the list and, only while MainController.ready is set, asks for the first page. onPageLoad
 * turns the loader's items into list items, either by rebuilding the list or by only swapping
 * avatars, and update starts image loading one step per tick. Keys, menu commands and list
 * selections all lead to a few loader requests or navigations, and they share the loader's pageNo
 * as the page counter.
 */
package unnamed;

import com.sina.weibo.AppFlags;
import com.sina.weibo.MainController;
import javax.microedition.lcdui.TextField;

/**
 * 带标题栏的微博列表页面。
 *
 */
public final class HomeScreen2 extends BaseScreen
implements CommandListener2, IndexListener {

    /** 选项按钮标签。 */
    private String[] menuItems = {
            "打开",
            "刷新 (1 键)",
            "发表微博 (# 键)",
            "切换用户",
            "推荐好友"
    };

    /** 用户的微博列表。 */
    private FeedLoader timeline;

    /** 标题栏对象。 */
    private TitleBar titleBar;

    /**
     * Constructor.
     */
    public HomeScreen2(final MainController app, final FeedLoader list) {
        super(app);
        this.pageType = 39;
        this.timeline = list;
        initLayout();
    }

    public final void handleKey(final int keyCode) {

        if (menu.open) {
            handleMenuKey(keyCode);
            return;
        }

        final byte action = GraphicsUtil.mapKeyCode(keyCode);
        switch (action) {

            case 1:
                if (listView.canSwitchBack()) listView.onKeyAction((byte) 1);
                return;

            case 2:
                if (listView.canSwitch()) listView.onKeyAction((byte) 0);
                return;

            // Actions 3 and 4 are consumed and do nothing on this screen.
            case 3:
                return;

            case 4:
                return;

            case 5:
            case 7:
                super.handleKey(keyCode);
                return;

            case 6:
                app.restoreStage(false);
                return;

            case 8:
                // Same navigation as command 2 in onCommand.
                app.navigate(pageType, 51, 0, false);
                return;

            case 9:
                app.showMenu();
                return;

            case 13:
                // Same refresh as command 1: requests page 0 and resets pageNo to 1.
                timeline.requestPage(0);
                timeline.pageNo = 1;
                break;

        } // switch
    }

    public final void onCommand(final int commandId) {
        switch (commandId) {

            case 0:
                listView.activate();
                break;

            case 1:
                timeline.requestPage(0);
                timeline.pageNo = 1;
                break;

            case 2:
                app.navigate(pageType, 51, 0, false);
                break;

            case 3:
                app.navigate(pageType, 71, 0, false);
                break;

            case 4:
                new TextInputBox("手机号：", "", 17, TextField.PHONENUMBER, this, 1);
                break;

        } // switch
        markDirty();
    }

    /**
     * 初始化页面UI。
     */
    private void initLayout() {

        titleBar = new TitleBar("笑话");
        titleBar.setX(0);
        titleBar.setY(0);
        titleBar.setWidth(UiConfig.screenWidth);

        listView = new ItemContainer(UiConfig.screenWidth, UiConfig.screenHeight
                - UiConfig.buttonHeight - titleBar.getHeight());
        listView.setY(titleBar.getHeight());
        container.addItem(listView);
        container.addItem(titleBar);

        menu.setRightLabel("返回");

        // Runs before any request, so the list shows the current items, or the refresh placeholder
        // when there are none.
        onPageLoad(0);

        // The first layout that sees the static flag set clears it and requests data, so a later
        // refresh rebuilds the layout without a new request unless the flag is set again.
        if (MainController.ready) {
            MainController.ready = false;
            timeline.requestPage(0);
            timeline.pageNo = 1;
        }
    }

    /**
     * 刷新列表: 1 时只更新头像, 0 时重建列表。
     */
    public final void onPageLoad(final int busyStatus) {

        if (timeline.items.size() > 0) {
            
            if (busyStatus == 1) {
                // Status 1 expects a list already built by status 0 from the same items; it only
                // changes avatars and returns before the focus step at the end.
                int itemCount = timeline.items.size();
                for (int i = 0; i < itemCount; i++) {
                    // 取出已有的列表项, 有上一页按钮时下标后移一位。
                    PostItem2 post;
                    if (timeline.pageNo > 1) {
                        post = (PostItem2) this.listView.getItem(i + 1);
                    } else {
                        post = (PostItem2) this.listView.getItem(i);
                    }
                    post.setAvatar(((WeiboStatus) timeline.items.elementAt(i)).avatar);
                }
                AppFlags.redraw = true;
                return;

            } else if (busyStatus == 0) {
                this.listView.clearItems();
                if (timeline != null && timeline.items != null) {
                    if (timeline.pageNo > 1) {
                        final TextItem up = new TextItem("上一页", -1, this, listView, (byte) 1);
                        listView.addItem(up);
                    }

                    for (int i = 0; i < timeline.items.size(); ++i) {
                        final WeiboStatus thisItem = (WeiboStatus) timeline.items.elementAt(i);
                        final PostItem2 post = new PostItem2(thisItem.nick, thisItem.timeText,
                                thisItem.text, thisItem.retweetText, i, this, listView, thisItem.verified);

                        post.setAvatar(thisItem.avatar);
                        if (thisItem.picUrl != null && !"".equals(thisItem.picUrl)) post.setHasBadge(true);
                        listView.addItem(post);
                    }

                    // For example, with totalCount 45 and pageSize 20, page 2 gets the next item
                    // because 45 > 40, while page 3 does not because 45 > 60 is false.
                    if (timeline.totalCount > (timeline.pageSize * timeline.pageNo)) {
                        final TextItem down = new TextItem("下一页", -2, this, listView, (byte) 1);
                        listView.addItem(down);
                    }
                }
            }
        } else {
            this.listView.clearItems();
            // The placeholder's index -99 is treated as a refresh by onIndexSelected.
            final TextItem down = new TextItem("请刷新数据", -99, this, listView, (byte) 1);
            listView.addItem(down);
        }

        // Reached after a rebuild or the placeholder, and also when items exist but busyStatus is
        // neither 0 nor 1, where the list is left as it was.
        listView.onKeyAction((byte) 1);
        AppFlags.redraw = true;
    }

    public final void onIndexSelected(int index) {
        if (index >= 0) {
            // A post selection passes its position and the whole loader on to the next screen.
            app.navigateWithData(index, 41, timeline, false);
        } else {
            if (index == -1) {
                // Going back stops at page 1; going forward has no check here because the next
                // page item only exists while more posts remain.
                if (timeline.pageNo > 1) {
                    timeline.pageNo--;
                    timeline.requestPage(timeline.pageNo);
                }
            } else if (index == -2) {
                ++timeline.pageNo;
                timeline.requestPage(timeline.pageNo);
            } else if (index == -99) {
                timeline.requestPage(0);
                timeline.pageNo = 1;
            }
        }
    }

    /**
     * 填充选项菜单 (仅在菜单为空时) 并重新排布。
     */
    protected final void onOk() {

        // 动态菜单按钮。
        if (menu.isEmpty()) {
            for (int i = 0; i < this.menuItems.length; i++) {
                final MenuButton item = new MenuButton(menuItems[i], i, this, menu);
                menu.addItem(item);
            }
        }

        menu.activate();
    }

    public final void update(final long ms) {

        // At most one image load starts per tick, and only when the avatar option is on and the
        // loader is idle, has pending images and holds items.
        if (UiConfig.showAvatars && timeline.hasPendingImages && !timeline.busy
                && timeline.items.size() > 0) {
            timeline.loadNextImage();
        }

        container.onTimer(ms);
    }

    /**
     * 输入框回调, 向输入的手机号发送推荐短信。
     * @param phoneNumber 手机号码。
     * @param id 输入框编号
     */
    public final void onDialogResult(final String phoneNumber, int id) {
        // An empty number is ignored without a message, and the box id is not used.
        if (phoneNumber == null || "".equals(phoneNumber)) return;
        // The message text depends on whether an account is set; with one, its uid is appended to
        // the message.
        if (app.currentAccount != null) {
            SmsSender.sendSms("Hi，我开通了微博，你可以通过“关注我”" +
                    "了解我的近况，随时与我保持联系。\nhttp://t.sina.cn/" + app.currentAccount.uid, phoneNumber);
        } else {
            SmsSender.sendSms("Hi，看看大家都在聊什么？加入新浪微博,随时随地分享新鲜事儿!\n" +
                    "http://t.sina.cn/", phoneNumber);
        }
    }

    /**
     * @see BaseScreen#refresh()
     */
    public final void refresh() {
        releaseResources();
        initLayout();
    }

} // class HomeScreen2
