/*
 * Shows one page of comments from a CommentLoader as a list and lets the user reply to the
 * selected comment. initLayout builds the list through onPageLoad, which turns each comment into a
 * ValueItem and adds previous and next page items when other pages exist. Choosing a page item
 * reaches onIndexSelected, which moves the loader's currentPage and asks it for those comments.
 * The reply key opens a text box whose text comes back through onDialogResult and is passed to the
 * loader.
 */
package unnamed;

import com.sina.weibo.AppFlags;
import com.sina.weibo.MainController;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextField;

/**
 * 微博评论页面。
 * <p>
 * 分页显示评论列表, 并可回复选中的评论。
 *
 */
public final class CommentListScreen extends BaseScreen
implements CommandListener2, IndexListener {

    /** 分页信息及当前页数据。 */
    private CommentLoader pageList;

    /**
     * Constructor.
     */
    public CommentListScreen(final MainController app, final CommentLoader commentPages) {
        super(app);
        this.pageType = 81;
        // pageList must be set before initLayout runs, because initLayout reads its comments.
        this.pageList = commentPages;

        initLayout();
    }

    public final void handleKey(final int keyCode) {

        if (menu.open) {
            handleMenuKey(keyCode);
            return;
        }

        final byte action = GraphicsUtil.mapKeyCode(keyCode);
        switch (action) {

            case 1:
                if (listView.canSwitchBack()) listView.onKeyAction((byte) 1);
                return;

            case 2:
                if (listView.canSwitch()) listView.onKeyAction((byte) 0);
                return;

            case 3:
                app.restoreStage(false);
                return;

            case 4:
                listView.activate();
                break;

            case 5:
                // A reply needs a comment selected, so nothing opens on a page item; the box takes
                // up to 140 characters and reports back with id 0.
                if (listView.getCurrentItem() instanceof ValueItem) {
                    new TextInputBox("评论：", "",
                            140, TextField.ANY, this, 0);
                }
                return;

            case 6:
                app.restoreStage(false);
                return;

            case 7:
                super.handleKey(keyCode);
                return;
        } // switch
    }

    public final void paint(final Graphics g) {
        // While the menu is open the list is not painted, but the bottom bar is drawn in both
        // cases.
        if (!menu.open) container.paintAt(g);
        GraphicsUtil.drawBottomBar(g, "回复", "返回", null);
    }

    /**
     * 初始化评论列表页UI。
     */
    private void initLayout() {
        listView = new ItemContainer(UiConfig.screenWidth,
                UiConfig.screenHeight - UiConfig.buttonHeight);
        listView.setY(0);
        container.addItem(listView);

        // With no comments the list stays empty and onPageLoad is not called from here.
        if (pageList.comments.size() > 0) onPageLoad(0);
    }

    public final void onPageLoad(final int busyStatus) {
        this.listView.clearItems();
        if (pageList != null && pageList.comments != null) {
            // Page items carry the indexes -1 and -2 so onIndexSelected can tell them from
            // comments, which use their position i from 0 up.
            if (pageList.currentPage > 1) {
                final TextItem up = new TextItem("上一页", -1, this, listView, (byte) 1);
                listView.addItem(up);
            }

            ItemData thisItem;
            for (int i = 0; i < pageList.comments.size(); ++i) {
                thisItem = (ItemData) pageList.comments.elementAt(i);
                ValueItem post;
                // 过长的评论截断为 100 个字符。
                if (thisItem.content.length() < 100) {
                    post = new ValueItem(thisItem.nick, thisItem.timeText, thisItem.content, i, this, listView);
                } else {
                    // For example, a 150-character comment is shown as its first 100 characters
                    // plus "...", 103 characters in all.
                    final String shortText = thisItem.content.substring(0, 100) + "...";
                    post = new ValueItem(thisItem.nick, thisItem.timeText, shortText, i, this, listView);
                }

                this.listView.addItem(post);
            }

            // The next page item exists only while currentPage is below pageCount, so
            // onIndexSelected can step forward without its own bound check.
            if (pageList.currentPage < pageList.pageCount) {
                final TextItem down = new TextItem("下一页", -2, this, listView, (byte) 1);
                listView.addItem(down);
            }

            listView.onKeyAction((byte) 1);
        }
        AppFlags.redraw = true;
    }

    public final void onIndexSelected(int index) {
        // Indexes of 0 and up, the comments themselves, are ignored here.
        if (index < 0) {
            if (index == -1) {
                if (pageList.currentPage > 1) {
                    pageList.currentPage--;
                    pageList.requestComments(pageList.currentPage);
                }
            } else if (index == -2) {
                ++pageList.currentPage;
                pageList.requestComments(pageList.currentPage);
            }
        }
    }

    /**
     * 输入框回调, 回复当前选中的评论。
     * @param text 评论内容
     * @param id 输入框编号
     */
    public final void onDialogResult(final String text, int id) {
        if (text == null || "".equals(text)) {
            app.showAlert("评论内容不能为空");
            return;
        }
        // The selected item was built with its position in pageList.comments, so the reply goes to
        // the comment at that position on the current page.
        pageList.replyComment(((ValueItem) listView.getCurrentItem()).getIndex(),
                text);
    } // onTextInput

    /**
     * @see BaseScreen#refresh()
     */
    public final void refresh() {
        // Builds the list again from whatever the loader holds at this moment.
        releaseResources();
        initLayout();
    }

} // class CommentListScreen
