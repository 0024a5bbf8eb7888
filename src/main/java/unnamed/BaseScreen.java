/*
 * Base for every screen. It holds a full-screen ScrollContainer for content, a PopupMenu overlay,
 * and an optional listView that, when set, takes scroll, drag and activate input in place of the
 * container. Key and pointer input go to the menu first whenever it is open. Otherwise, mapped
 * keys move focus in the container, call the onOk hook or activate the focused item. Subclasses
 * override the hooks (onOk, onCommand, onPageLoad, refresh) and usually handleKey and paint, and
 * they request a repaint by setting AppFlags.redraw.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import com.sina.weibo.AppFlags;
import com.sina.weibo.MainController;

public abstract class BaseScreen
{
    public MainController app;
    protected ScrollContainer container;
    public PopupMenu menu;
    /**
     * When non-null, receives scrolling, drags and mapped action 7 in place of container;
     * subclasses assign it and also add it inside container.
     */
    public ScrollContainer listView;
    public int pageType;

    /**
     * Leaves app and container null, so a subclass using this constructor must create container
     * itself before paint, update or pointer input run.
     */
    public BaseScreen()
    {
        menu = new PopupMenu("\u9009\u9879", "\u8FD4\u56DE");
    }

    public BaseScreen(MainController controller)
    {
        menu = new PopupMenu("\u9009\u9879", "\u8FD4\u56DE");
        app = controller;
        container = new ScrollContainer(UiConfig.screenWidth, UiConfig.screenHeight);
        container.setBackgroundColor(0xffffff);
    }

    protected void onOk()
    {
    }

    public void handleKey(int keyCode)
    {
        // While the popup menu is open it owns every key and none reach the container.
        if(menu.open)
        {
            handleMenuKey(keyCode);
            return;
        }
        byte key = GraphicsUtil.mapKeyCode(keyCode);
        switch(key)
        {
        case 1:
            if(container == null)
                break;
            // Action 1 moves focus with onKeyAction(1) and action 2 with onKeyAction(0), each only
            // when the container reports somewhere to move.
            if(container.canSwitchBack())
                container.onKeyAction((byte)1);
            break;

        case 2:
            if(container == null)
                break;
            if(container.canSwitch())
                container.onKeyAction((byte)0);
            break;

        case 3:
        case 4:
            break;

        case 5:
            if(!menu.open)
                onOk();
            break;

        case 6:
            break;

        case 7:
            // With no listView, container is used without the null check the cases above make.
            if(listView != null)
                listView.activate();
            else
                container.activate();
            break;
        }
    }

    public final void markDirty()
    {
        // Closing the menu before flagging a redraw makes this the common exit after a menu
        // command has run.
        menu.close();
        AppFlags.redraw = true;
    }

    public void onCommand(int commandId)
    {
    }

    public final void handleMenuKey(int keyCode)
    {
        byte key = GraphicsUtil.mapKeyCode(keyCode);
        switch(key)
        {
        case 1:
            if(!menu.canSwitchBack())
                break;
            break;

        case 2:
            if(!menu.canSwitch())
                break;
            break;

        case 5:
        case 7:
            menu.activate();
            break;

        case 4:
            if(!menu.selectedHasChildren())
                break;
            menu.activate();
            break;

        case 3:
            menu.openItem();
            break;

        case 6:
            markDirty();
            break;
        }
    }

    public void paint(Graphics g)
    {
        try
        {
            // The container is skipped while the menu is open, so only the menu is drawn in that
            // state.
            if(!menu.open)
                container.paintAt(g);
            menu.paintAt(g);
        }
        catch(RuntimeException e)
        {
            // Runtime errors while painting are printed and swallowed, so they do not propagate
            // out of paint.
            e.printStackTrace();
        }
    }

    public void update(long elapsed)
    {
        if(container.onTimer(elapsed))
            AppFlags.redraw = true;
    }

    public void onPageLoad(int stage)
    {
    }

    public void onPointer(int x, int y)
    {
        if(menu.open)
        {
            menu.onPress(x, y);
            // A tap on the right button strip while the menu is open is also fed in as soft key 2.
            if(x > UiConfig.screenWidth - UiConfig.buttonWidth)
                handleKey(UiConfig.softKeyCodes[2]);
            return;
        } else
        if(y > UiConfig.screenHeight - UiConfig.buttonHeight)
        {
            // Inside the bottom button bar, the left strip maps to soft key 1 and the right strip
            // to soft key 2; taps between them are ignored.
            if(x < UiConfig.buttonWidth)
                handleKey(UiConfig.softKeyCodes[1]);
            else
            if(x > UiConfig.screenWidth - UiConfig.buttonWidth)
                handleKey(UiConfig.softKeyCodes[2]);
        } else
        {
            container.onPress(x, y);
        }
        AppFlags.redraw = true;
    }

    public final void scroll(int direction)
    {
        if(menu.open)
            return;
        if(listView != null)
        {
            // A list scrolls three units per step and the container one, e.g. direction -1 scrolls
            // the list by -3.
            listView.scrollBy(3 * direction);
        } else
        {
            container.scrollBy(direction);
        }
    }

    public final void onPointerDrag(int x, int y)
    {
        if(menu.open)
        {
            menu.onRelease(x, y);
            return;
        }
        // Drags ending inside the bottom button bar are dropped.
        if(y < UiConfig.screenHeight - UiConfig.buttonHeight)
        {
            if(listView != null)
                listView.onRelease(x, y);
            else
                container.onRelease(x, y);
        }
    }

    public final void releaseResources()
    {
        if(listView != null)
            listView.clearItems();
        if(container != null)
            container.clearItems();
        // Requests garbage collection right after the items are cleared, so their memory can be
        // reclaimed.
        System.gc();
    }

    public void refresh()
    {
    }
}
