/*
 * Carries request data fixed by the constructor: an id, URL, body bytes, callback, depth, position
 * and an attempt counter, all read through getters. After construction, only setMultipart and the
 * public attempts field change it. It also has static helpers that paint linear colour gradients
 * line by line, blending each RGB channel on its own.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class ListItem {
  private int itemId;

  private ResponseCallback callback;

  public int attempts;

  private boolean multipart;

  private int depth;

  private byte[] data;

  private String url;

  private int position;

  public final void setMultipart() {
    multipart = true;
  }

  public final String getUrl() {
    return url;
  }

  public final byte[] getData() {
    return data;
  }

  public final ResponseCallback getCallback() {
    return callback;
  }

  public final int getItemId() {
    return itemId;
  }

  public final int getDepth() {
    return depth;
  }

  public final int getPosition() {
    return position;
  }

  public final boolean isMultipart() {
    return multipart;
  }

  public ListItem() {
  }

  public ListItem(int itemId, int position, String url, byte[] data, ResponseCallback callback, ItemFilter filter, int depth) {
    // Constructed items start at 1 attempt; the no-argument constructor leaves attempts at 0.
    this.attempts = 1;
    this.itemId = itemId;
    this.url = url;
    this.data = data;
    this.callback = callback;
    this.depth = depth;
    this.position = position;
    multipart = false;

  }

  /**
   * With vertical true, it draws vertical lines across the width, so the colour changes left to
   * right; with false, it steps down the rows. Each line is index/steps of the way from
   * startColor, so the last line stops one step short of endColor.
   */
  public static void fillGradientRect(Graphics g, int startColor, int endColor, int left, int top, int width, int height,
      boolean vertical) {
    int startR = (startColor >> 16) & 0xff;
    int startG = (startColor >> 8) & 0xff;
    int startB = startColor & 0xff;
    int endR = (endColor >> 16) & 0xff;
    int endG = (endColor >> 8) & 0xff;
    int endB = endColor & 0xff;
    int oldColor = g.getColor();
    if (vertical) {
      for (int x = 0; x < width; ++x) {
        setGradientColor(g, startR, startG, startB, endR, endG, endB, width, x);
        g.drawLine(left + x, top, left + x, top + height);
      }
    } else {
      for (int y = 0; y < height; ++y) {
        setGradientColor(g, startR, startG, startB, endR, endG, endB, height, y);
        g.drawLine(left, top + y, left + width, top + y);
      }
    }
    g.setColor(oldColor);
  }

  /**
   * The top half fades start→end and the bottom half fades end→start. Each half is height/2 rows,
   * so a height of 21 gives two bands of 10.
   */
  public static void fillGradientSplit(Graphics g, int startColor, int endColor, int left, int top, int width, int height,
      boolean vert) {
    fillGradientRect(g, startColor, endColor, left, top, width, height / 2, false);
    fillGradientRect(g, endColor, startColor, left, top + height / 2, width, height / 2, false);
  }

  private static void setGradientColor(Graphics g, int startR, int startG, int startB, int endR, int endG, int endB, int steps,
      int index) {
    int r = interpolateChannel(startR, endR, steps, index);
    int gr = interpolateChannel(startG, endG, steps, index);
    int b = interpolateChannel(startB, endB, steps, index);
    g.setColor((r << 16) & 0xff0000 | (gr << 8) & 0xff00 | b & 0xff);
  }

  /**
   * The difference is truncated. For example, start 99, end 0, steps 22, index 11 gives diff
   * (int)(99*0.5)=49, so the result is 50.
   */
  private static int interpolateChannel(int start, int end, int steps, int index) {
    if (start == end) {
      return start;
    }
    int diff = (int) (Math.abs(start - end) * ((float) index / steps));
    return start > end ? start - diff : start + diff;
  }

}
