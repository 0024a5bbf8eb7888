/*
 * Shows one image in a widget box, placing it by a stored alignment, drawing a border when
 * selected and visible, and optionally a gray line along the bottom. Activating it while visible
 * passes the image to the client manager.
 */
package unnamed;

import com.sina.weibo.WeiboMIDlet;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageView2 extends Widget {
	private boolean hasBottomLine;
	private int alignment;
	private Image image;

	/**
	 * If loading the resource throws, the exception is dropped and the image stays unset.
	 */
	public ImageView2(String url) {
		try {
			this.image = Image.createImage(url);
			this.width = this.image.getWidth();
			this.height = this.image.getHeight();
		} catch (Exception e) {
		}
	}

	public ImageView2(Image image) {
		this.image = image;
		this.width = image.getWidth();
		this.height = image.getHeight();
	}

	public final void setAlignment(int alignment) {
		this.alignment = alignment;
	}

	public final void activate() {
		if (this.visible) {
			WeiboMIDlet.instance.clientManager.showImage(this.image);
		}
	}

	public final void paint(Graphics g, int xx, int yy) {
		// The low three bits choose the horizontal rule and bits 8 to 32 the vertical one. For
		// example, value 1 with width 100 and image width 60 gives x = this.x + 20.
		int ax = this.alignment & 7;
		int ay = this.alignment & 56;
		int x;
		if (ax == Graphics.HCENTER) {
			x = this.x + ((this.width - this.image.getWidth()) / 2);
		} else if (ax == 4) {
			x = (this.x + this.width) - this.image.getWidth();
		} else {
			x = this.x;
		}
		int y;
		if (ay == 8) {
			y = this.y + ((this.height - this.image.getHeight()) / 2);
		} else if (ay == Graphics.BOTTOM) {
			y = (this.y + this.height) - this.image.getHeight();
		} else {
			y = this.y;
		}
		// Three growing fills in one color leave a 4-pixel frame once the image is drawn over
		// them.
		if (this.visible && this.selected) {
			g.setColor(0x80FF);
			g.fillRect(x - 2, y - 2, this.image.getWidth() + 4,
					this.image.getHeight() + 4);
			g.fillRect(x - 3, y - 3, this.image.getWidth() + 6,
					this.image.getHeight() + 6);
			g.fillRect(x - 4, y - 4, this.image.getWidth() + 8,
					this.image.getHeight() + 8);
			
		}
		g.drawImage(this.image, x, y, Graphics.LEFT | Graphics.TOP);
		if (hasBottomLine) {
			g.setColor(0xbdbdbd);
			g.drawLine(this.x, this.y + this.height - 1, this.x + this.width,
					this.y + this.height - 1);
		}
	}

	public final void showBottomLine() {
		hasBottomLine = true;
	}
}
