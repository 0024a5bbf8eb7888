/*
 * Builds and drives a user's profile page, with a tab bar that swaps between an info view (header,
 * count rows, action buttons) and a paged feed of that user's posts. All data comes from the
 * shared MblogListScreen model. The model reports progress back through onPageLoad, and keys, menu
 * commands, links and dialogs all feed into the model's load, follow and message calls. Switching
 * tabs rebuilds the container from scratch, so viewMode, tabBar, listView, profileHeader and
 * actionButton always reflect the last build call.
 */
package unnamed;

import com.sina.weibo.AppFlags;
import com.sina.weibo.MainController;
import com.sina.weibo.WeiboMIDlet;

import javax.microedition.lcdui.Graphics;

/** User profile screen with info, posts, follow and fan tabs */
public final class WeiboUserProfileScreen extends BaseScreen
        implements IndexCallback, CommandListener2, ConfirmListener, IndexListener, LinkListener, IndexListener2 {

    /**
     * Shared model holding the viewed account, its post items and paging state; each tab and
     * action reads or reloads it.
     */
    private MblogListScreen userModel;
    private int viewMode; // 0 = user view, 1 = feed view
    private TabBar tabBar;
    /**
     * Follow/unfollow button; only created on screens taller than 300 pixels for other users, so
     * it may stay null and is null-checked in onPageLoad.
     */
    private TextButton actionButton;
    /**
     * Header item whose follow-state tag is refreshed in place when the relation changes
     * (onPageLoad event 2).
     */
    private PostItem profileHeader;

    /**
     * Indexed by command id in onCommand; onOk rewrites entry 2 to the current follow/unfollow
     * wording before each menu build.
     */
    private String[] menuLabels =
            {"打开", "刷新 (1 键)", "关注博主", "发私信", "@博主", "发表微博 (# 键)"};

    /**
     * Any viewMode other than 0 or 1 builds neither view, leaving the container empty.
     */
    public WeiboUserProfileScreen(MainController mainController, MblogListScreen mblogListScreen, int viewMode) {
        super(mainController);
        pageType = 13;
        this.userModel = mblogListScreen;
        this.viewMode = viewMode;
        if (this.viewMode == 0) {
            buildUserView();
        } else if (this.viewMode == 1) {
            buildFeedView();
        }
    }

    /**
     * The keys only switch container focus or tabs when the container can move that way; otherwise
     * the key does nothing.
     */
    public final void handleKey(int keyCode) {
        if (menu.open) {
            handleMenuKey(keyCode);
        } else {
            byte keyAction = GraphicsUtil.mapKeyCode(keyCode);
            switch (keyAction) {
                case 1:
                    if (container.canSwitchBack()) {
                        container.onKeyAction((byte) 1);
                        return;
                    }
                    break;

                case 2:
                    if (container.canSwitch()) {
                        container.onKeyAction((byte) 0);
                        return;
                    }
                    break;

                // Moving back only acts from the posts tab (index 1), returning to info with a
                // slide in direction 3.
                case 3:
                    if (tabBar.getSelectedIndex() == 0) {
                    } else if (tabBar.getSelectedIndex() == 1) {
                        showInfoTab();
                        app.screenEffect =
                                new SlideTransition(3, tabBar.getHeight(), UiConfig.tabHeight);
                        return;
                    }
                    break;

                // From info this opens the posts tab; from posts it opens the following list. Both
                // slide in direction 4.
                case 4:
                    if (tabBar.getSelectedIndex() == 0) {
                        showPostsTab();
                    } else if (tabBar.getSelectedIndex() == 1) {
                        showFollowing();
                    }
                    AppFlags.redraw = true;
                    app.screenEffect =
                            new SlideTransition(4, tabBar.getHeight(), UiConfig.tabHeight);
                    return;

                case 5:
                    super.handleKey(keyCode);
                    return;

                case 6:
                    app.restoreStage(false);
                    return;

                // Focus goes to the whole container on the info tab but only to the post list on
                // the posts tab.
                case 7:
                    if (tabBar.getSelectedIndex() == 0) {
                        container.activate();
                        return;
                    } else if (tabBar.getSelectedIndex() == 1) {
                        listView.activate();
                        return;
                    }
                    break;

                case 8:
                    app.navigate(pageType, 51, 0, false);
                    return;

                case 9:
                    app.showMenu();
                    return;

                // Same reload as menu command 1: request page 0 of the model and reset the page
                // counter to 1.
                case 13:
                    userModel.loadPage(0);
                    userModel.page = 1;
                    break;
            }
        }
    }

    /**
     * Command ids match the menuLabels indexes, and onLink also calls in here, so renumbering
     * either side breaks the other. Every command ends with markDirty.
     */
    public final void onCommand(int i) {
        switch (i) {
            case 0:
                if (listView.getItemCount() == 0) {
                    app.showAlert("当前博文列表为空");
                    app.setConnecting(false);
                } else {
                    listView.activate();
                }
                break;

            case 1: // refresh
                userModel.loadPage(0);
                userModel.page = 1;
                break;

            case 2: // follow/unfollow blogger
                userModel.dealAttention();
                break;

            case 3: // send message
                // The last argument is the tag that onDialogResult uses to tell a private message
                // (1) from an @ mention (2). Input is limited to 140 characters.
                new TextInputBox("发送私信：", "", 140, 0, this, 1);
                break;

            case 4: // @blogger + message
                new TextInputBox("有什么话对" + userModel.account.nickname + "说: ",
                        "对 @" + userModel.account.nickname + " 说: ",
                        140, 0, this, 2);
                break;

            case 5: // post a new weibo
                app.navigate(pageType, 51, 0, false);
                break;
        }
        markDirty();
    }

    /**
     * Both views start by releasing the old items and share a four-tab bar; this view selects tab
     * 0 and stacks the header, three count rows and optional buttons under it.
     */
    private void buildUserView() {
        releaseResources();
        String[] tabLabels = {"资料", "微博", "关注", "粉丝"};
        tabBar = new TabBar(tabLabels, 0, app, 4, this);
        tabBar.setY(0);
        container.addItem(tabBar);
        int yOffset = 0 + tabBar.getHeight();

        // Header tag: none when relation is 4 or the profile is the current user's own; otherwise
        // relation 0 or 2 shows the not-followed label and any other value shows the followed
        // label.
        PostItem postItem = new PostItem(userModel.account.avatar,
                userModel.account.nickname, userModel.account.province, userModel.account.gender,
                (userModel.account.relation == 4
                        || userModel.account.nickname.equals(app.currentAccount.nickname))
                        ? null
                        : (userModel.account.relation == 0
                        || userModel.account.relation == 2)
                        ? "未关注"
                        : "已关注",
                this);
        profileHeader = postItem;
        postItem.setY(tabBar.getHeight());
        container.addItem(postItem);

        int yOffset2 = yOffset + postItem.getHeight();

        TextBlock mblogCountBlock = new TextBlock("微博: " + userModel.account.mblogCount);
        mblogCountBlock.setX(20);
        mblogCountBlock.setY(yOffset2 + 4);
        TextBlock followCountBlock = new TextBlock("关注: " + userModel.account.followCount);
        followCountBlock.setX(20);
        // Addition binds before the shift, so this is 2*(4+h)-h. The three rows are spaced 4+h
        // apart; with h=20 they sit at 4, 28 and 52 below the header.
        followCountBlock.setY(yOffset2 + (4 + mblogCountBlock.getHeight() << 1) - mblogCountBlock.getHeight());
        TextBlock fanCountBlock = new TextBlock("粉丝: " + userModel.account.fansCount);
        fanCountBlock.setX(20);
        fanCountBlock.setY(yOffset2 + (4 + mblogCountBlock.getHeight()) * 3 - mblogCountBlock.getHeight());

        container.addItem(mblogCountBlock);
        container.addItem(followCountBlock);
        container.addItem(fanCountBlock);

        // Action buttons appear only for another user's profile on screens taller than 300 pixels;
        // on shorter screens the same actions come from the menu instead (see onOk).
        if (!userModel.account.uid.equals(app.currentAccount.uid)) {
            if (WeiboMIDlet.instance.mainCanvas.getHeight() > 300) {
                String followLabel = (userModel.account.relation == 0
                        || userModel.account.relation == 2)
                        ? "关注博主"
                        : "取消关注";
                actionButton = new TextButton(this, followLabel);
                TextButton actionButton2 = new TextButton(this, "@博主");
                TextButton actionButton3 = new TextButton(this, "发私信");
                actionButton.setWidth(UiConfig.screenWidth * 6 / 10);
                actionButton.setX((UiConfig.screenWidth - actionButton.getWidth()) / 2);
                // The buttons stack upward from above the bottom bar, each one button height plus
                // 8 apart. With screenHeight 320, buttonHeight 30 and height 24, they land at y
                // 194, 226 and 258, each 60% of the screen wide and centred.
                actionButton.setY(UiConfig.screenHeight - UiConfig.buttonHeight - actionButton3.getHeight() - 8 - actionButton3.getHeight() - 8 - actionButton3.getHeight() - 8);
                actionButton2.setWidth(UiConfig.screenWidth * 6 / 10);
                actionButton2.setX((UiConfig.screenWidth - actionButton.getWidth()) / 2);
                actionButton2.setY(UiConfig.screenHeight - UiConfig.buttonHeight - actionButton3.getHeight() - 8 - actionButton3.getHeight() - 8);
                actionButton3.setWidth(UiConfig.screenWidth * 6 / 10);
                actionButton3.setX((UiConfig.screenWidth - actionButton.getWidth()) / 2);
                actionButton3.setY(UiConfig.screenHeight - UiConfig.buttonHeight - actionButton3.getHeight() - 8);
                container.addItem(actionButton);
                container.addItem(actionButton2);
                container.addItem(actionButton3);
                // The three buttons were added last, so this index focuses the follow button.
                container.setCurrentIndex(container.getItemCount() - 3);
            }
        }

        // If the model already holds items, event 0 just requests a redraw.
        if (userModel.items.size() > 0) {
            onPageLoad(0);
        }
    }

    /**
     * Selects tab 1 and fills the space between the tab bar and the bottom bar with a scrollable
     * list. Its rows are built by onPageLoad event 3.
     */
    private void buildFeedView() {
        releaseResources();
        String[] tabLabels = {"资料", "微博", "关注", "粉丝"};
        tabBar = new TabBar(tabLabels, 1, app, 4, this);
        tabBar.setY(0);
        container.addItem(tabBar);
        int yOffset = 0 + tabBar.getHeight();

        listView = new ItemContainer(UiConfig.screenWidth, UiConfig.screenHeight - UiConfig.buttonHeight - yOffset);
        listView.setY(yOffset);
        container.addItem(listView);

        if (userModel.items.size() > 0) {
            onPageLoad(3);
        }
    }

    /**
     * Model callback. Event 3 rebuilds the post list, 2 refreshes follow labels, 1 fills in loaded
     * avatars and 0 only redraws. Before any of these, a one-time prompt may offer to follow the
     * user.
     */
    public final void onPageLoad(int eventType) {
        if (MainController.ready) {
            // Clearing MainController.ready makes the follow prompt show at most once until
            // something sets it again. The prompt is only built when relation is 0 and
            // RecommendScreen.lastSender is set; if gender matches neither value, the pronoun
            // stays empty.
            if (userModel.account.relation == 0) {
                MainController.ready = false;
                StringBuffer promptBuf = new StringBuffer();
                String pronoun = "";
                if (RecommendScreen.lastSender != null) {
                    if (userModel.account.gender.equals("男")) {
                        pronoun = "他";
                    } else if (userModel.account.gender.equals("女")) {
                        pronoun = "她";
                    }
                    promptBuf.append("Hi," + RecommendScreen.lastSender.nickname + ": \n");
                    promptBuf.append("你还没有关注【" + userModel.account.nickname
                            + "】,当你关注【" + userModel.account.nickname
                            + "】后，" + pronoun + "说的每句话你都可以接收到，还可以转发或评论，更近距离的接触" + pronoun
                            + "。\n是否关注【" + userModel.account.nickname + "】？");
                    // The dialog's key result returns through onConfirm, where confirm keys call
                    // dealAttention.
                    app.showDialog("提示", promptBuf.toString(), this);
                    app.getDialog().setTitle("关注");
                    app.getDialog().setLeftLabel("返回");
                }
            }
        }

        if (eventType == 3) {
            listView.clearItems();
            if (userModel != null && userModel.items != null) {
                // Pager rows use negative ids (-1 previous, -2 next) so onIndexSelected can tell
                // them from post rows, which use their item index.
                if (userModel.page > 1) {
                    TextItem prevButton = new TextItem("上一页", -1, this, listView, (byte) 1);
                    listView.addItem(prevButton);
                }
                int i;
                for (i = 0; i < userModel.items.size(); i++) {
                    WeiboStatus status = (WeiboStatus) userModel.items.elementAt(i);
                    PostItem2 feedItem = new PostItem2(
                            status.nick, status.timeText, status.text, status.retweetText,
                            i, this, listView, status.verified);
                    feedItem.setAvatar(status.avatar);
                    if (status.picUrl != null && !"".equals(status.picUrl)) {
                        feedItem.setHasBadge(true);
                    }
                    listView.addItem(feedItem);
                }
                // A next row appears only while more posts remain. For example, totalCount 45 with
                // pageSize 20 shows it on page 2 (45 > 40) but not on page 3 (45 > 60 is false).
                if (userModel.totalCount > userModel.pageSize * userModel.page) {
                    TextItem nextButton = new TextItem("下一页", -2, this, listView, (byte) 1);
                    listView.addItem(nextButton);
                }
            }
            listView.onKeyAction((byte) 1);
            AppFlags.redraw = true;
        } else if (eventType == 2) {
            // The header has no relation-4 check against the current user's own nickname, unlike
            // the build-time check; the button label below ignores relation 4.
            if (profileHeader != null) {
                profileHeader.setCommentText((userModel.account.relation == 4)
                        ? null
                        : (userModel.account.relation == 0 || userModel.account.relation == 2)
                        ? "未关注"
                        : "已关注");
            }
            String actionLabel = (userModel.account.relation == 0
                    || userModel.account.relation == 2)
                    ? "关注博主"
                    : "取消关注";
            if (actionButton != null) {
                actionButton.setText(actionLabel);
            }
            AppFlags.redraw = true;
        } else if (eventType == 1) {
            if (profileHeader != null && profileHeader.avatar == null) {
                profileHeader.avatar = userModel.account.avatar;
            }
            // Avatars map by position. When a previous-page row exists (page > 1), list rows are
            // shifted down by one.
            for (int i = 0; i < userModel.items.size(); i++) {
                PostItem2 feedItem;
                if (userModel.page > 1) {
                    feedItem = (PostItem2) listView.getItem(i + 1);
                } else {
                    feedItem = (PostItem2) listView.getItem(i);
                }
                WeiboStatus status = (WeiboStatus) userModel.items.elementAt(i);
                feedItem.setAvatar(status.avatar);
            }
            AppFlags.redraw = true;
        } else if (eventType == 0) {
            AppFlags.redraw = true;
        }
    }

    /**
     * Non-negative values open the selected post with the model; a RuntimeException from
     * navigation is printed and dropped.
     */
    public final void onIndexSelected(int i) {
        if (i >= 0) {
            try {
                app.navigateWithData(i, 41, userModel, false);
                return;
            } catch (RuntimeException e2) {
                e2.printStackTrace();
                return;
            }
        }
        if (i == -1) {
            // Previous is ignored on page 1. Both directions update model.page before loading, so
            // the page counter already holds the new number.
            if (userModel.page > 1) {
                userModel.loadPage(--userModel.page);
            }
        } else if (i == -2) {
            userModel.loadPage(++userModel.page);
        }
    }

    /**
     * Rebuilds the menu on every open. Entry 0 is never shown. On tall screens only refresh and
     * post are listed, because the on-screen buttons cover follow, @ and message. On short
     * screens, follow is hidden for relation 4 or one's own profile, and @ and message are hidden
     * on one's own profile.
     */
    protected final void onOk() {
        menu.clearItems();
        int i = 0;
        while (i < menuLabels.length) {
            if (WeiboMIDlet.instance.mainCanvas.getHeight() > 300) {
                if (i == 0 || i == 2 || i == 3 || i == 4) {
                    i++;
                    continue;
                }
            } else {
                if (i == 0) {
                    i++;
                    continue;
                }
                if (i == 2) {
                    if (userModel.account.relation == 4
                            || userModel.account.nickname.equals(app.currentAccount.nickname)) {
                        i++;
                        continue;
                    }
                    if (userModel.account.relation == 0
                            || userModel.account.relation == 2) {
                        menuLabels[2] = "关注博主";
                    } else {
                        menuLabels[2] = "取消关注";
                    }
                }
                if ((i == 3 || i == 4) && userModel.account.nickname.equals(app.currentAccount.nickname)) {
                    i++;
                    continue;
                }
            }
            MenuButton menuButton = new MenuButton(menuLabels[i], i, this, menu);
            menu.addItem(menuButton);
            i++;
        }
        menu.activate();
    }

    /**
     * Called each tick. It starts at most one image download at a time, only when avatars are
     * enabled, the model needs images and none is in flight.
     */
    public final void update(long deltaMs) {
        if (UiConfig.showAvatars && userModel.needsLoad && !userModel.imageLoading &&
                userModel.items.size() > 0) {
            userModel.loadNextImage();
        }
    }

    /**
     * Ids come from the header item: 1 opens the user's nickname as a link target, 4 toggles
     * following.
     */
    public final void onHeaderSelected(int i) {
        if (i == 1) {
            app.loadUrl(userModel.account.nickname);
        } else if (i == 4) {
            userModel.dealAttention();
        }
    }

    /**
     * Tag 1 sends a private message only for non-empty text. Tag 2 hands the text on as is,
     * without that check.
     */
    public final void onDialogResult(String text, int tag) {
        if (tag == 1 && text != null && !"".equals(text)) {
            userModel.sendMessage(text);
        } else if (tag == 2) {
            app.dispatchMessage(text, null);
        }
    }

    /**
     * Matches the exact button labels set in buildUserView, so changing a label there requires the
     * same change here.
     */
    public final void onLink(String linkLabel) {
        if (linkLabel.equals("取消关注") || linkLabel.equals("关注博主")) {
            onCommand(2);
        } else if (linkLabel.equals("@博主")) {
            onCommand(4);
        } else if (linkLabel.equals("发私信")) {
            onCommand(3);
        }
    }

    public final void paint(Graphics graphics) {
        try {
            // An open menu replaces the page contents rather than overlaying them. Runtime errors
            // while painting are printed and swallowed.
            if (!menu.open) {
                container.paintAt(graphics);
            }
            menu.paintAt(graphics);
        } catch (RuntimeException e2) {
            e2.printStackTrace();
        }
    }

    public final void refresh() {
        releaseResources();
        buildUserView();
    }

    /**
     * Receives the follow prompt's key result: keys 5 and 7 follow, 6 closes the dialog and
     * restores the previous stage.
     */
    public final void onConfirm(int keyCode, String text) {
        switch (GraphicsUtil.mapKeyCode(keyCode)) {
            case 5:
            case 7:
                userModel.dealAttention();
                return;
            case 6:
                app.dismissDialog();
                app.restoreStage(false);
                return;
        }
    }

    /**
     * Tabs 0 and 1 only rebuild when moving between them. Tabs 2 and 3 leave this screen for the
     * following (page 55) and fans (page 66) lists with this page type as the source.
     */
    public final void onIndexChanged(int tabIndex) {
        if (tabIndex == 1) {
            // 微博
            if (tabBar.getSelectedIndex() == 0) {
                showPostsTab();
                app.screenEffect = new SlideTransition(4, tabBar.getHeight(), UiConfig.tabHeight);
            }
        } else if (tabIndex == 0) {
            // 资料
            if (tabBar.getSelectedIndex() == 1) {
                showInfoTab();
                app.screenEffect = new SlideTransition(3, tabBar.getHeight(), UiConfig.tabHeight);
            }
        } else if (tabIndex == 2) {
            // 关注
            showFollowing();
            app.screenEffect = new SlideTransition(4, tabBar.getHeight(), UiConfig.tabHeight);
        } else if (tabIndex == 3) {
            // 粉丝
            app.navigateWithData(13, 66, userModel.account, false);
            app.screenEffect = new SlideTransition(4, tabBar.getHeight(), UiConfig.tabHeight);
        }
    }

    private void showInfoTab() {
        viewMode = 0;
        // resultCode is set before the rebuild, which changes how the model treats later results
        // (0 here, 3 for posts).
        userModel.resultCode = 0;
        // An empty fans count means full profile data has not been fetched, so a profile load is
        // requested by uid before the view is rebuilt.
        if (userModel.account.fansCount == null || userModel.account.fansCount.equals("")) {
            app.loadData(null, userModel.account.uid);
        }
        buildUserView();
        AppFlags.redraw = true;
    }

    private void showPostsTab() {
        viewMode = 1;
        userModel.resultCode = 3;
        // The container is cleared before the rebuild; buildFeedView also releases resources.
        container.clearItems();
        buildFeedView();
    }

    private void showFollowing() {
        app.navigateWithData(13, 55, userModel.account, false);
    }

}
