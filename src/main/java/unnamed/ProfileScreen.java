/*
 * Profile form with a nickname InputBox and a two-option gender RadioChoiceItem in a list under a
 * title bar, drawn with a fixed bottom bar instead of the base menu. Action 5 rejects an empty
 * nickname, otherwise passes the nickname and gender index to the AccountList save call and then
 * continues into the base key handling. Action 6 restores the previous stage. refresh clears the
 * items and rebuilds the layout, reusing the existing input controls so their values carry over.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import com.sina.weibo.MainController;

public final class ProfileScreen
    extends BaseScreen
    implements ResultListener, IndexListener
{
    private InputBox nicknameField;
    private RadioChoiceItem genderChoice;
    private AccountList profileSaver;

    public ProfileScreen(MainController controller, AccountList profileSaver)
    {
        super(controller);
        // 71 is the same target id WeiboMenuScreen passes to navigate for its menu command 3.
        pageType = 71;
        this.profileSaver = profileSaver;
        buildLayout();
    }

    public final void handleKey(int keyCode)
    {
        byte key = GraphicsUtil.mapKeyCode(keyCode);
        switch(key)
        {
        case 1:
            // Focus moves in listView rather than container, because the rows live in the inner
            // list.
            if(listView.canSwitchBack())
                listView.onKeyAction((byte)1);
            break;

        case 2:
            if(listView.canSwitch())
                listView.onKeyAction((byte)0);
            break;

        case 5:
            // An empty nickname shows an alert and stops; whitespace-only text passes this check.
            if("".equals(nicknameField.getText()))
            {
                app.showAlert("\u6635\u79F0\u4E0D\u80FD\u4E3A\u7A7A");
                break;
            }
            profileSaver.save(nicknameField.getText(), genderChoice.selectedIndex);
            // falls through to the default handling
        case 3:
        case 7:
            super.handleKey(keyCode);
            break;

        case 4:
            // Rows are header (0), nickname (1) and gender (2), so action 4 activates only the
            // gender chooser.
            if(listView.getCurrentIndex() > 1)
                listView.activate();
            break;

        case 6:
            app.restoreStage(false);
            break;
        }
    }

    private void buildLayout()
    {
        TitleBar title = new TitleBar("\u4E2A\u4EBA\u8D44\u6599");
        title.setX(0);
        title.setY(0);
        title.setWidth(UiConfig.screenWidth);
        container.addItem(title);
        listView = new ItemContainer(UiConfig.screenWidth, UiConfig.screenHeight - title.getHeight() - UiConfig.buttonHeight);
        listView.setY(title.getHeight());
        container.addItem(listView);
        // Controls are created once; later rebuilds re-add the same instances, keeping typed text
        // and the chosen gender.
        if(nicknameField == null)
        {
            nicknameField = new InputBox("\u6635\u79F0\uFF1A", null, 20, 0);
            nicknameField.setX(10);
            nicknameField.setY(30);
            String[] genderLabels =
            {
                "\u7537", "\u5973"
            };
            genderChoice = new RadioChoiceItem("\u6027\u522B", genderLabels, this);
        }
        TextBlock mainText = new TextBlock("\u8BF7\u5148\u5B8C\u5584\u60A8\u7684\u4E2A\u4EBA\u8D44\u6599");
        mainText.setCentered(1);
        TextBlock headerText = new TextBlock("\n \u606D\u559C\u4F60,\u6CE8\u518C\u6210\u529F! \n\n \u8D26\u53F7: \u624B\u673A\u53F7 \n \u5BC6\u7801: \u624B\u673A\u53F7\u540E6\u4F4D  \n");
        listView.addItem(headerText);
        listView.addItem(nicknameField);
        listView.addItem(genderChoice);
        // Focus is moved one step with onKeyAction(1), the same call the base class uses for
        // action 1.
        container.onKeyAction((byte)1);
    }

    public final void paint(Graphics g)
    {
        try
        {
            // Unlike the base paint, the menu is never drawn here, and the bottom bar labels are
            // painted over the container.
            container.paintAt(g);
            GraphicsUtil.drawBottomBar(g, "\u786E\u5B9A", "\u8FD4\u56DE", null);
        }
        catch(RuntimeException e)
        {
            e.printStackTrace();
        }
    }

    public final void onIndexSelected(int index)
    {
    }

    public final void onResult(RadioChoiceItem radioChoiceItem)
    {
    }

    public final void refresh()
    {
        // Clears the current items before buildLayout adds fresh title, list and text rows.
        releaseResources();
        buildLayout();
    }
}
