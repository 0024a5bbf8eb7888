/*
 * Shows the square feed held by a FeedLoader as a scrollable list under a fixed label, with
 * previous and next page rows, key shortcuts, an options menu and an SMS invite. onPageLoad either
 * rebuilds the rows from the loader's items or copies newly loaded avatars into existing rows.
 * onIndexSelected turns a row id into a detail view or a page request, and update drives avatar
 * downloads one step per tick. The screen and loader share paging state: the screen changes pageNo
 * and the loader reports totalCount.
 */
package unnamed;

import com.sina.weibo.AppFlags;
import com.sina.weibo.MainController;

public final class SquareScreen
    extends BaseScreen
    implements CommandListener2, IndexListener
{
    // ===== 私有字段 =====
    private FeedView feed;
    private LabelItem squareTab;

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


    public SquareScreen(MainController app, FeedView feedView)
    {
        super(app);
        // 7 identifies this screen in the navigate and account-page calls below.
        pageType = 7;

        // 持有微博广场数据后，进行 UI 初始化
        this.feed = feedView;
        initView();
    }

    public final void handleKey(int keyCode)
    {
        // 如果菜单正在展示，优先交给菜单处理按键
        if (menu.open) {
            // While the menu is open it takes every key, so none of the shortcuts below fire.
            handleMenuKey(keyCode);
            return;
        }

        // 按键映射到通用动作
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
            case 4:
                // Actions 3 and 4 are ignored on this screen.
                break;

            case 5:
            case 7:
                super.handleKey(keyCode);
                break;

            case 6:
                app.showAccountPage(7);
                break;

            case 8: // # 键 —— 发微博
                app.navigate(pageType, 51, 0, false);
                break;

            case 9: // 打开菜单
                app.showMenu();
                break;

            case 13: // 1 键 —— 刷新
                // Page index 0 is sent while pageNo becomes 1, the value the list layout uses for
                // the first page.
                feed.requestPage(0);
                feed.pageNo = 1;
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

            case 1:  // —— 刷新广场
                feed.requestPage(0);
                feed.pageNo = 1;
                break;

            case 2:  // —— 发微博
                app.navigate(pageType, 51, 0, false);
                break;

            case 3:  // —— 切换账号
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

    private void initView()
    {
        // 顶部标签：广场
        squareTab = new LabelItem("广场");
        squareTab.setX(0);
        squareTab.setY(0);
        squareTab.setWidth(UiConfig.screenWidth);

        // 列表容器：占满标签下方的可用区域
        listView = new ItemContainer(
            UiConfig.screenWidth,
            UiConfig.screenHeight - UiConfig.buttonHeight - squareTab.getHeight()
        );
        // The list sits directly below the label and its height leaves room for the button bar.
        listView.setY(squareTab.getHeight());

        container.addItem(listView);
        container.addItem(squareTab);

        // 菜单右侧按钮文案
        menu.setRightLabel("返回");

        // 初次进入：加载第 0 页
        onPageLoad(0);

        // 首次进入时触发一次广场数据请求
        if (MainController.ready) {
            // A one-shot flag: only the first build after it is set fetches page 0, so later
            // rebuilds show the cached items without a new request.
            MainController.ready = false;
            feed.requestPage(0);
            feed.pageNo = 1;
        }
    }

    /**
     * With posts present, 1 copies avatars into the existing rows and 0 rebuilds them; any other
     * value changes no rows. With no posts, every value replaces the list with a refresh row.
     */
    public final void onPageLoad(int pageIdx)
    {
        if (feed.items.size() > 0)
        {
            // pageIdx == 1 => 图片加载完成后的回调，用于设置头像
            if (pageIdx == 1)
            {
                for (int i = 0; i < feed.items.size(); i++)
                {
                    // 兼容“上一页”占一行的情况
                    PostItem2 item = (feed.pageNo > 1)
                        ? (PostItem2) listView.getItem(i + 1)
                        : (PostItem2) listView.getItem(i);

                    item.setAvatar(
                        ((WeiboStatus) feed.items.elementAt(i)).avatar
                    );
                }

                // 标记需要重绘
                AppFlags.redraw = true;
                return;
            }

            if (pageIdx == 0)
            {
                // 重建列表
                listView.clearItems();

                if (feed != null && feed.items != null)
                {
                    // 若不是第一页，则在顶部添加“上一页”
                    if (feed.pageNo > 1)
                    {
                        TextItem prevItem = new TextItem(
                            "上一页", -1, this, listView, (byte) 1
                        );
                        listView.addItem(prevItem);
                    }

                    // 主体：逐条添加真实微博
                    for (int i = 0; i < feed.items.size(); i++)
                    {
                        WeiboStatus status = (WeiboStatus) feed.items.elementAt(i);

                        // The row carries the post's position in items; control rows use -1, -2
                        // and -99 so onIndexSelected can tell them apart.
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

                    // 若总数超过已显示的页数，则在底部添加“下一页”
                    if (feed.totalCount > feed.pageSize * feed.pageNo)
                    {
                        TextItem nextItem = new TextItem(
                            "下一页", -2, this, listView, (byte) 1
                        );
                        listView.addItem(nextItem);
                    }
                }
            }
        }
        else
        {
            // 无数据兜底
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
            // 打开详情
            app.navigateWithData(index, 41, feed, false);
            return;
        }

        if (index == -1) // 上一页
        {
            if (feed.pageNo > 1) {
                // pageNo is lowered before the request, so from page 3 the request asks for page
                // 2.
                feed.requestPage(--feed.pageNo);
            }
        }
        else if (index == -2) // 下一页
        {
            // No upper bound is checked here; the next-page row only exists while more posts
            // remain.
            feed.requestPage(++feed.pageNo);
        }
        else if (index == -99) // 刷新（空列表占位刷新）
        {
            feed.requestPage(0);
            feed.pageNo = 1;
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
        // 大头像模式下顺序加载下一张头像
        if (UiConfig.showAvatars
            && feed.hasPendingImages
            && !feed.busy
            && feed.items.size() > 0)
        {
            feed.loadNextImage();
        }

        container.onTimer(deltaTime);
    }

    public final void onDialogResult(String phoneNumber, int resultRefId)
    {
        // Empty or cancelled input sends nothing.
        if (phoneNumber == null || "".equals(phoneNumber)) {
            return;
        }

        // With an account the invite carries its uid; without one a generic invite is sent.
        if (app.currentAccount != null)
        {
            String shareText = new StringBuffer()
                .append("Hi，我开通了微博，你可以通过“关注我”了解我的近况，随时与我保持联系。\n")
                .append("http://t.sina.cn/")
                .append(app.currentAccount.uid)
                .toString();

            SmsSender.sendSms(shareText, phoneNumber);
        }
        else
        {
            SmsSender.sendSms(
                "Hi，看看大家都在聊什么？加入新浪微博,随时随地分享新鲜事儿!\nhttp://t.sina.cn/",
                phoneNumber
            );
        }
    }

    public final void refresh()
    {
        // Rebuilds the UI from the loader's current items; a request is made only if the ready
        // flag is set again.
        releaseResources();
        initView();
    }
}
