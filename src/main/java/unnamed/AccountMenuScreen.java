/*
 * Shows the account picker: a title bar over a scrolling list with one row per stored session,
 * then rows to register or add an account, plus a soft-key menu to open, delete or show an about
 * notice. buildMenu lays out the widgets and calls onPageLoad to fill the list. Rows report back
 * through onIndexSelected with their index, and negative values mark the fixed action rows.
 * Deleting goes through showConfirm, and onConfirm then removes the focused row's session. update
 * re-fits the list and its rows whenever the screen size changes.
 */
package unnamed;

import com.sina.weibo.AppFlags;
import com.sina.weibo.MainController;

public final class AccountMenuScreen extends BaseScreen implements ConfirmListener, IndexListener {
  /**
   * A label's position in this array is the command id later passed to onCommand (0 open, 1
   * delete, 2 about), so reordering it changes behaviour.
   */
  private String[] menuItems = new String[] { "打开", "删除", "关于" };
  private AccountList accounts;
  private TitleBar titleBar;

  public AccountMenuScreen(MainController mc, AccountList accounts) {
    super(mc);
    // Page id passed as the source page to app.navigate in onIndexSelected.
    pageType = 71;
    this.accounts = accounts;
    buildMenu();
  }

  /**
   * While the pop-up menu is open it takes every key. Otherwise, mapped codes 1 and 2 become list
   * key actions 1 and 0, but only when listView.canSwitchBack or canSwitch returns true; if not,
   * the key is dropped.
   */
  public final void handleKey(int key) {
    if (menu.open) {
      handleMenuKey(key);
      return;
    }
    switch (GraphicsUtil.mapKeyCode(key)) {
      case 1:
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
      case 5:
      case 7:
        super.handleKey(key);
        return;
      case 4:
        // Row 0 is always an icon row (the account icon or the add icon), so only rows after it
        // can be activated.
        if (listView.getCurrentIndex() > 0) {
          listView.activate();
        }
        break;
      case 6:
        app.confirmExit();
        return;
      default:
        break;
    }
  }

  /**
   * cmdId is a position in menuItems; every command ends by marking the screen dirty so it
   * repaints.
   */
  public final void onCommand(int cmdId) {
    switch (cmdId) {
      case 0:
        listView.activate();
        break;
      case 1:
        // Nothing is removed here; the removal happens in onConfirm, which gets the answer because
        // this screen is the listener.
        app.showConfirm("", "是否删除此帐号？", this);
        break;
      case 2:
        app.showNotice("版    本：JAVA 2.0.0\n@sample_user 修改\n欢迎登录: mod.example");
        break;
    }
    markDirty();
  }

  private void buildMenu() {
    TitleBar mt = new TitleBar("微博");
    titleBar = mt;
    mt.setX(0);
    titleBar.setY(0);
    titleBar.setWidth(UiConfig.screenWidth);
    container.addItem(titleBar);
    container.setBackgroundColor(0xd1d1d1);
    // The list fills the space between the title bar and the bottom button bar; update recomputes
    // the same formula.
    listView = new ItemContainer(UiConfig.screenWidth, UiConfig.screenHeight - titleBar.getHeight() - UiConfig.buttonHeight);
    listView.setY(titleBar.getHeight());
    listView.setBackgroundColor(0xd1d1d1);
    container.addItem(listView);
    menu.setRightLabel("退出");
    onPageLoad(0);
  }

  /**
   * Rebuilds every row. With at least one account, an icon row comes first, then one TextItem per
   * session whose index is its position in accounts.list. Then the add icon and two action rows
   * with indices -1 and -2 are always added. With two accounts the rows are: icon, 0, 1, icon, -1,
   * -2.
   */
  public final void onPageLoad(int cardType) {
    listView.clearItems();
    if (accounts != null && accounts.list != null && accounts.list.size() > 0) {
      ImageView2 icon = new ImageView2("/acc.png");
      icon.showBottomLine();
      icon.setWidth(UiConfig.screenWidth);
      icon.setAlignment(1);
      icon.visible = false;
      listView.addItem(icon);
      for (int i = 0; i < accounts.list.size(); ++i) {
        UserSession session = (UserSession) accounts.list.elementAt(i);
        TextItem item = new TextItem(session.nickname, i, this, listView, 2);
        item.showDivider();
        listView.addItem(item);
      }
    }
    ImageView2 icon = new ImageView2("/add.png");
    icon.showBottomLine();
    icon.setWidth(UiConfig.screenWidth);
    icon.setAlignment(1);
    icon.visible = false;
    listView.addItem(icon);
    TextItem item = new TextItem("注册新用户", -1, this, listView, 2);
    item.showDivider();
    listView.addItem(item);
    item = new TextItem("添加已有帐号", -2, this, listView, 2);
    item.showDivider();
    listView.addItem(item);
    // Sends the same key action that handleKey sends for code 1, here to set the initial focus.
    listView.onKeyAction((byte) 1);
    AppFlags.redraw = true;
  }

  public final void update(long frameStartTime) {
    // Runs every frame: a change in screen height or width re-fits the list, the title bar and
    // each row, and forces a redraw.
    if (listView.getHeight() != UiConfig.screenHeight - titleBar.getHeight() - UiConfig.buttonHeight) {
      listView.setHeight(UiConfig.screenHeight - titleBar.getHeight() - UiConfig.buttonHeight);
      AppFlags.redraw = true;
    }
    if (listView.getWidth() != UiConfig.screenWidth) {
      listView.setWidth(UiConfig.screenWidth);
      titleBar.setWidth(UiConfig.screenWidth);
      for (int i = 0; i < listView.getItemCount(); i++) {
        ((Widget) listView.getItem(i)).setWidth(UiConfig.screenWidth);
      }
      AppFlags.redraw = true;
    }
  }

  /**
   * A non-negative index opens that session (target 36). -1 starts registration, -2 navigates to
   * target 31 to add an account, and -99 navigates to target 7, printing any exception. Other
   * negative values do nothing.
   */
  public final void onIndexSelected(int index) {
    if (index >= 0) {
      app.navigate(pageType, 36, index, false);
    } else if (index == -1) {
      accounts.register();
    } else if (index == -2) {
      app.navigate(pageType, 31, index, false);
    } else if (index == -99) {
      try {
        app.navigate(pageType, 7, index, false);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Builds the soft-key menu. The delete entry (i == 1) is left out when there are no accounts or
   * when focus is past the last account row. With 2 accounts, rows 3 to 5 (icon, register, add)
   * drop it.
   */
  protected final void onOk() {
    menu.clearItems();
    for (int i = 0; i < menuItems.length; ++i) {
      if (accounts.list.size() == 0 && i == 1) {
        continue;
      }
      if (listView.getCurrentIndex() > accounts.list.size() && i == 1) {
        continue;
      }
      menu.addItem(new MenuButton(menuItems[i], i, this, menu));
    }
    menu.activate();
  }

  /**
   * Codes 5 and 7 remove the session whose TextItem index has focus; any failure, such as a
   * focused row that is not a TextItem, is swallowed. Code 6 just cancels. Those three codes close
   * the dialog; any other key leaves it open.
   */
  public final void onConfirm(int key, String text) {
    switch (GraphicsUtil.mapKeyCode(key)) {
      case 5:
      case 7:
        try {
          accounts.remove(((TextItem) listView.getCurrentItem()).getIndex());
        } catch (Exception e) {
        }
        break;
      case 6:
        break;
      default:
        return;
    }
    app.dismissDialog();
  }

  /**
   * Frees the current widgets, then lays the whole screen out again from the current account list.
   */
  public final void refresh() {
    releaseResources();
    buildMenu();
  }
}
