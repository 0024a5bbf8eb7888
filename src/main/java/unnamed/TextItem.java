/*
 * Selectable list row that wraps its text to the parent's width less 13 pixels. It is one
 * rowHeight per line, with at least 30 pixels for short items. activate reports the row's index to
 * its IndexListener. paint fills a vertical gradient, using fixed colors when selected and
 * otherwise the backgroundColor and textColor pair. It then draws an optional icon and the lines,
 * aligned left (0), centered (1) or right (any other value), and an optional divider on the bottom
 * pixel row. Text is always drawn in black, so textColor serves only as the gradient's second
 * color.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TextItem extends Widget {
	public int rowHeight;

	private String[] lines;

	private IndexListener listener;

	private int index;

	private boolean showBackground;

	private int backgroundColor;

	private int textColor;

	private int borderStyle;

	private byte alignment;

	private Image icon;

	private boolean showDivider;

	public TextItem(String text, int index, IndexListener listener,
			ScrollContainer parent) {
		this(text, index, listener, parent, (byte) 0);
	}

	/**
	 * Whatever style is passed, this variant gets left alignment and the same colors as style 2.
	 */
	public TextItem(String text, int index, IndexListener listener,
			ScrollContainer parent, int style) {

		this(text, index, listener, parent, (byte) 0);
		this.backgroundColor = 16777215;
		this.textColor = 13684944;
		this.borderStyle = 0;
	}

	public TextItem(String text, int index, IndexListener listener,
			ScrollContainer parent, byte alignment, int style) {

		// Style values other than 1, 2 or 3 keep the defaults set by the alignment constructor.
		this(text, index, listener, parent, alignment);
		if (style == 1) {

			this.backgroundColor = 16777215;
			this.textColor = 11316396;
			this.borderStyle = 0;
		} else if (style == 2) {

			this.backgroundColor = 16777215;
			this.textColor = 13684944;
			this.borderStyle = 0;
		} else if (style == 3) {
			this.backgroundColor = 16777215;
			// Both gradient ends are white, so style 3 paints a flat white row.
			this.textColor = 16777215;
			this.borderStyle = 0;
		}
	}

	public TextItem(String text, int index, IndexListener listener,
			ScrollContainer parent, byte alignment) {

		this.rowHeight = 22;
		this.showBackground = true;
		this.backgroundColor = 16777215;
		this.textColor = 11316396;
		this.borderStyle = 0;
		this.width = parent.width;
		this.lines = GraphicsUtil.wrapText(text, this.width - 13,
				UiConfig.smallFont);
		updateHeight();
		this.index = index;
		this.listener = listener;
		this.alignment = alignment;

		updateHeight();
	}

	public final void onKeyAction(byte keyCode) {
		super.onKeyAction(keyCode);
	}

	public final void onFocus() {
		super.onFocus();
	}

	public final void onBlur() {
		super.onBlur();
	}

	/**
	 * A total below 30 raises both height and rowHeight to 30, so a lone 22-pixel line is drawn
	 * centered in 30 pixels. Two lines give 44, and rowHeight stays 22.
	 */
	private void updateHeight() {

		if (this.lines != null) {
			this.height = this.rowHeight * this.lines.length;
		}

		if (height < 30) {
			this.height = 30;
			this.rowHeight = 30;
		}
	}

	public final void activate() {
		if (this.listener != null) {
			this.listener.onIndexSelected(this.index);
		}
	}

	public final void disableBackground(boolean disabled) {
		this.showBackground = false;
	}

	public final void paint(Graphics g, int px, int py) {

		if (this.selected) {
			GraphicsUtil.fillGradientRect(g, 16774882, 15771711, x,
					y, this.width, this.height);
		} else if (showBackground) {
			GraphicsUtil.fillGradientRect(g, backgroundColor, textColor, x,
					y, this.width, this.height);
		}

		g.setColor(0);

		if (this.alignment == 0) {

			if (this.icon != null) {

				g.drawImage(this.icon, x + 5, y
						+ (this.rowHeight - this.icon.getHeight()) / 2,
						Graphics.TOP | Graphics.LEFT);
				for (int i = 0; i < this.lines.length; ++i) {
					// The icon sits 5 pixels from the left edge, and the text starts 5 pixels
					// after the icon's right edge.
					g.drawString(this.lines[i], x + 10 + this.icon.getWidth(),
							y + (this.rowHeight - g.getFont().getHeight()) / 2
									+ i * this.rowHeight, Graphics.TOP
									| Graphics.LEFT);
				}
			} else {
				for (int i = 0; i < this.lines.length; ++i) {
					g
							.drawString(this.lines[i], x + 5, y
									+ (this.rowHeight - g.getFont()
											.getHeight())
									/ 2 + i * this.rowHeight, Graphics.TOP
									| Graphics.LEFT);
				}
			}

		} else if (this.alignment == 1) {

			if (this.icon != null) {

				g.drawImage(this.icon, x + (this.width - g.getFont()
						.stringWidth(this.lines[0])
						- this.icon.getWidth()) / 2, y
						+ (this.rowHeight - this.icon.getHeight()) / 2,
						Graphics.TOP | Graphics.LEFT);
				for (int i = 0; i < this.lines.length; ++i) {
					g.drawString(this.lines[i], x + (this.width - g.getFont()
							.stringWidth(this.lines[0])
							+ this.icon.getWidth())
							/ 2 + 5, y
							+ (this.rowHeight - g.getFont().getHeight()) / 2
							+ i * this.rowHeight, Graphics.TOP | Graphics.LEFT);
				}
			} else {
				for (int i = 0; i < this.lines.length; ++i) {
					g.drawString(this.lines[i], x
							+ (this.width - g.getFont()
									.stringWidth(this.lines[i])) / 2, y
							+ (this.rowHeight - g.getFont().getHeight()) / 2
							+ i * this.rowHeight, Graphics.TOP | Graphics.LEFT);
				}
			}

		} else {

			if (this.icon != null) {

				// Text runs flush to the right edge with no margin, and the icon sits 5 pixels
				// left of the first line.
				g.drawImage(this.icon, x + this.width
						- g.getFont().stringWidth(this.lines[0])
						- this.icon.getWidth() - 5, y
						+ (this.rowHeight - this.icon.getHeight()) / 2,
						Graphics.TOP | Graphics.LEFT);
			}
			for (int i = 0; i < this.lines.length; ++i) {
				g.drawString(this.lines[i], x + this.width
						- g.getFont().stringWidth(this.lines[i]), y
						+ (this.rowHeight - g.getFont().getHeight()) / 2
						+ i * this.rowHeight, Graphics.TOP | Graphics.LEFT);
			}

		}
		if (this.showDivider) {
			// The divider is drawn inside the row on its last pixel line, so it adds no height.
			g.setColor(12434877);
			g.drawLine(this.x, this.y + this.height - 1, this.x + this.width,

			this.y + this.height - 1);

		}
	}

	public final int getIndex() {
		return this.index;
	}

	public final void setIcon(Image image) {
		this.icon = image;
	}

	public final void showDivider() {
		this.showDivider = true;
	}
}
