/*
 * Draws the bottom softkey bar and, when open, a pop-up list of MenuButtons above it. While closed
 * it only shows leftLabel, rightLabel and title; the first activate opens it, and later calls fire
 * the selected button. canSwitch and canSwitchBack move selectedIndex with wrap-around and pass
 * focus using onBlur and onFocus, and close returns the selection to the first item and closes
 * nested submenus. Pointer handling hit-tests each button against its x, y and the shared button
 * size.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class PopupMenu extends Widget {
	protected Vector items = new Vector();
	public boolean open;
	private String leftLabel;
	private String rightLabel;
	private int selectedIndex;
	private String title;

	PopupMenu(){
	}
	public PopupMenu(String left, String right)
	{
		leftLabel = left;
		rightLabel = right;
	}
	
	/**
	 * The first item added receives focus, so a freshly filled menu shows item 0 highlighted;
	 * selectedIndex itself is not changed here.
	 */
	public final void addItem(MenuButton item)
	{
		items.addElement(item);
		if (items.size() == 1) {
			item.onFocus();
		}
	}

	public final void setTitle(String name)
	{
		title = name;
	}
	
	public void paint(Graphics g, int baseX, int baseY)
	{
		if (open) {
			GraphicsUtil.drawBottomBar(g, "选择", "取消", null);
			if (items.size() > 0) {
				g.setClip(0, 0, UiConfig.screenWidth, UiConfig.screenHeight);
				g.setColor(UiConfig.colorText);
				// The box grows by contentTop per item and is anchored to the bottom of the
				// screen: with 3 items, contentTop 20 and a 320-pixel screen it starts at y 250
				// and is 64 tall.
				g.fillRoundRect(4, UiConfig.screenHeight - 10 - UiConfig.contentTop * items.size(), UiConfig.buttonWidth, UiConfig.contentTop * items.size() + 4, 6, 6);
				g.setColor(UiConfig.colorSecondary);
				ListItem.fillGradientRect(g, 0xFAFAFA, UiConfig.colorSecondary, 5, UiConfig.screenHeight - 9 - UiConfig.contentTop * items.size(), UiConfig.buttonWidth - 3, UiConfig.contentTop * items.size() + 2, false);
				g.setFont(UiConfig.smallFont);
				// Items are painted from the last one upward, so the last item sits nearest the
				// bottom bar and item 0 ends up at the top of the box.
				int childY = UiConfig.screenHeight - 6 - UiConfig.contentTop;
				for (int i = items.size() - 1; i >= 0; i--) {
					g.setClip(0, 0, UiConfig.screenWidth, UiConfig.screenHeight);
					MenuButton item = (MenuButton)items.elementAt(i);
					item.paint(g, 3, childY);
					childY -= UiConfig.contentTop;
				}
			}
		} else {
			GraphicsUtil.drawBottomBar(g, leftLabel, rightLabel, title);
		}
	}
	
	/**
	 * On a closed menu this only opens it; the selected button runs on the next call, which is how
	 * BlogPostScreen.onOk shows a freshly filled menu.
	 */
	public void activate()
	{
		if (open) {
			if (items.size() > 0)
			{
				MenuButton sel = (MenuButton)items.elementAt(selectedIndex);
				sel.activate();
			}
		}
		else
		{
			open = true;
		}
	}
	public final boolean canSwitch()
	{
		// Returns false when focus moved inside the menu, and true when the menu is empty or the
		// selected button declines, so the caller can handle the key itself.
		if (items.size() > 0) {
			MenuButton sel = (MenuButton)items.elementAt(selectedIndex);
			if (sel.canSwitch()) {
				sel.onBlur();
				if (selectedIndex < items.size() - 1) {
					selectedIndex++;
				}
				else
					selectedIndex = 0;
				sel = (MenuButton)items.elementAt(selectedIndex);
				sel.onFocus();
				return false;
			}
		}
		return true;
	}
	
	public final boolean canSwitchBack()
	{
		if (items.size() > 0) {
			MenuButton sel = (MenuButton)items.elementAt(selectedIndex);
			if (sel.canSwitchBack()) {
				sel.onBlur();
				if (selectedIndex > 0) {
					selectedIndex--;
				}
				else
					selectedIndex = items.size() - 1;
				sel = (MenuButton)items.elementAt(selectedIndex);
				sel.onFocus();
				return false;
			}
		}
		return true;
	}
	
	public final void openItem()
	{
		if (items.size() > 0)
		{
			MenuButton sel = (MenuButton)items.elementAt(selectedIndex);
			// A button with its own items opens its submenu; a leaf closes its parent menu
			// instead.
			if (sel.items.size() > 0) {
				sel.openItem();
			}
			else if (sel.parent != null) 
				sel.parent.open = false;
		}
	}
	
	public final void close()
	{
		if (!open)
			return;
		open = false;
		// Resetting to 0 and then refocusing the first item gives the same focus addItem gives, so
		// reopening starts at the top.
		selectedIndex = 0;
		for (int i = 0; i < items.size(); i++)
		{
			MenuButton item = (MenuButton)items.elementAt(i);
			item.onBlur();
			if (item.items.size() > 0) {
				item.close();
			}
		}
		if (items.size() > 0) {
			MenuButton first = (MenuButton)items.elementAt(selectedIndex);
			first.onFocus();
		}
	}
	
	public final boolean selectedHasChildren()
	{
		if (items.size() > 0) {
			MenuButton sel = (MenuButton)items.elementAt(selectedIndex);
			return sel.items.size() > 0;
		}
		return false;
	}
	
	public final void setLeftLabel(String val)
	{
		leftLabel = val;
	}
	public final void setRightLabel(String val)
	{
		rightLabel = val;
	}
	public final String getLeftLabel()
	{
		return leftLabel;
	}
	public final String getRightLabel()
	{
		return rightLabel;
	}
	
	public final void clearItems()
	{
		items.removeAllElements();
	}
	public final boolean isEmpty()
	{
		return items.size() == 0;
	}
	
	public final void onPress(int pressX, int pressY)
	{
		if (open) {
			MenuButton item;
			for (int i = 0; i < items.size(); i++)
			{
				item = (MenuButton)items.elementAt(i);
				// Open submenus receive the press first; the hit test uses strict bounds, so a
				// press exactly on an edge selects nothing.
				if (item.selectedHasChildren()) {
					item.onPress(pressX, pressY);
				}
				if ((item.x < pressX) && (item.y < pressY) && (item.x + UiConfig.buttonWidth > pressX) && (item.y + UiConfig.contentTop > pressY)) {
					item.activate();
				}
			}
		}
	}
	public final void onRelease(int pressX, int pressY)
	{
		if (open) {
			MenuButton item;
			for (int i = 0; i < items.size(); i++)
			{
				item = (MenuButton)items.elementAt(i);
				// Every item loses focus on release, and only the one under the pointer regains
				// it.
				item.onBlur();
				if ((item.selectedHasChildren()) && (item.open)) {
					item.onRelease(pressX, pressY);
				}
				if ((item.x < pressX) && (item.y < pressY) && (item.x + UiConfig.buttonWidth > pressX) && (item.y + UiConfig.contentTop > pressY)) {
					item.onFocus();
				}
			}
		}
	}
	/**
	 * Keeps at most one submenu open by closing every sibling except current.
	 */
	public final void closeOthers(MenuButton current)
	{
		for (int i = 0; i < items.size(); i++) {
			MenuButton item = (MenuButton)items.elementAt(i);
			if (item != current) {
				item.close();
			}
		}
	}
}
