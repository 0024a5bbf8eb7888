/*
 * A settings row with a label on the left and the current choice in a rounded box on the right
 * half, plus a drop-down arrow. Callers assign options and selectedIndex directly, and paint shows
 * options[selectedIndex]. activate passes the item to its ResultCallback, which decides how a new
 * choice is picked.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class OptionItem extends Widget {
  private String title;
  public int selectedIndex;
  public String[] options;
  private ResultCallback listener;

  public OptionItem(String title, ResultCallback listener) {
    // Starts 10 px narrower than the screen; a container may stretch or shrink it when it is
    // added.
    width = UiConfig.screenWidth - 10;
    this.title = title;
    selectedIndex = 0;
    this.listener = listener;
    height = UiConfig.lineHeight + 6;
  }

  public final void paint(Graphics g, int x1, int y1) {
    int ty = y;
    g.setColor(0x000000);
    g.drawString(title, x, ty + (height - UiConfig.smallFont.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
    // The choice box is drawn in orange tones when selected and in grey-blue otherwise.
    if (selected) {
      g.setColor(0xffeec8);
      g.fillRoundRect(x + width / 2, ty + 2, width / 2, height - 2, 5, 5);
      g.setColor(0xffa128);
      g.drawRoundRect(x + width / 2, ty + 2, width / 2, height - 2, 5, 5);
    } else {
      g.setColor(0xe6e9ee);
      g.fillRoundRect(x + width / 2, ty + 2, width / 2, height - 2, 5, 5);
      g.setColor(0x8996a5);
      g.drawRoundRect(x + width / 2, ty + 2, width / 2, height - 2, 5, 5);
    }
    // separator and drop-down arrow on the right side
    g.setColor(0xbdbec0);
    g.drawLine(x + width - 30, y + 3, x + width - 30, y + height - 2);
    g.setColor(0xf2f4f6);
    g.drawLine(x + width - 29, y + 3, x + width - 29, y + height - 2);
    g.setColor(0x586371);
    int arrowY = y + (height - 10) / 2;
    // Draws a downward triangle from 9 rows. Row i sits 10-i px below arrowY and spans ±i px, so
    // it is a point at the bottom and 17 px wide at the top.
    for (int i = 0; i < 9; i++) {
      g.drawLine(x + width - 5 - 10 - i, arrowY + 10 - i, x + width - 5 - 10 + i, arrowY + 10 - i);
    }
    g.setColor(0x000000);
    // Callers must keep selectedIndex within options whenever options is set.
    if (options != null) {
      g.drawString(options[selectedIndex], x + width / 2 + 3, ty + (height - UiConfig.smallFont.getHeight()) / 2,
          Graphics.LEFT | Graphics.TOP);
    }
  }

  // the choice list is open over this item
  public final void load() {
    onFocus();
  }

  public final void reset() {
    selectedIndex = 0;
  }

  public final void activate() {
    listener.onResult(this);
  }
}
