/*
 * Search panel with a text box and two single-option tabs, drawn inside a rounded frame above the
 * bottom button bar. The tabs act as one exclusive choice: onResult clears the tab not picked by
 * setting its selectedIndex to -1. Action 5 then uses whichever tab still holds a selection to
 * choose the navigation target for the trimmed keyword. Action 6, and any search that goes ahead,
 * clear app.overlayStage.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import com.sina.weibo.MainController;

public final class SearchScreen
    extends BaseScreen
    implements ResultListener
{
    private InputBox searchBox;
    private RadioChoiceItem weiboTab;
    private RadioChoiceItem userTab;

    public SearchScreen(MainController controller)
    {
        super(controller);
        buildLayout();
    }

    private void buildLayout()
    {
        // Unlike ProfileScreen, refresh recreates every control here, so typed text is lost on
        // rebuild.
        searchBox = new InputBox("", "", 20, 0);
        searchBox.setX(10);
        searchBox.setWidth(UiConfig.screenWidth - 20);
        searchBox.relayout();
        String[] tab1Labels =
        {
            "\u641C\u535A"
        };
        weiboTab = new RadioChoiceItem("", tab1Labels, this);
        weiboTab.setWidth(80);
        String[] tab2Labels =
        {
            "\u641C\u4EBA"
        };
        userTab = new RadioChoiceItem("", tab2Labels, this);
        userTab.setWidth(80);
        // The second tab starts deselected, so the first tab is the default choice.
        userTab.selectedIndex = -1;
        container.addItem(searchBox);
        container.addItem(weiboTab);
        container.addItem(userTab);
    }

    public final void paint(Graphics g)
    {
        g.setColor(UiConfig.colorText);
        // Two stacked rounded rectangles, the inner one inset by 2 pixels, form a framed area
        // sized from the box height plus 15.
        g.fillRoundRect(5, UiConfig.screenHeight - UiConfig.buttonHeight - searchBox.getHeight() - 15, UiConfig.screenWidth - 10, searchBox.getHeight() + 15, 10, 10);
        g.setColor(UiConfig.colorSecondary);
        g.fillRoundRect(7, UiConfig.screenHeight - UiConfig.buttonHeight - searchBox.getHeight() - 13, UiConfig.screenWidth - 14, searchBox.getHeight() + 11, 10, 10);
        // Positions are recomputed on every paint from the current heights, e.g. screen 320,
        // button bar 30, box 20 and font 12 put the box at y 248.
        searchBox.setY(UiConfig.screenHeight - UiConfig.buttonHeight - searchBox.getHeight() - 10 - UiConfig.smallFont.getHeight());
        searchBox.paintAt(g);
        weiboTab.setY(UiConfig.screenHeight - UiConfig.buttonHeight - weiboTab.getHeight() - 3);
        weiboTab.setX(20);
        weiboTab.paintAt(g);
        // Both tabs share one row, placed using weiboTab's height.
        userTab.setY(UiConfig.screenHeight - UiConfig.buttonHeight - weiboTab.getHeight() - 3);
        userTab.setX(UiConfig.screenWidth - 100);
        userTab.paintAt(g);
        GraphicsUtil.drawBottomBar(g, "\u641C\u7D22", "\u8FD4\u56DE", null);
    }

    public final void handleKey(int keyCode)
    {
        byte action = GraphicsUtil.mapKeyCode(keyCode);
        switch(action)
        {
        case 6:
            app.overlayStage = null;
            break;

        case 1:
        case 3:
            if(container.canSwitchBack())
                container.onKeyAction((byte)1);
            break;

        case 2:
        case 4:
            if(container.canSwitch())
                container.onKeyAction((byte)0);
            break;

        case 5:
            String keyword = searchBox.getText().trim();
            // A blank or whitespace-only keyword does nothing.
            if(!"".equals(keyword))
            {
                app.overlayStage = null;
                // Target 14 is used while the first tab is selected, 20 otherwise.
                if(weiboTab.selectedIndex != -1)
                    app.navigateWithData(0, 14, keyword, false);
                else
                    app.navigateWithData(0, 20, keyword, false);
            }
            break;

        case 7:
            super.handleKey(keyCode);
            break;
        }
    }

    public final void onResult(RadioChoiceItem radioChoiceItem)
    {
        // Whichever tab reported, the other one is deselected.
        if(radioChoiceItem == userTab)
            weiboTab.selectedIndex = -1;
        else
            userTab.selectedIndex = -1;
    }

    public final void refresh()
    {
        releaseResources();
        buildLayout();
    }
}
