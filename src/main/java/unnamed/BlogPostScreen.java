/*
 * Shows one entry from a CommentListPage as a header PostItem above a scrolling RichTextPanel, and
 * pages through the page's items using postIndex. Keys, menu commands and taps on links all end in
 * showPost, updatePageLabel or an app navigation call, and every page move refreshes the menu
 * title with the current position. Actions that need an account check app.currentAccount first and
 * show a registration alert when it is null.
 */
package unnamed;

import com.sina.weibo.MainController;
import com.sina.weibo.WeiboMIDlet;

public final class BlogPostScreen extends BaseScreen implements IndexCallback, CommandListener2, ConfirmListener, ActionSink
{
  /**
   * Each label's array index becomes the MenuButton id built in onOk and matches the cases in
   * onCommand, so reordering the labels changes what each entry does.
   */
  private String[] menuLabels = { "回复评论", "进入博主首页", "上一篇(←)", "下一篇(→)" };
  private CommentListPage posts;
  /**
   * Index into posts.items, kept within 0..size-1 by the bounds checks made before every step.
   */
  private int postIndex;
  
  public BlogPostScreen(MainController c, CommentListPage page, int index)
  {
    super(c);
    pageType = 41;
    posts = page;
    postIndex = index;
    showPost();
  }
  
  public final void handleKey(int key)
  {
    // While the menu is open it takes every key, so paging and link movement only work with the
    // menu closed.
    if (menu.open) {
      handleMenuKey(key);
      return;
    }
    // Mapped codes 3 and 4 step back and forward only within bounds, so the key does nothing on
    // the first or last post; codes 1 and 2 move the link selection inside listView.
    switch (GraphicsUtil.mapKeyCode(key))
    {
    case 6: 
      app.restoreStage(false);
      break;
    case 3: 
      if (postIndex > 0)
      {
        postIndex -= 1;
        updatePageLabel();
        showPost();
      }
      break;
    case 4: 
      if (postIndex < posts.items.size() - 1)
      {
        postIndex += 1;
        updatePageLabel();
        showPost();
      }
      break;
    case 5: 
    case 7: 
      super.handleKey(key);
      break;
    case 1: 
      listView.canSwitchBack();
      break;
    case 2: 
      listView.canSwitch();
    }
  }
  
  public final void onCommand(int cmdId)
  {
    // Only commands 0 and 1, the reply and the author page, need a login; paging with 2 and 3 also
    // works signed out.
    if ((app.currentAccount == null) && (cmdId < 2))
    {
      app.showRegAlert("只有登录用户才能使用该功能！");
      markDirty();
      return;
    }
    switch (cmdId)
    {
    case 0: 
      // Reply input is capped at 140 characters, and its result arrives in onDialogResult.
      new TextInputBox("评论：", "", 140, 0, this, 0);
      break;
    case 1: 
      StatusInfo status = (StatusInfo)posts.items.elementAt(postIndex);
      app.loadUrl(status.commentNick);
      break;
    case 2: 
      if (postIndex > 0)
      {
        postIndex -= 1;
        updatePageLabel();
        showPost();
      }
      break;
    case 3: 
      if (postIndex < posts.items.size() - 1)
      {
        postIndex += 1;
        updatePageLabel();
        showPost();
      }
      break;
    }
    // Repaints after every command, even when a bounds check blocked the move.
    markDirty();
  }
  
  private void updatePageLabel()
  {
    menu.setTitle(new StringBuffer().append("(").append(postIndex + 1).append("/").append(posts.items.size()).append(")").toString());
  }
  
  private void showPost()
  {
    StatusInfo status = (StatusInfo)posts.items.elementAt(postIndex);
    // The whole container is rebuilt on each call, so listView is always a fresh ItemContainer
    // sized to the space between the header and the button bar.
    container.clearItems();
    PostItem post = new PostItem(status.portrait, status.commentNick, null, "", "", this);
    post.flags[1] = true;
    container.addItem(post);
    // For example, with a 320-pixel screen, a 40-pixel button bar and a 60-pixel header, the list
    // is 220 tall and placed at y 60.
    listView = new ItemContainer(UiConfig.screenWidth, UiConfig.screenHeight - UiConfig.buttonHeight - post.getHeight());
    listView.setY(post.getHeight());
    container.addItem(listView);
    listView.clearItems();
    if (posts != null)
    {
      StatusInfo current = (StatusInfo)posts.items.elementAt(postIndex);
      // Passing this as the ActionSink routes taps on mentions, tags and URLs back into
      // handleResult.
      RichTextPanel item = new RichTextPanel(current.commentContent, current.srcNick, current.srcContent, current.mblogNick, current.mblogContent, listView, this);
      listView.addItem(item);
    }
    updatePageLabel();
  }
  
  protected final void onOk()
  {
    menu.clearItems();
    for (int i = 0; i < menuLabels.length; i++) {
      // Leaves out "next" (index 3) on the last post and "previous" (index 2) on the first; on a
      // one-post page both are left out and two entries remain.
      if (((i != 3) || (postIndex != posts.items.size() - 1)) && ((i != 2) || (postIndex != 0)))
      {
        MenuButton btnItem = new MenuButton(menuLabels[i], i, this, menu);
        menu.addItem(btnItem);
      }
    }
    menu.activate();
  }
  
  public final void onDialogResult(String text, int commentType)
  {
    if ((text == null) || ("".equals(text))) {
      app.showAlert("评论内容不能为空");
    } else {
      // Non-empty text goes to the page with the current index; this screen does not redraw itself
      // here.
      posts.sendReply(postIndex, text);
    }
  }
  
  public final void update(long deltaTime)
  {
  }
  
  public final void handleResult(int navMode, String url)
  {
    if (app.currentAccount == null)
    {
      app.showRegAlert("只有登录用户才能使用该功能！");
      return;
    }
    // navMode carries the RichTextPanel segment type: 2 is a tag and 3 a URL, and any other value,
    // such as a mention's 1, is loaded directly.
    if (navMode == 2)
    {
      app.navigateWithData(pageType, 14, url, false);
      return;
    }
    if (navMode == 3)
    {
      try
      {
        // The close prompt appears only when platformRequest returns true; a false result or an
        // exception leaves the screen unchanged.
        if (WeiboMIDlet.instance.platformRequest(new StringBuffer().append("http://3g.sina.com.cn/dpool/ttt/sinaurlc.php?vt=3&gsid=").append(app.currentAccount.token).append("&u=").append(UrlEncoder.encode(url, "UTF-8")).toString()))
        {
          app.showConfirm("url", "打开链接需要关闭客户端程序，是否确定关闭？", this);
          return;
        }
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
    else {
      app.loadUrl(url);
    }
  }
  
  public final void onHeaderSelected(int itemIndex)
  {
    if (app.currentAccount == null)
    {
      app.showRegAlert("只有登录用户才能使用该功能！");
      return;
    }
    StatusInfo status = (StatusInfo)posts.items.elementAt(postIndex);
    switch (itemIndex)
    {
    case 1: 
      app.loadUrl(status.commentNick);
    }
  }
  
  public final void onConfirm(int choice, String message)
  {
    // The choice goes through the same key mapping as handleKey: codes 5 and 7 quit and then also
    // dismiss the dialog, and code 6 only dismisses it.
    switch (GraphicsUtil.mapKeyCode(choice))
    {
    case 5: 
    case 7: 
      WeiboMIDlet.instance.quitApp();
      // falls through to dismiss the dialog
    case 6: 
      app.dismissDialog();
    }
  }

	public final void refresh() {
		// Resources are released first, then showPost rebuilds the widgets for the current index.
		releaseResources();
		showPost();
	}
}
