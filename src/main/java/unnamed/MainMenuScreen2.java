/*
 * A screen that lists the users held by a FollowListLoader below a four-title tab bar, with paging
 * rows, avatar loading and an options menu. buildTabs creates the tab bar and list view and fills
 * the list through onPageLoad. Row selections and menu commands go through onIndexSelected and
 * onCommand, which either move the loader to another page or navigate the app elsewhere with
 * currentUser as the payload. Text dialogs report back through onDialogResult, which relies on
 * pendingTarget having been set when the dialog opened. update starts avatar downloads between
 * frames.
 */
package unnamed;

import com.sina.weibo.AppFlags;
import com.sina.weibo.MainController;

public final class MainMenuScreen2 extends BaseScreen implements IndexCallback, CommandListener2, IndexListener, IndexListener2 {
   private String[] menuItems = new String[]{"打开", "刷新 (1 键)", "发表微博 (# 键)", "发私信", "切换用户", "推荐好友"};
   private FollowListLoader userList;
   /**
    * Uid of the user chosen by command 3; read when the dialog with request id 2 returns its text.
    */
   private String pendingTarget;
   private TabBar tabs;
   private UserSession currentUser;
   /**
    * Tab index passed to the tab bar. TabBar never changes its selection, so getSelectedIndex
    * keeps returning this value.
    */
   private int initialTab;

   public MainMenuScreen2(MainController app, FollowListLoader userList, UserSession currentUser, int initialTab) {
      super(app);
      this.pageType = 55;
      this.userList = userList;
      this.currentUser = currentUser;
      this.initialTab = initialTab;
      this.buildTabs();
   }

   public final void handleKey(int keyCode) {
      // While the options menu is open, every key goes to the menu instead of the list.
      if(this.menu.open) {
         this.handleMenuKey(keyCode);
      } else {
         byte action;
         switch(action = GraphicsUtil.mapKeyCode(keyCode)) {
         case 1:
            if(this.listView.canSwitchBack()) {
               this.listView.onKeyAction((byte)1);
            }
            break;
         case 2:
            if(this.listView.canSwitch()) {
               this.listView.onKeyAction((byte)0);
            }
            break;
         // Acts according to the selected tab: tab 2 opens page 13 in mode 1, tab 3 goes to page
         // 66. In both cases a slide transition sized to the tab bar is set.
         case 3:
            if(this.tabs.getSelectedIndex() == 2) {
               this.sendMessage();
            } else if(this.tabs.getSelectedIndex() == 3) {
               this.followUser();
            }

            this.app.screenEffect = new SlideTransition(3, this.tabs.getHeight(), UiConfig.tabHeight);
            return;
         case 4:
            if(this.tabs.getSelectedIndex() == 2) {
               this.blockUser();
               this.app.screenEffect = new SlideTransition(4, this.tabs.getHeight(), UiConfig.tabHeight);
               return;
            }

            // On tab 3 this action is swallowed; on tab 2 it was handled above, and on any other
            // tab it leaves the switch with no effect.
            if(this.tabs.getSelectedIndex() == 3) {
               return;
            }
            break;
         case 5:
         case 7:
            super.handleKey(keyCode);
            return;
         case 6:
            this.app.restoreStage(false);
            return;
         case 8:
            this.app.navigate(this.pageType, 51, 0, false);
            return;
         case 9:
            this.app.showMenu();
            return;
         // Reloads the first page, then falls through to the default return.
         case 13:
            this.userList.loadPage(0, this.currentUser.uid);
         default:
            return;
         }
      }

   }

   public final void onCommand(int command) {
      switch(command) {
      case 0:
         this.listView.activate();
         break;
      case 1:
         this.userList.loadPage(0, this.currentUser.uid);
         break;
      case 2:
         this.app.navigate(this.pageType, 51, 0, false);
         break;
      case 3:
         Widget item;
         if((item = this.listView.getCurrentItem()) instanceof PostItem2) {
            int index = ((PostItem2)item).getIndex();
            // The row's index is its position in userList.items, so the uid and the nickname in
            // the prompt come from the same entry.
            this.pendingTarget = ((UserSession)this.userList.items.elementAt(index)).uid;
            new TextInputBox("给" + ((UserSession)this.userList.items.elementAt(index)).nickname + "回信：", "", 17, 0, this, 2);
         }
         break;
      case 4:
         this.app.navigate(this.pageType, 71, 0, false);
         break;
      case 5:
         // Request id 1 tells onDialogResult that the text entered is a phone number.
         new TextInputBox("手机号：", "", 17, 3, this, 1);
      }

      // Runs after every command, including unknown ones.
      this.markDirty();
   }

   private void buildTabs() {
      String[] titles = new String[]{"资料", "微博", "关注", "粉丝"};
      this.tabs = new TabBar(titles, this.initialTab, this.app, 4, this);
      this.tabs.setY(0);
      this.container.addItem(this.tabs);
      int listTop = 0 + this.tabs.getHeight();
      // Sizes the list to fill the space between the tab bar and the button bar.
      this.listView = new ItemContainer(UiConfig.screenWidth, UiConfig.screenHeight - UiConfig.buttonHeight - listTop);
      this.listView.setY(listTop);
      this.container.addItem(this.listView);
      this.container.addItem(this.tabs);
      this.onPageLoad(0);
   }

   /**
    * Mode 1 only swaps fresh avatars onto existing rows and returns before the key action at the
    * end. Mode 0 rebuilds the list from scratch. In any mode, an empty user list is replaced by a
    * single refresh row with index -99.
    */
   public final void onPageLoad(int mode) {
      if(this.userList.items.size() > 0) {
         PostItem2 postItem;
         TextItem pageItem;
         int i;
         if(mode == 1) {
            for(i = 0; i < this.userList.items.size(); ++i) {
               // the first entry is the "previous page" item after page 1
               if(this.userList.page > 1) {
                  postItem = (PostItem2)this.listView.getItem(i + 1);
               } else {
                  postItem = (PostItem2)this.listView.getItem(i);
               }

               postItem.setAvatar(((UserSession)this.userList.items.elementAt(i)).avatar);
            }

            AppFlags.redraw = true;
            return;
         }

         if(mode == 0) {
            this.listView.clearItems();
            if(this.userList != null && this.userList.items != null) {
               if(this.userList.page > 1) {
                  pageItem = new TextItem("上一页", -1, this, this.listView, (byte)1);
                  this.listView.addItem(pageItem);
               }

               for(i = 0; i < this.userList.items.size(); ++i) {
                  UserSession user = (UserSession)this.userList.items.elementAt(i);
                  postItem = new PostItem2(user.nickname, user.followCount, UiConfig.fansCountLabel + " " + user.fansCount, "", i, this, this.listView, user.verified);
                  postItem.setAvatar(user.avatar);
                  this.listView.addItem(postItem);
               }

               // A next-page row is added while users remain beyond this page. With a total of 45
               // and a page size of 20, page 2 shows it (45 > 40) and page 3 does not (45 > 60 is
               // false).
               if(this.userList.total > this.userList.pageSize * this.userList.page) {
                  pageItem = new TextItem("下一页", -2, this, this.listView, (byte)1);
                  this.listView.addItem(pageItem);
               }
            }
         }
      } else {
         this.listView.clearItems();
         TextItem refreshItem = new TextItem("请刷新数据", -99, this, this.listView, (byte)1);
         this.listView.addItem(refreshItem);
      }

      this.listView.onKeyAction((byte)1);
      AppFlags.redraw = true;
   }

   /**
    * A non-negative index opens the user by nickname. -1 and -2 move the loader's page down or up
    * and reload it, and going back stops at page 1. -99 reloads page 0 and only then sets page to
    * 1.
    */
   public final void onIndexSelected(int index) {
      if(index >= 0) {
         UserSession user = (UserSession)this.userList.items.elementAt(index);
         this.app.loadUrl(user.nickname);
      } else if(index == -1) {
         if(this.userList.page > 1) {
            --this.userList.page;
            this.userList.loadPage(this.userList.page, this.currentUser.uid);
         }

      } else if(index == -2) {
         ++this.userList.page;
         this.userList.loadPage(this.userList.page, this.currentUser.uid);
      } else {
         if(index == -99) {
            this.userList.loadPage(0, this.currentUser.uid);
            this.userList.page = 1;
         }

      }
   }

   protected final void onOk() {
      this.menu.clearItems();

      for(int i = 0; i < this.menuItems.length; ++i) {
         // only entries 0, 1 and 3 pass this check
         if((this.userList.items.size() != 0 && this.userList.category != 0 || i != 2) && i != 2 && i != 4 && i != 5 && i != 6 && i != 7) {
            MenuButton button = new MenuButton(this.menuItems[i], i, this, this.menu);
            this.menu.addItem(button);
         }
      }

      // The menu is rebuilt from menuItems on every open, so the available entries reflect the
      // current list.
      this.menu.activate();
   }

   public final void update(long elapsed) {
      // Starts at most one avatar fetch per tick, and only while avatars are enabled, images are
      // pending, the loader is not busy and the list is non-empty.
      if(UiConfig.showAvatars && this.userList.hasPendingImages && !this.userList.busy && this.userList.items.size() > 0) {
         this.userList.loadNextAvatar();
      }

      this.container.onTimer(elapsed);
   }

   public final void onDialogResult(String text, int requestId) {
      // Null or empty input is ignored for both request ids.
      if(text != null && !"".equals(text)) {
         if(requestId == 1) {
            // For request id 1, the entered text is the recipient number for an invitation SMS
            // that includes the account uid.
            String invitation = "Hi，我开通了微博，你可以通过“关注我”了解我的近况，随时与我保持联系。\nhttp://t.sina.cn/" + this.app.currentAccount.uid;
            SmsSender.sendSms(invitation, text);
         } else {
            if(requestId == 2) {
               this.userList.sendMessage(text, this.pendingTarget);
            }

         }
      }
   }

   public final void onHeaderSelected(int index) {
   }

   public final void refresh() {
      this.releaseResources();
      this.buildTabs();
   }

   /**
    * Tabs 0 and 1 both open page 13 with currentUser and differ only in the mode set first (0 or
    * 1). Tab 2 acts only when the screen was built on tab 3, and tab 3 only when it was built on
    * tab 2.
    */
   public final void onIndexChanged(int tab) {
      if(tab == 0) {
         this.currentUser.mode = 0;
         this.app.navigateWithData(55, 13, this.currentUser, false);
         this.app.screenEffect = new SlideTransition(3, this.tabs.getHeight(), UiConfig.tabHeight);
      } else {
         if(tab == 1) {
            this.sendMessage();
            this.app.screenEffect = new SlideTransition(3, this.tabs.getHeight(), UiConfig.tabHeight);
            return;
         }

         if(tab == 2) {
            if(this.initialTab == 3) {
               this.followUser();
               this.app.screenEffect = new SlideTransition(3, this.tabs.getHeight(), UiConfig.tabHeight);
            }
         } else if(tab == 3 && this.initialTab == 2) {
            this.blockUser();
            this.app.screenEffect = new SlideTransition(4, this.tabs.getHeight(), UiConfig.tabHeight);
         }

      }
   }

   private void sendMessage() {
      this.currentUser.mode = 1;
      this.app.navigateWithData(55, 13, this.currentUser, false);
   }

   private void followUser() {
      this.app.navigateWithData(66, 55, this.currentUser, false);
   }

   private void blockUser() {
      this.app.navigateWithData(55, 66, this.currentUser, false);
   }
}
