/*
 * Shows a two-column pop-up of text buttons that slides up to sit above the bottom button bar, and
 * turns a chosen label into an action on the current screen. The constructor makes one TextButton
 * per label, stores it both in items and in the inherited container, and starts the slide-in by
 * setting animState to 0. paint moves offsetY each frame and asks for another repaint until
 * animState is back at -1. The buttons get this menu as their LinkListener, and onLink matches the
 * string it receives against fixed label texts.
 */
package unnamed;

import com.sina.weibo.MainController;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;

public final class ActionMenu extends BaseScreen implements LinkListener {

    /**
     * Buttons in label order; paint reads element 0 for row height and column width, so an empty
     * labels array fails there.
     */
    private Vector items = new Vector();
    /**
     * -1 means idle, 0 means sliding in, 1 means sliding out; paint is the only place that moves
     * it back to -1.
     */
    private int animState = -1;
    private int margin = 8;
    private int listHeight;
    /**
     * Starts at the top edge of the bottom bar, the fully hidden position, so the slide-in begins
     * from there.
     */
    private int offsetY = UiConfig.screenHeight - UiConfig.buttonHeight;

    public ActionMenu(MainController app, String[] labels) {
        super(app);
        loadItems(labels);
        animState = 0;
    }

    private void loadItems(String[] labels) {
        for (int i = 0; i < labels.length; i++) {
            TextButton item = new TextButton(this, labels[i]);
            items.addElement(item);
            container.addItem(item);
        }
        container.setCurrentIndex(0);
        int lineHeight = ((TextButton) items.elementAt(0)).getHeight();
        // Two buttons share a row, so the row count is rounded up: 5 labels with a line height of
        // 20 give (8 + 20) * 3 + 16 = 100 pixels.
        listHeight = (margin + lineHeight) * ((items.size() + 1) / 2) + 16;
    }

    public final void paint(Graphics g) {
        if (UiConfig.animations) {
            // Slide in (state 0) or out (state 1) by a third of the menu height per frame
            if (animState == 0) {
                offsetY -= listHeight / 3;
                // The target is the open position, listHeight above the bottom bar; clamping keeps
                // a non-multiple step from overshooting it.
                if (offsetY <= UiConfig.screenHeight - UiConfig.buttonHeight - listHeight) {
                    offsetY = UiConfig.screenHeight - UiConfig.buttonHeight - listHeight;
                    animState = -1;
                }
            } else if (animState == 1) {
                offsetY += listHeight / 3;
                if (offsetY >= UiConfig.screenHeight - UiConfig.buttonHeight) {
                    offsetY = UiConfig.screenHeight - UiConfig.buttonHeight;
                    animState = -1;
                    // Once fully hidden, the menu removes itself from the overlay and forces one
                    // last repaint of the screen underneath.
                    app.overlayStage = null;
                    MainController.repaintScreen();
                }
            }
        } else {
            // Without animations the menu is drawn straight at its open position on every frame.
            offsetY = UiConfig.screenHeight - UiConfig.buttonHeight - listHeight;
        }
        g.setColor(0x777777);
        g.drawRoundRect(5, offsetY, UiConfig.screenWidth - 10, listHeight, 6, 6);
        g.setColor(0x929292);
        g.fillRoundRect(6, offsetY + 1, UiConfig.screenWidth - 10 - 1, listHeight - 2, 4, 4);
        TextButton first = (TextButton) items.elementAt(0);
        // Offset of the right column: with a screen width of 240 and a first button 60 wide,
        // columnWidth is 160, so odd indices are drawn at x = 170 and even ones at x = 10.
        int columnWidth = UiConfig.screenWidth - 20 - first.getWidth();
        for (int i = 0; i < items.size(); i++) {
            TextButton item = (TextButton) items.elementAt(i);
            if (item != null) {
                item.setX(10 + columnWidth * (i % 2));
                // Row i / 2 is placed one margin plus one button height below the row before it,
                // starting one margin below the top of the box.
                item.setY(offsetY + margin + (margin + first.getHeight()) * (i / 2));
                item.paintAt(g);
            }
        }
        GraphicsUtil.drawBottomBar(g, null, "返回", null);
        // Any non-idle state schedules the next frame, which drives the slide animation.
        if (animState != -1) {
            MainController.repaintScreen();
        }
    }

    public final void handleKey(int keyCode) {
        // Mapped codes 1 and 3 step focus back and 2 and 4 step it forward, each only when the
        // container allows it; 6 closes the menu and 7 goes to the base handler.
        switch (GraphicsUtil.mapKeyCode(keyCode)) {
            case 1:
            case 3:
                if (container.canSwitchBack()) {
                    container.onKeyAction((byte) 1);
                }
                break;
            case 2:
            case 4:
                if (container.canSwitch()) {
                    container.onKeyAction((byte) 0);
                }
                break;
            case 6:
                app.clearOverlay();
                break;
            case 7:
                super.handleKey(keyCode);
                break;
        }
    }

    public final void update(long delta) {
    }

    public final void onLink(String link) {
        // The overlay is cleared first, so the menu closes even when the user is not logged in or
        // the label matches nothing.
        app.clearOverlay();
        if (app.currentStage instanceof unnamed.ListState) {
            // Every list action needs an account; without one, a registration alert is shown and
            // nothing runs.
            if (app.currentAccount == null) {
                app.showRegAlert("只有登录用户才能使用该功能！");
                return;
            }
            ListState state = (ListState) app.currentStage;
            // Apart from the image label, each label maps to a fixed doAction code from 0 to 5 in
            // the order the branches are listed.
            if (link.equals("图像")) {
                state.viewImage();
            } else if (link.equals("评论")) {
                state.doAction(0);
            } else if (link.equals("转发")) {
                state.doAction(1);
            } else if (link.equals("删除")) {
                state.doAction(2);
            } else if (link.equals("收藏")) {
                state.doAction(3);
            } else if (link.equals("查看评论")) {
                state.doAction(4);
            } else if (link.equals("博主首页")) {
                state.doAction(5);
            }
        } else if (app.currentStage instanceof MessageListScreen) {
            // On the message list only two labels are handled; any other label just closes the
            // menu.
            MessageListScreen screen = (MessageListScreen) app.currentStage;
            if (link.equals("回复")) {
                screen.onCommand(2);
            } else if (link.equals("对话记录")) {
                screen.onReplySelected();
            }
        }
    }
}
