/*
 * Read-only text widget that wraps its string once, at construction, to the given width (screen
 * width by default) using the small font. Its height is one font height per line. paint draws each
 * line in color, either left with a 2-pixel inset, centered, or flush right, stepping down by
 * lineHeight.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TextBlock extends Widget {
	private String[] lines;

	private String text;
	public int lineHeight;

	private int color = 0;

	private int align;

	public TextBlock(String s) {
		this(s, UiConfig.screenWidth);
	}

	public TextBlock(String s, int w) {
		this.visible = false;
		this.width = w;
		this.text = s;
		lines = GraphicsUtil.wrapText(s, this.width, UiConfig.smallFont);

		this.height = lines.length * UiConfig.smallFont.getHeight();
		// lineHeight comes out equal to the font height here. paint raises any smaller value back
		// to the font height.
		this.lineHeight = this.height / lines.length;
	}

	public final void activate() {
	}

	public final void resetColor(int color) {
		this.color = 0;
	}

	public final void setCentered(int centered) {
		this.align = 1;
	}

	public final void paint(Graphics g, int px, int py) {
		int y = this.y;
		if (this.lines != null) {
			g.setColor(this.color);
			int fontHeight = UiConfig.smallFont.getHeight();
			if (this.lineHeight < fontHeight)
				this.lineHeight = fontHeight;
			int rH = this.lineHeight;
			// Centers each line in a taller row: lineHeight 20 with a 14-pixel font shifts text
			// down 3 pixels.
			y += (rH - fontHeight) / 2;
			for (int i = 0; i < this.lines.length; i++) {
				int stringX = 0;
				if (this.align == 0) {

					stringX = this.x + 2;
				} else if (this.align == 1) {

					stringX = this.x
							+ (this.width - g.getFont()
									.stringWidth(this.lines[i])) / 2;
				} else {

					stringX = this.x + this.width
							- g.getFont().stringWidth(this.lines[i]);
				}
				g.drawString(this.lines[i], stringX, y,
						Graphics.TOP | Graphics.LEFT);
				y += rH;
			}
		}
	}

	public final String getText() {
		return this.text;
	}
}
