/*
 * One row of a popup menu. paint draws the label, filled with the primary colour when selected,
 * and activate either toggles its submenu or runs the owning screen's command.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 菜单中的一行，也可以带子菜单。选中时调用所属界面的 onCommand(index)。
 */
public final class MenuButton extends PopupMenu {
	private String label;
	private int index;
	private BaseScreen screen;
	public PopupMenu parent;

	public MenuButton(String label, int index, BaseScreen screen, PopupMenu parent) {
		this.label = label;
		this.index = index;
		this.screen = screen;
		this.parent = parent;
	}

	public void paint(Graphics g, int baseX, int baseY) {
		// Remembers where the row was last painted.
		x = baseX;
		y = baseY;
		if (selected) {
			g.setColor(UiConfig.colorPrimary);
			g.fillRect(baseX + 3, baseY, UiConfig.buttonWidth - 4, UiConfig.contentTop);
			g.setColor(UiConfig.colorLabel);
		} else {
			g.setColor(0x000000);
		}
		// Centres the text in a row contentTop high: with 24 and a 16-pixel font it starts 4
		// pixels down.
		g.drawString(label, baseX + 6, baseY + (UiConfig.contentTop - UiConfig.smallFont.getHeight()) / 2, Graphics.LEFT | Graphics.TOP);
	}

	public void activate() {
		if (items.size() > 0) {
			open = !open;
		} else {
			screen.onCommand(index);
		}
	}
}
