/*
 * A pop-up list of five navigation entries, each labelled with an unread count, that moves to the
 * chosen page and then closes. The constructor sizes the outer container and an inner
 * ItemContainer to five equal rows starting 40 pixels down, fills it with PageNavItems numbered 1
 * to 5, and points each one back to this menu as its listener. handleKey moves through the list or
 * selects the current entry, and onIndexSelected turns the 1-based index into a navigation call
 * before clearing the overlay.
 */
package unnamed;

import com.sina.weibo.MainController;

public final class NavigationMenu extends BaseScreen implements IndexListener {

    private int tabHeight = 0;

    public NavigationMenu(MainController app, int[] unreadCounts) {
        super(app);
        container.setY(40);
        container.setWidth(UiConfig.screenWidth);
        container.setX(0);
        // 80 pixels are kept out of the screen height; with a screen 320 high each row is 48
        // pixels and the list is 240.
        tabHeight = (UiConfig.screenHeight - 80) / 5;
        container.setHeight(tabHeight * 5);
        container.showBorder(0x858585);
        listView = new ItemContainer(UiConfig.screenWidth, tabHeight * 5);
        listView.setY(40);
        listView.setX(0);
        container.addItem(listView);
        // unreadCounts needs at least six entries; entries 5, 3, 1, 2 and 4 are shown in that row
        // order, and entry 0 is not read.
        PageNavItem item = new PageNavItem("首页                " + unreadCounts[5], tabHeight, 1, this, listView, (byte) 1, 3);
        item.showDivider();
        listView.addItem(item);
        item = new PageNavItem("@我的               " + unreadCounts[3], tabHeight, 2, this, listView, (byte) 1, 3);
        item.showDivider();
        listView.addItem(item);
        item = new PageNavItem("评论                " + unreadCounts[1], tabHeight, 3, this, listView, (byte) 1, 3);
        item.showDivider();
        listView.addItem(item);
        item = new PageNavItem("私信                " + unreadCounts[2], tabHeight, 4, this, listView, (byte) 1, 3);
        item.showDivider();
        listView.addItem(item);
        item = new PageNavItem("粉丝                " + unreadCounts[4], tabHeight, 5, this, listView, (byte) 1, 3);
        item.showDivider();
        listView.addItem(item);
        listView.onKeyAction((byte) 1);
        menu.setLeftLabel("打开");
        menu.setRightLabel("关闭");
    }

    public final void handleKey(int keyCode) {
        switch (GraphicsUtil.mapKeyCode(keyCode)) {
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
            case 5:
            case 7:
                // getCurrentIndex counts from 0, so 1 is added to match the 1 to 5 numbers given
                // to the PageNavItems.
                onIndexSelected(listView.getCurrentIndex() + 1);
                break;
            case 6:
                app.clearOverlay();
                break;
        }
    }

    public final void onIndexSelected(int index) {
        // Entries 1 to 4 navigate within the current stage's page type using sub-indices 0 to 3
        // and the fixed value -99; entry 5 loads data for the current account's uid; any other
        // index only closes the menu.
        if (index == 1) {
            app.navigate(app.currentStage.pageType, 0, -99, false);
        } else if (index == 2) {
            app.navigate(app.currentStage.pageType, 1, -99, false);
        } else if (index == 3) {
            app.navigate(app.currentStage.pageType, 2, -99, false);
        } else if (index == 4) {
            app.navigate(app.currentStage.pageType, 3, -99, false);
        } else if (index == 5) {
            app.loadData(null, app.currentAccount.uid);
        }
        app.clearOverlay();
    }
}
