/*
 * A 22 px header strip with two styles. Until activate(int) is called, it draws a dark gradient
 * with the logo image and the title at x 25. After that, it draws a light gradient with a centred
 * title.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TitleBar extends Widget {
  private String title;
  private int active;

  public TitleBar(String title) {
    this.title = title;
    this.visible = false;
    this.height = 22;
  }

  public final void paint(Graphics g, int x1, int y1) {

    // active becomes 1 only through activate(int), whatever the argument, and never goes back to
    // 0.
    if (active == 1) {
      // The light style paints from the screen origin across the full screen width, not from the
      // bar's own x and y.
      GraphicsUtil.fillGradientRect(g, 0xf2f2f3, 0xd3d4d5, 0, 0, UiConfig.screenWidth, 13);
      g.setColor(0xb5b6b8);
      g.fillRect(0, 13, UiConfig.screenWidth, 9);
      g.setColor(0x000000);
      g.drawString(title, x + (width - g.getFont().stringWidth(title)) / 2,
          y + (height - g.getFont().getHeight()) / 2,
          Graphics.TOP | Graphics.LEFT);
    } else {
      ListItem.fillGradientRect(g, 0x636563, 0x000000, x, y, width, height, false);
      g.drawImage(UiConfig.logoImage, x + 3, y + (height - UiConfig.logoImage.getHeight()) / 2,
          Graphics.TOP | Graphics.LEFT);

      if (title != null) {
        g.setColor(UiConfig.colorLabel);
        g.drawString(title, 25, y + (height - g.getFont().getHeight()) / 2,
            Graphics.TOP | Graphics.LEFT);
      }
    }
  }

  public final void activate() {
     // empty
  }

  public final void activate(int state) {
    active = 1;
  }
}
