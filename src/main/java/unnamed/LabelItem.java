/*
 * Paints a non-interactive band 32 pixels tall with a gradient fill, then, if it has a non-null
 * label, draws it centred across the whole screen width and vertically within the band.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class LabelItem extends Widget {
	private String label;
	
	public LabelItem(String text) {
		visible = false;
		height = 32;
		label = text;
	}
	
	public final void activate() {
	}
	
	public final void paint(Graphics g, int x, int y) {
		ListItem.fillGradientRect(g, 6514019, 0, this.x, this.y, width, height, false);
		if (label != null) {
			g.setColor(UiConfig.colorLabel);
			g.drawString(label,
					(UiConfig.screenWidth - g.getFont().stringWidth(label)) / 2,
					this.y + (height - g.getFont().getHeight()) / 2,
					Graphics.LEFT | Graphics.TOP);
		}
	}
}
