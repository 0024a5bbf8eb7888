/*
 * A tabbed screen that lists one page of messages from a shared MessageManager and lets the user
 * page through them, refresh, reply or jump to other screens. The pager object owns the data and
 * the page counter; onPageLoad rebuilds the list from pager.posts, or updates only the avatars.
 * Previous-page, next-page and refresh rows carry the negative indices -1, -2 and -99, which
 * onIndexSelected turns into pager.loadPage calls. A reply is a two-step exchange: onCommand(2)
 * stores the sender's uid in replyTarget and opens a text box, and onDialogResult then sends the
 * typed text to that uid.
 */
package unnamed;

import com.sina.weibo.AppFlags;
import com.sina.weibo.MainController;

public final class MessageListScreen
extends BaseScreen
implements CommandListener2, IndexListener, IndexListener2 {
    /**
     * Each entry's array index becomes the command id passed to onCommand (see onOk), so
     * reordering entries changes which action each one runs.
     */
    private String[] menuItems = {
        "\u6253\u5f00", "\u5237\u65b0 (1 \u952e)", "\u56de\u4fe1", "\u53d1\u8868\u5fae\u535a (# \u952e)", "\u5207\u6362\u7528\u6237"
    };
    private MessageManager pager;
    /**
     * The uid of the post being answered; written in onCommand(2) and read later by
     * onDialogResult.
     */
    private String replyTarget;

    public MessageListScreen(MainController mainController, MessageManager pager) {
        super(mainController);
        this.pageType = 3;
        this.pager = pager;
        this.buildUi();
    }

    private void buildUi() {
        TabBar tabBar = new TabBar(UiConfig.tabTitlesShort, 2, this.app, 3, this);
        tabBar.setY(0);
        // The list fills the space between the tab bar and the soft-key row; for example, a
        // 320-pixel screen with a 40-pixel button row and a 30-pixel tab bar gives a 250-pixel
        // list, placed directly under the tab bar.
        this.listView = new ItemContainer(UiConfig.screenWidth, UiConfig.screenHeight - UiConfig.buttonHeight - tabBar.getHeight());
        this.listView.setY(tabBar.getHeight());
        this.container.addItem(this.listView);
        this.container.addItem(tabBar);
        this.menu.setRightLabel("\u8fd4\u56de");
        this.onPageLoad(0);
    }

    @Override
    public final void onPageLoad(int mode) {
        if (this.pager.posts.size() > 0) {
            if (mode == 1) {
                // only refresh the avatars of the items already shown
                for (int i = 0; i < this.pager.posts.size(); ++i) {
                    PostItem2 postItem;
                    // When page > 1, slot 0 holds the previous-page row added in mode 0, so post i
                    // sits at list position i + 1.
                    if (this.pager.page > 1) {
                        postItem = (PostItem2)this.listView.getItem(i + 1);
                    } else {
                        postItem = (PostItem2)this.listView.getItem(i);
                    }
                    postItem.setAvatar(((PostData)this.pager.posts.elementAt(i)).avatar);
                }
                AppFlags.redraw = true;
                // Returning here skips the focus reset below, so the list keeps its scroll
                // position while only images change.
                return;
            }
            if (mode == 0) {
                this.listView.clearItems();
                if (this.pager != null && this.pager.posts != null) {
                    if (this.pager.page > 1) {
                        // Index -1 marks this row as the previous-page control for
                        // onIndexSelected.
                        TextItem textItem = new TextItem("\u4e0a\u4e00\u9875", -1, this, this.listView, (byte)1);
                        this.listView.addItem(textItem);
                    }
                    for (int i = 0; i < this.pager.posts.size(); ++i) {
                        PostData postData = (PostData)this.pager.posts.elementAt(i);
                        // The index i is the post's position in pager.posts; getIndex later maps
                        // the focused row back to its PostData.
                        PostItem2 postItem = new PostItem2(postData.displayText, postData.displayTime, postData.content, "", i, this, this.listView, false);
                        postItem.setAvatar(postData.avatar);
                        this.listView.addItem(postItem);
                    }
                    // A next-page row appears only while posts remain beyond this page: with total
                    // 45 and pageSize 20, page 2 shows it (45 > 40), but page 3 does not (45 > 60
                    // is false).
                    if (this.pager.total > this.pager.pageSize * this.pager.page) {
                        TextItem textItem = new TextItem("\u4e0b\u4e00\u9875", -2, this, this.listView, (byte)1);
                        this.listView.addItem(textItem);
                    }
                }
            }
        } else {
            this.listView.clearItems();
            // With no posts, a single -99 row stands in for the list, and selecting it triggers a
            // refresh.
            TextItem textItem = new TextItem("\u8bf7\u5237\u65b0\u6570\u636e", -99, this, this.listView, (byte)1);
            this.listView.addItem(textItem);
        }
        this.listView.onKeyAction((byte)1);
        AppFlags.redraw = true;
    }

    @Override
    public final void onIndexSelected(int index) {
        // Negative indices come from the paging rows. -1 decrements the page before loading it,
        // but only past page 1. -2 increments the page before loading it. -99 reloads through
        // loadPage(0) and then resets the counter to 1.
        if (index < 0) {
            if (index == -1) {
                if (this.pager.page > 1) {
                    this.pager.loadPage(--this.pager.page);
                    return;
                }
            } else if (index == -2) {
                this.pager.loadPage(++this.pager.page);
                return;
            } else if (index == -99) {
                this.pager.loadPage(0);
                this.pager.page = 1;
            }
            return;
        }
        if (this.menu.open) {
            this.markDirty();
        }
        // A non-negative index is a post row; it opens a two-choice list through the app.
        String[] options = new String[]{"\u56de\u590d", "\u5bf9\u8bdd\u8bb0\u5f55"};
        this.app.showList(options);
    }

    @Override
    public final void onDialogResult(String text, int id) {
        // A null or empty reply is dropped without contacting the pager.
        if (text == null || "".equals(text)) {
            return;
        }
        this.pager.sendReply(text, this.replyTarget);
    }

    @Override
    public final void onIndexChanged(int tab) {
        // Tabs 0 and 1 switch to page types 1 and 2 with slide directions 3 and 4; any other tab,
        // including this screen's own, does nothing.
        if (tab == 0) {
            this.app.navigate(this.pageType, 1, 0, false);
            this.app.screenEffect = new SlideTransition(3, UiConfig.titleHeight, UiConfig.tabHeight);
            return;
        }
        if (tab == 1) {
            this.app.navigate(this.pageType, 2, 0, false);
            this.app.screenEffect = new SlideTransition(4, UiConfig.titleHeight, UiConfig.tabHeight);
        }
    }

    @Override
    public final void onCommand(int command) {
        // Command ids match the menuItems indices. 0 activates the list, 1 refreshes, 2 starts a
        // reply, 3 opens page type 51 (the value PostComposeScreen uses) and 4 opens page 71.
        // Every branch ends with markDirty.
        if (command != 0) {
            if (command != 1) {
                if (command != 2) {
                    if (command != 3) {
                        if (command == 4) {
                            this.app.navigate(this.pageType, 71, 0, false);
                        }
                    } else {
                        this.app.navigate(this.pageType, 51, 0, false);
                    }
                } else if (this.listView.getCurrentItem() instanceof PostItem2) {
                    int index = ((PostItem2)this.listView.getCurrentItem()).getIndex();
                    this.replyTarget = ((PostData)this.pager.posts.elementAt(index)).uid;
                    new TextInputBox(new StringBuffer().append("\u7ed9").append(((PostData)this.pager.posts.elementAt(index)).nick).append("\u56de\u4fe1\uff1a").toString(), "", 300, 0, this, 1);
                }
            } else {
                this.pager.loadPage(0);
                this.pager.page = 1;
            }
        } else {
            this.listView.activate();
        }
        this.markDirty();
    }

    public final void onReplySelected() {
        // This cast assumes the focused row is a PostItem2; on a paging row it would throw
        // ClassCastException.
        int index = ((PostItem2)this.listView.getCurrentItem()).getIndex();
        this.app.navigateWithData(this.pageType, 18, this.pager.posts.elementAt(index), false);
    }

    public final void refresh() {
        this.releaseResources();
        this.buildUi();
    }

    protected final void onOk() {
        // The menu is built only once, because its items never change on this screen.
        if (this.menu.isEmpty()) {
            for (int i = 0; i < this.menuItems.length; ++i) {
                MenuButton menuButton = new MenuButton(this.menuItems[i], i, this, this.menu);
                this.menu.addItem(menuButton);
            }
        }
        this.menu.activate();
    }

    public final void handleKey(int keyCode) {
        // While the menu is open, it takes every key.
        if (this.menu.open) {
            this.handleMenuKey(keyCode);
            return;
        }
        // Mapped actions: 1 and 2 move through the list when it allows; 3 and 4 change page; 5 and
        // 7 go to the base handler; 6 goes back; 13 refreshes; 8 composes; 9 opens the app menu.
        int keyAction = GraphicsUtil.mapKeyCode(keyCode);
        if (keyAction != 1) {
            if (keyAction != 2) {
                if (keyAction != 3) {
                    if (keyAction != 4) {
                        if (keyAction != 5 && keyAction != 7) {
                            if (keyAction != 6) {
                                if (keyAction != 13) {
                                    if (keyAction != 8) {
                                        if (keyAction == 9) {
                                            this.app.showMenu();
                                        }
                                    } else {
                                        this.app.navigate(this.pageType, 51, 0, false);
                                    }
                                } else {
                                    this.pager.loadPage(0);
                                    this.pager.page = 1;
                                }
                            } else {
                                this.app.restoreStage(false);
                            }
                        } else {
                            super.handleKey(keyCode);
                        }
                    } else {
                        this.app.navigate(this.pageType, 6, 0, false);
                        this.app.screenEffect = new SlideTransition(4, UiConfig.titleHeight, UiConfig.tabHeight);
                    }
                } else {
                    // With no current account and the pager in mode 1, this key does nothing.
                    if (this.app.currentAccount == null && this.pager.mode == 1) {
                        return;
                    }
                    this.app.navigate(this.pageType, 2, 0, false);
                    this.app.screenEffect = new SlideTransition(3, UiConfig.titleHeight, UiConfig.tabHeight);
                }
            } else if (this.listView.canSwitch()) {
                this.listView.onKeyAction((byte)0);
            }
        } else if (this.listView.canSwitchBack()) {
            this.listView.onKeyAction((byte)1);
        }
    }

    @Override
    public final void update(long time) {
        // At most one pending image is requested per tick, and only while avatars are enabled, the
        // pager is idle and posts exist.
        if (UiConfig.showAvatars && this.pager.hasPendingImages && !this.pager.busy && this.pager.posts.size() > 0) {
            this.pager.loadNextImage();
        }
        this.container.onTimer(time);
    }

}
