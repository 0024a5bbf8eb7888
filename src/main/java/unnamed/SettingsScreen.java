/*
 * A settings page with five option rows: avatars, new-message alerts, alert frequency, animations
 * and image loading. Each row starts selected from its UiConfig value. Activating a row opens a
 * ChoiceScreen overlay through onResult, and onCancel and onError clear the overlay. Mapped key 5
 * copies all choices back into UiConfig, saves them with RmsStore.saveSettings and shows a
 * confirmation; key 6 goes back to the previous stage without saving.
 */
package unnamed;

import com.sina.weibo.MainController;

import javax.microedition.lcdui.Graphics;

public final class SettingsScreen extends BaseScreen implements ResultCallback {
  private OptionItem showAvatarOption;
  private OptionItem notifyOption;
  private OptionItem refreshFreqOption;
  private OptionItem animationOption;
  private OptionItem imageLoadOption;

  public SettingsScreen(MainController mc) {
    super(mc);
    pageType = 32;
    buildItems();
  }

  private void buildItems() {
    LabelItem header = new LabelItem("设置");
    header.setX(0);
    header.setY(0);
    header.setWidth(UiConfig.screenWidth);
    container.addItem(header);
    listView = new ItemContainer(UiConfig.screenWidth, UiConfig.screenHeight - header.getHeight() - UiConfig.buttonHeight);
    listView.setY(header.getHeight());
    container.addItem(listView);
    showAvatarOption = new OptionItem("显示头像", this);
    // The avatar and alert rows share this one yes/no array.
    String[] yn = new String[2];
    yn[0] = "是";
    yn[1] = "否";
    showAvatarOption.options = yn;
    showAvatarOption.selectedIndex = UiConfig.showAvatars ? 0 : 1;
    listView.addItem(showAvatarOption);
    notifyOption = new OptionItem("新消息提醒", this);
    notifyOption.options = yn;
    notifyOption.selectedIndex = UiConfig.messageAlerts ? 0 : 1;
    listView.addItem(notifyOption);
    refreshFreqOption = new OptionItem("新消息频率", this);
    String[] freq = new String[3];
    freq[0] = "1分钟";
    freq[1] = "3分钟";
    freq[2] = "5分钟";
    refreshFreqOption.options = freq;
    // refreshFrequency is used directly as an index into the three entries, so it must be 0 to 2.
    refreshFreqOption.selectedIndex = UiConfig.refreshFrequency;
    listView.addItem(refreshFreqOption);
    animationOption = new OptionItem("动态效果", this);
    String[] onOff = new String[2];
    onOff[0] = "开启";
    onOff[1] = "关闭";
    animationOption.options = onOff;
    animationOption.selectedIndex = UiConfig.animations ? 0 : 1;
    listView.addItem(animationOption);
    imageLoadOption = new OptionItem("加载图片", this);
    String[] autoManual = new String[2];
    autoManual[0] = "自动";
    autoManual[1] = "手动";
    imageLoadOption.options = autoManual;
    imageLoadOption.selectedIndex = UiConfig.autoLoadImages ? 0 : 1;
    listView.addItem(imageLoadOption);
    listView.onKeyAction((byte) 1);
  }

  public final void paint(Graphics g) {
    try {

      // Errors during paint are printed rather than passed up.
      container.paintAt(g);
      GraphicsUtil.drawBottomBar(g, "保存", "返回", null);
    } catch (RuntimeException e) {
      e.printStackTrace();
    }
  }

  public final void handleKey(int key) {
    switch (GraphicsUtil.mapKeyCode(key)) {
      case 1:
        // Unlike the account screen, keys 1 and 2 are used up here even when the list cannot move.
        if (listView.canSwitchBack()) {
          listView.onKeyAction((byte) 1);
        }
        return;
      case 2:
        if (listView.canSwitch()) {
          listView.onKeyAction((byte) 0);
        }
        return;
      case 3:
      case 7:
        super.handleKey(key);
        return;
      case 5:
        // Option index 0 means yes, on or auto. pageSizeMode is set to 1 on every save, whatever
        // the rows say.
        UiConfig.showAvatars = showAvatarOption.selectedIndex == 0;
        UiConfig.messageAlerts = notifyOption.selectedIndex == 0;
        UiConfig.refreshFrequency = refreshFreqOption.selectedIndex;
        UiConfig.pageSizeMode = 1;
        UiConfig.animations = animationOption.selectedIndex == 0;
        UiConfig.autoLoadImages = imageLoadOption.selectedIndex == 0;
        RmsStore.saveSettings();
        app.showAlert("保存成功");
        return;
      case 6:
        // Leaving drops any unsaved choices, because UiConfig changes only on key 5.
        app.restoreStage(false);
        app.refreshStage();
        return;
      default:
        return;
    }
  }

  public final void onCancel() {
    app.clearOverlay();
  }

  public final void onError() {
    app.clearOverlay();
  }

  public final void refresh() {
    releaseResources();
    buildItems();
  }

  public final void onResult(OptionItem option) {
    // The overlay receives both the row whose choice is being picked and this screen.
    app.overlayStage = new ChoiceScreen(option, this);
  }
}
