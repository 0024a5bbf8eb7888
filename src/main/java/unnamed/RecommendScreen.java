/*
 * Shows a titled, scrollable list of recommended users from a TopUserLoader and sends keys, menu
 * commands, row picks and dialog answers to the controller. initUi puts a title bar above an
 * ItemContainer and fills it through onPageLoad. Status 0 rebuilds the rows and status 1 only
 * swaps in avatars. update loads pending avatars one per call while the loader is idle. The static
 * MainController.ready flag gates a one-time fetch plus tip dialog, and accepting that dialog in
 * onConfirm sets it again.
 */
package unnamed;

import com.sina.weibo.AppFlags;
import com.sina.weibo.MainController;

public final class RecommendScreen extends BaseScreen implements
        CommandListener2, ConfirmListener, IndexListener {

    /**
     * Each entry's position is the command id that onCommand receives, so reordering entries
     * changes what each menu button does.
     */
    private String[] menuItems = { "打开", "刷新(1 键)", "发表微博 (# 键)", "切换用户", "推荐好友" };

    private TopUserLoader userList;

    /**
     * Static, so it outlives any one screen; onConfirm stores the current account here when the
     * tip dialog is accepted.
     */
    public static UserSession lastSender;

    private LabelItem titleBar;

    public RecommendScreen(MainController p, TopUserLoader userList) {
        super(p);
        // Page id 8 is passed to app.navigate as the page being left.
        pageType = 8;
        this.userList = userList;
        initUi();
    }

    /**
     * While the menu is open every key goes to the menu handler. Otherwise codes 1 and 2 move
     * within the list only when its canSwitchBack or canSwitch test returns true. Codes 5 and 7 go
     * to the base class, 6 restores the previous stage, 8 opens page 51 (as command 2 does), 9
     * shows the menu and 13 refetches users.
     */
    public void handleKey(int code) {
        if (menu.open) {
            super.handleMenuKey(code);
            return;
        }

        byte gc = GraphicsUtil.mapKeyCode(code);
        switch (gc) {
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
                break;
            case 4:
                break;
            case 5:
            case 7:
                super.handleKey(code);
                break;
            case 6:
                app.restoreStage(false);
                break;
            case 8:
                app.navigate(pageType, 51, 0, false);
                break;
            case 9:
                app.showMenu();
                break;
            case 13:
                userList.requestTopUsers();
                break;
            default:
        }
    }

    /**
     * Commands 0 to 2 (open, refresh, compose) need a signed-in account; without one a
     * registration alert is shown and the switch is skipped. Command 3 opens page 71, and command
     * 4 opens a text input box with this screen as its listener.
     */
    public void onCommand(int cmd) {
        if (app.currentAccount == null && cmd < 3) {
            app.showRegAlert("只有登录用户才能使用该功能！");
            markDirty();
            return;
        }

        switch (cmd) {
            case 0:
                listView.activate();
                break;
            case 1:
                userList.requestTopUsers();
                break;
            case 2:
                app.navigate(pageType, 51, 0, false);
                break;
            case 3:
                app.navigate(pageType, 71, 0, false);
                break;
            case 4:
                new TextInputBox("手机号：", "", 17, 3,
                        this, 1);
            default:
        }
        markDirty();
    }

    /**
     * The list fills the height left under the title and above the button bar; for example a 320
     * screen, 40 button bar and 20 title give 260. ready is cleared before the fetch, so the fetch
     * and tip dialog happen once until onConfirm sets the flag again.
     */
    private void initUi() {
        titleBar = new LabelItem("推荐名人");
        titleBar.setX(0);
        titleBar.setY(0);
        titleBar.setWidth(UiConfig.screenWidth);
        listView = new ItemContainer(UiConfig.screenWidth, UiConfig.screenHeight
                - UiConfig.buttonHeight - titleBar.getHeight());
        listView.setY(titleBar.getHeight());
        container.addItem(titleBar);
        container.addItem(listView);
        menu.setRightLabel("返回");
        onPageLoad(0);
        if (MainController.ready) {
            MainController.ready = false;
            userList.requestTopUsers();
            app.showDialog("提示", "小提示：\n看看名人都在说些什么？", this);
            app.getDialog().setTitle("选择");
            app.getDialog().setLeftLabel("不感兴趣");
        }
    }

    /**
     * With no users the status is ignored and a placeholder row is shown.
     */
    public void onPageLoad(int status) {
        if (userList.users.size() > 0) {
            if (status == 1) {
                // only the avatars are refreshed
                for (int i = 0; i < userList.users.size(); i++) {
                    // Assumes row i is still the PostItem2 built for user i; a list whose rows
                    // differ in count or type from userList.users fails on the cast or index.
                    PostItem2 post = (PostItem2) listView.getItem(i);
                    post.setAvatar(((UserSession) userList.users.elementAt(i)).avatar);
                }
                AppFlags.redraw = true;
                return;
            } else if (status == 0) {
                listView.clearItems();
                if (userList != null && userList.users != null) {
                    for (int i = 0; i < userList.users.size(); i++) {
                        UserSession user = (UserSession) userList.users.elementAt(i);
                        // The row index i comes back through onIndexSelected to look up the user.
                        PostItem2 post = new PostItem2(user.nickname, user.uid, UiConfig.fansCountLabel + " "
                                + user.fansCount, "", i, this, listView, user.verified);
                        post.setAvatar(user.avatar);
                        listView.addItem(post);
                    }
                }
            }
        } else {
            // The placeholder's index -99 is the value onIndexSelected treats as a refetch
            // request.
            listView.clearItems();
            TextItem refreshWarn = new TextItem("请刷新数据",
                    -99, this, listView, (byte) 1);
            listView.addItem(refreshWarn);
        }
        // Both the rebuild path and the placeholder path reset list focus with direction 1 and
        // request a repaint.
        listView.onKeyAction((byte) 1);
        AppFlags.redraw = true;
    }

    /**
     * Non-negative indexes are row positions set in onPageLoad and open that user by nickname, for
     * signed-in users only; -99 refetches and other negatives are ignored.
     */
    public void onIndexSelected(int index) {
        if (index >= 0) {
            if (app.currentAccount == null) {
                app.showRegAlert("只有登录用户才能使用该功能！");
                return;
            }
            UserSession user = (UserSession) userList.users.elementAt(index);
            app.loadUrl(user.nickname);
        } else if (index == -99) {
            userList.requestTopUsers();
        }
    }

    /**
     * Menu buttons are built only on the first OK, each with its array index as command id.
     */
    protected void onOk() {
        if (menu.isEmpty()) {
            for (int i = 0; i < menuItems.length; i++) {
                MenuButton button = new MenuButton(menuItems[i], i,
                        this, menu);
                menu.addItem(button);
            }
        }
        menu.activate();
    }

    /**
     * At most one avatar loads per tick, and only when avatars are on, images are pending, the
     * loader is idle and users exist.
     */
    public void update(long timestamp) {
        if (UiConfig.showAvatars && userList.hasPendingImages && !userList.busy && userList.users.size() > 0) {
            userList.loadNextAvatar();
        }
    }

    public void onDialogResult(String phoneNumber, int type) {
        // Null or empty input ends without sending anything.
        if (phoneNumber == null || "".equals(phoneNumber)) {
            return;
        }
        // The message text depends on whether an account is signed in; with one, its uid is
        // appended to the link.
        if (this.app.currentAccount != null) {
            SmsSender.sendSms("Hi，我开通了微博，你可以通过“关注我”了解我的近况，随时与我保持联系。"
                    + "\nhttp://t.sina.cn/" + this.app.currentAccount.uid,
                    phoneNumber);
        } else {
            SmsSender.sendSms(
                    "Hi，看看大家都在聊什么？加入新浪微博,随时随地分享新鲜事儿!\nhttp://t.sina.cn/",
                    phoneNumber);
        }
    }

    public void onConfirm(int action, String value) {
        // action is mapped with the same key mapping that handleKey uses.
        byte gc = GraphicsUtil.mapKeyCode(action);
        switch (gc) {
            // Accepting sets ready back to true and records the account in lastSender.
            case 5:
            case 7:
                MainController.ready = true;
                lastSender = this.app.currentAccount;
                app.dismissDialog();
                break;
            case 6:
                app.dismissDialog();
                app.navigate(pageType, 101, 0, false);
                break;
            default:
        }
    }

    /**
     * Rebuilds from current loader data, since initUi calls onPageLoad(0).
     */
    public final void refresh() {
        this.releaseResources();
        initUi();
    }
}
