/*
 * Shows the timeline held by an MblogLoader as a scrollable list under a tab bar, with previous
 * and next page rows, key shortcuts, an options menu and an SMS invite. onPageLoad either rebuilds
 * the rows from the loader's items or copies newly loaded avatars into existing rows, and
 * onIndexSelected turns a row id into a detail view or a page request. onIndexChanged and the
 * comment key switch to other screens with a slide transition. The screen changes the loader's
 * page field, and update drives avatar downloads one step per tick.
 */
package unnamed;

import com.sina.weibo.AppFlags;
import com.sina.weibo.MainController;

public final class TimelineScreen
    extends BaseScreen
    implements CommandListener2, IndexListener, IndexListener2
{
    // ===== 私有字段 =====
    private MblogLoader timeline;

    /**
     * Each button is created with its position here, which matches the case numbers in onCommand.
     */
    private String[] menuItems = {
        "打开",
        "刷新 (1 键)",
        "发表微博 (# 键)",
        "切换用户",
        "推荐好友"
    };


    public TimelineScreen(MainController app, MblogLoader timeline)
    {
        super(app);
        // 1 identifies this screen in the navigate calls below.
        pageType = 1;

        // 持有传入的微博时间线数据后，进行 UI 初始化
        this.timeline = timeline;
        initView();
    }

    public final void handleKey(int keyCode)
    {
        // 如果菜单正在显示，优先交给菜单处理按键
        if (menu.open) {
            // While the menu is open it takes every key, so none of the shortcuts below fire.
            handleMenuKey(keyCode);
            return;
        }

        // 映射为通用操作
        byte action = GraphicsUtil.mapKeyCode(keyCode);

        switch (action)
        {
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

            case 3:
                // Action 3 is ignored, and action 4 opens the comment box; both return directly.
                return;

            case 4: // 评论箱
                openCommentBox();
                return;

            case 5:
            case 7:
                super.handleKey(keyCode);
                break;

            case 6: // 返回
                app.restoreStage(false);
                break;

            case 8: // # 键 —— 发博
                app.navigate(pageType, 51, 0, false);
                break;

            case 9: // 弹出菜单
                app.showMenu();
                break;

            case 13: // 1 键 —— 刷新
                // Page index 0 is sent while page becomes 1, the value the list layout uses for
                // the first page.
                timeline.requestPage(0);
                timeline.page = 1;
                break;
        }
    }

    public final void onCommand(int cmd)
    {
        switch (cmd)
        {
            case 0:  // —— 打开
                listView.activate();
                break;

            case 1:  // —— 刷新时间线
                timeline.requestPage(0);
                timeline.page = 1;
                break;

            case 2:  // —— 发布微博
                app.navigate(pageType, 51, 0, false);
                break;

            case 3:  // —— 切换
                app.navigate(pageType, 71, 0, false);
                break;

            case 4:  // —— 推荐给朋友
                // Asks for a phone number; this screen receives the entered text in
                // onDialogResult.
                new TextInputBox("手机号：", "", 17, 3, this, 1);
                break;
        }

        // Runs for every command, including unknown ones.
        markDirty();
    }

    /**
     * No request is made here: the list shows whatever the loader already holds, or the refresh
     * row when it is empty.
     */
    private void initView()
    {
        // 顶部标签栏
        TabBar tabBar = new TabBar(
            UiConfig.tabTitlesShort, 0, app, 3, this
        );
        tabBar.setY(0);

        // 列表视图：占满标签栏下方剩余空间
        listView = new ItemContainer(
            UiConfig.screenWidth,
            UiConfig.screenHeight - UiConfig.buttonHeight - tabBar.getHeight()
        );
        // The list sits directly below the tab bar and its height leaves room for the button bar.
        listView.setY(tabBar.getHeight());

        container.addItem(listView);
        container.addItem(tabBar);

        // 菜单右侧按钮文案
        menu.setRightLabel("返回");

        // 初次进入：加载第 0 页
        onPageLoad(0);
    }

    /**
     * With posts present, 1 copies avatars into the existing rows and any other value rebuilds
     * them; with no posts the list becomes a single refresh row.
     */
    public final void onPageLoad(int pageIdx)
    {
        if (timeline.items.size() > 0)
        {
            // pageIdx == 1 => 图片加载完成后的回调，用于设置头像
            if (pageIdx == 1)
            {
                for (int i = 0; i < timeline.items.size(); i++)
                {
                    // 兼容“上一页”占一行的情况
                    PostItem2 item = (timeline.page > 1)
                        ? (PostItem2) listView.getItem(i + 1)
                        : (PostItem2) listView.getItem(i);

                    item.setAvatar(
                        ((WeiboStatus) timeline.items.elementAt(i)).avatar
                    );
                }

                // 标记需要重绘
                AppFlags.redraw = true;
                return;
            }

            // 重建列表
            listView.clearItems();

            if (timeline != null && timeline.items != null)
            {
                // 若不是第一页，则在顶部添加“上一页”
                if (timeline.page > 1)
                {
                    TextItem prevItem = new TextItem(
                        "上一页", -1, this, listView, (byte) 1
                    );
                    listView.addItem(prevItem);
                }

                // 主体：逐条添加真实微博
                for (int i = 0; i < timeline.items.size(); i++)
                {
                    WeiboStatus status = (WeiboStatus) timeline.items.elementAt(i);

                    // The row carries the post's position in items; control rows use -1, -2 and
                    // -99 so onIndexSelected can tell them apart.
                    PostItem2 item = new PostItem2(
                        status.nick,
                        status.timeText,
                        status.text,
                        status.retweetText,
                        i,
                        this,
                        listView,
                        status.verified
                    );
                    item.setAvatar(status.avatar);

                    if (status.picUrl != null && !"".equals(status.picUrl)) {
                        item.setHasBadge(true);
                    }

                    listView.addItem(item);
                }

                // 若还有更多数据，则在底部添加“下一页”
                if (timeline.totalCount > timeline.pageSize * timeline.page)
                {
                    TextItem nextItem = new TextItem(
                        "下一页", -2, this, listView, (byte) 1
                    );
                    listView.addItem(nextItem);
                }
            }
        }
        else
        {
            // 无数据时的兜底提示
            listView.clearItems();

            TextItem refreshTip = new TextItem(
               "请刷新数据",
                -99,
                this,
                listView,
                (byte) 1
            );
            listView.addItem(refreshTip);
        }

        listView.onKeyAction((byte) 1);
        AppFlags.redraw = true;
    }

    public final void onIndexSelected(int index)
    {
        if (index >= 0) {
            // 打开详情，并携带完整数据
            app.navigateWithData(index, 41, timeline, false);
            return;
        }

        if (index == -1) // 上一页
        {
            if (timeline.page > 1) {
                // page is lowered before the request, so from page 3 the request asks for page 2.
                timeline.requestPage(--timeline.page);
            }
        }
        else if (index == -2) // 下一页
        {
            // No upper bound is checked here; the next-page row only exists while more posts
            // remain.
            timeline.requestPage(++timeline.page);
        }
        else if (index == -99) // 刷新（空列表占位提示触发）
        {
            timeline.requestPage(0);
            timeline.page = 1;
        }
    }

    protected final void onOk()
    {
        // The buttons are built on the first open and reused afterwards.
        if (menu.isEmpty())
        {
            for (int i = 0; i < menuItems.length; i++)
            {
                MenuButton btn = new MenuButton(menuItems[i], i, this, menu);
                menu.addItem(btn);
            }
        }

        menu.activate();
    }

    public final void update(long deltaTime)
    {
        // 大头像模式下，顺序加载下一张头像
        if (UiConfig.showAvatars
            && timeline.hasPendingImages
            && !timeline.busy
            && timeline.items.size() > 0)
        {
            timeline.loadNextImage();
        }

        container.onTimer(deltaTime);
    }

    public final void onDialogResult(String phoneNumber, int resultRefId)
    {
        // 若未填写，则不发送邀请短信
        if (phoneNumber == null || "".equals(phoneNumber)) {
            return;
        }

        // Unlike the square screen, the invite here uses the current account's uid with no
        // fallback text.
        String shareText = new StringBuffer()
            .append("Hi，我开通了微博，你可以通过“关注我”了解我的近况，随时与我保持联系。\n")
            .append("http://t.sina.cn/")
            .append(app.currentAccount.uid)
            .toString();

        SmsSender.sendSms(shareText, phoneNumber);
    }

    public final void refresh()
    {
        // Rebuilds the UI from the loader's current items without a new request.
        releaseResources();
        initView();
    }

    public final void onIndexChanged(int index)
    {
        // Tab 1 opens the comment box and tab 2 opens screen 3 with the same slide; other indexes
        // do nothing.
        if (index == 1)
        {
            openCommentBox();
        }
        else if (index == 2)
        {
            app.navigate(pageType, 3, 0, false);
            app.screenEffect = new SlideTransition(
                4, UiConfig.titleHeight, UiConfig.tabHeight
            );
        }
    }

    /** 切换到评论箱（界面 2）并设置过渡效果 */
    private void openCommentBox()
    {
        app.navigate(pageType, 2, 0, false);
        // The transition is assigned after the navigate call, so it applies to the screen just
        // requested.
        app.screenEffect = new SlideTransition(
            4, UiConfig.titleHeight, UiConfig.tabHeight
        );
    }
}
