/*
 * A vertical list that stacks widgets top to bottom inside a scrolled viewport. addItem stretches
 * items to the container width and adds their height to contentHeight. paint places every item
 * again from scrollOffset, draws only those overlapping the viewport, and recomputes contentHeight
 * from the real item heights.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ItemContainer extends ScrollContainer {
  public ItemContainer(int w, int h) {
    super(w, h, true);
    backgroundColor = 0xffffff;
  }

  public final void addItem(Widget item) {
    items.addElement(item);
    // An item wider than the container, or with no width set, takes the container's width.
    if (item.width > width || item.width <= 0) {
      item.width = width;
    }
    contentHeight += item.height;
  }

  public final void paint(Graphics g, int x1, int y1) {

    if (clipEnabled) {
      g.setClip(x1, y1, width + x - x1, height + y - y1);
    }
    g.setColor(backgroundColor);
    g.fillRect(x1, y1, width + x - x1, height + y - y1);
    int start_y = y - scrollOffset;
    scrollDelta = 0;
    for (int i = 0; i < items.size(); i++) {
      Widget item = (Widget) items.elementAt(i);
      if (item.x <= x) {
        item.setX(x);
      }
      item.setY(start_y);
      // An item is drawn if any part of it falls inside the viewport. For example, with y=22 and
      // height=200, an item at 10 that is 20 tall reaches 30 ≥ 22, so it is drawn.
      if (start_y + item.getHeight() >= y && start_y < y + height) {
        item.paint(g, item.x, item.y);
      }
      start_y += item.getHeight();
    }

    // Resets contentHeight to the full stacked height, undoing the scroll shift applied to
    // start_y.
    contentHeight = start_y + scrollOffset;

    if (drawBackground) {

      for (int row = 0; row < height; row += UiConfig.listUnfocusImage.getHeight()) {
        for (int col = 0; col < width; col += UiConfig.listUnfocusImage.getWidth()) {
          g.drawImage(UiConfig.listUnfocusImage, x + col, y + row, Graphics.TOP | Graphics.LEFT);
        }
      }

    }
    dirty = true;

    paintEmpty(g);
  }
}
