/*
 * Paged comment list under a tab bar, built from a CommentListPage. onPageLoad turns the page
 * items into PostItem2 rows, adding previous-page and next-page rows as needed, or a single
 * refresh row when there are none. Picking a row either opens that entry (index >= 0) or asks the
 * page object for another page through negative sentinel ids. Menu commands and shortcut keys
 * share the same actions: refresh, navigate to target 51 or 71, or open a phone number input whose
 * result is sent by SMS. update drives image loading while avatars are enabled, and onPageLoad
 * with stage 1 only swaps avatars into existing rows.
 */
package unnamed;

import com.sina.weibo.AppFlags;
import com.sina.weibo.MainController;

public final class WeiboMenuScreen
    extends BaseScreen
    implements CommandListener2, IndexListener, IndexListener2
{
    private String[] menuItems;
    private CommentListPage pageData;

    public WeiboMenuScreen(MainController controller, CommentListPage pageData)
    {
        super(controller);
        // Array positions become MenuButton ids, which onCommand switches on: 0 activates the
        // list, 1 refreshes, 2 and 3 navigate, 4 opens the number input.
        menuItems = (new String[] {
            "\u6253\u5F00", "\u5237\u65B0 (1 \u952E)", "\u53D1\u8868\u5FAE\u535A (# \u952E)", "\u5207\u6362\u7528\u6237", 
            "\u63A8\u8350\u597D\u53CB"
        });
        pageType = 2;
        this.pageData = pageData;
        buildLayout();
    }

    public final void handleKey(int keyCode)
    {
        if(menu.open)
        {
            handleMenuKey(keyCode);
            return;
        }
        byte action = GraphicsUtil.mapKeyCode(keyCode);
        switch(action)
        {
        case 6:
            app.restoreStage(false);
            break;

        case 9:
            app.showMenu();
            break;

        case 13:
            // Refresh fetches with page number 0, then records the current page as 1.
            pageData.fetchPage(0);
            pageData.currentPage = 1;
            break;

        case 8:
            app.navigate(pageType, 51, 0, false);
            break;

        case 3:
            app.navigate(pageType, 1, 0, false);
            // SlideTransition gets 3 when moving to target 1 and 4 when moving to target 3,
            // matching onIndexChanged.
            app.screenEffect = new SlideTransition(3, UiConfig.titleHeight, UiConfig.tabHeight);
            break;

        case 2:
            if(listView.canSwitch())
                listView.onKeyAction((byte)0);
            break;

        case 4:
            app.navigate(pageType, 3, 0, false);
            app.screenEffect = new SlideTransition(4, UiConfig.titleHeight, UiConfig.tabHeight);
            break;

        case 1:
            if(listView.canSwitchBack())
                listView.onKeyAction((byte)1);
            break;

        case 5:
        case 7:
            super.handleKey(keyCode);
            break;
        }
    }

    public final void onCommand(int cmdId)
    {
        switch(cmdId)
        {
        case 4:
            // Passing this as listener lets the dialog hand back the entered number through
            // onDialogResult.
            new TextInputBox("\u624B\u673A\u53F7\uFF1A", "", 17, 3, this, 1);
            break;

        case 3:
            app.navigate(pageType, 71, 0, false);
            break;

        case 0:
            listView.activate();
            break;

        case 1:
            pageData.fetchPage(0);
            pageData.currentPage = 1;
            break;

        case 2:
            app.navigate(pageType, 51, 0, false);
            break;
        }
        // Every command closes the menu and requests a repaint.
        markDirty();
    }

    private void buildLayout()
    {
        TabBar tabBar = new TabBar(UiConfig.tabTitlesShort, 1, app, 3, this);
        tabBar.setY(0);
        listView = new ItemContainer(UiConfig.screenWidth, UiConfig.screenHeight - UiConfig.buttonHeight - tabBar.getHeight());
        listView.setY(tabBar.getHeight());
        container.addItem(listView);
        container.addItem(tabBar);
        menu.setRightLabel("\u8FD4\u56DE");
        // Stage 0 triggers a full rebuild of the rows.
        onPageLoad(0);
    }

    public final void onPageLoad(int stage)
    {
        if(pageData.items.size() > 0)
        {
            // Stage 1 only refreshes avatars: rows are matched to items by position, shifted by
            // one when a previous-page row sits at index 0. E.g. on page 2, item 0 is row 1.
            if(stage == 1)
            {
                for(int i = 0; i < pageData.items.size(); i++)
                {
                    PostItem2 postItem;
                    if(pageData.currentPage > 1)
                        postItem = (PostItem2)listView.getItem(i + 1);
                    else
                        postItem = (PostItem2)listView.getItem(i);
                    postItem.setAvatar(((StatusInfo)pageData.items.elementAt(i)).portrait);
                }

                AppFlags.redraw = true;
                return;
            }
            listView.clearItems();
            if(pageData != null && pageData.items != null)
            {
                if(pageData.currentPage > 1)
                {
                    TextItem prevItem = new TextItem("\u4E0A\u4E00\u9875", -1, this, listView, (byte)1);
                    listView.addItem(prevItem);
                }
                for(int i = 0; i < pageData.items.size(); i++)
                {
                    StatusInfo status = (StatusInfo)pageData.items.elementAt(i);
                    // Each post row carries its item index, which comes back to onIndexSelected.
                    PostItem2 postItem = new PostItem2(status.commentNick, status.formattedTime, status.commentContent, "", i, this, listView, false);
                    postItem.setAvatar(status.portrait);
                    listView.addItem(postItem);
                }

                // A next-page row appears while items remain beyond this page, e.g. total 45 and
                // size 20 give 45 > 40 on page 2 but 45 > 60 fails on page 3.
                if(pageData.totalCount > pageData.pageSize * pageData.currentPage)
                {
                    TextItem nextItem = new TextItem("\u4E0B\u4E00\u9875", -2, this, listView, (byte)1);
                    listView.addItem(nextItem);
                }
            }
        } else
        {
            listView.clearItems();
            // The -99 id makes selecting this row fetch page 0.
            TextItem refreshItem = new TextItem("\u8BF7\u5237\u65B0\u6570\u636E", -99, this, listView, (byte)1);
            listView.addItem(refreshItem);
        }
        listView.onKeyAction((byte)1);
        AppFlags.redraw = true;
    }

    public final void onIndexSelected(int index)
    {
        // Negative ids are the sentinel rows: -1 previous page, -2 next page, -99 refresh.
        if(index >= 0)
        {
            app.navigateWithData(index, 22, pageData, false);
            return;
        }
        if(index == -1)
        {
            // Going back only happens past page 1, and currentPage is decremented before the
            // fetch, e.g. page 3 fetches 2.
            if(pageData.currentPage > 1)
                pageData.fetchPage(--pageData.currentPage);
        } else
        if(index == -2)
            pageData.fetchPage(++pageData.currentPage);
        else
        if(index == -99)
            pageData.fetchPage(0);
    }

    protected final void onOk()
    {
        // Menu buttons are created on the first open only and reused afterwards.
        if(menu.isEmpty())
        {
            for(int i = 0; i < menuItems.length; i++)
            {
                MenuButton mainMenuItem = new MenuButton(menuItems[i], i, this, menu);
                menu.addItem(mainMenuItem);
            }

        }
        menu.activate();
    }

    public final void onDialogResult(String number, int index)
    {
        // Null or empty input sends nothing; otherwise a fixed message ending with the current
        // account's uid goes to the entered number.
        if(number != null && !"".equals(number))
            SmsSender.sendSms((new StringBuffer()).append("Hi\uFF0C\u6211\u5F00\u901A\u4E86\u5FAE\u535A\uFF0C\u4F60\u53EF\u4EE5\u901A\u8FC7\u201C\u5173\u6CE8\u6211\u201D\u4E86\u89E3\u6211\u7684\u8FD1\u51B5\uFF0C\u968F\u65F6\u4E0E\u6211\u4FDD\u6301\u8054\u7CFB\u3002\nhttp://t.sina.cn/")
											  .append(app.currentAccount.uid).toString(), number);
    }

    public final void refresh()
    {
        releaseResources();
        buildLayout();
    }

    public final void update(long elapsed)
    {
        // At most one image is requested per update tick, and only when avatars are enabled,
        // images are pending, no fetch is busy and items exist.
        if(UiConfig.showAvatars && pageData.hasPendingImages && !pageData.busy && pageData.items.size() > 0)
            pageData.loadNextImage();
        // Unlike the base update, the timer result does not set the redraw flag.
        container.onTimer(elapsed);
    }

    public final void onIndexChanged(int selectedIndex) {
        // Tab 0 and tab 2 navigate with the same targets and slides as actions 3 and 4; other
        // indexes do nothing.
        if (selectedIndex == 0) {
            app.navigate(pageType, 1, 0, false);
            app.screenEffect = new SlideTransition(3, UiConfig.titleHeight, UiConfig.tabHeight);
        } else if (selectedIndex == 2) {
            app.navigate(pageType, 3, 0, false);
            app.screenEffect = new SlideTransition(4, UiConfig.titleHeight, UiConfig.tabHeight);
        }
    }
}
