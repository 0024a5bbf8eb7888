/*
 * Draws a single-choice list: an optional word-wrapped title followed by one row per option, each
 * with a filled or empty radio icon. A cursor row, outlined while the widget is selected, moves
 * with canSwitch and canSwitchBack. Then activate, or a pointer press, copies the cursor into
 * selectedIndex and notifies the listener only when the choice changes. Both icon images are
 * shared by every instance.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class RadioChoiceItem
  extends Widget
{
  /**
   * Wrapped title lines; stays null when no title is given, which also leaves titleHeight at zero.
   */
  private String[] lines;
  private int itemWidth;
  private int itemHeight;
  private int titleHeight;
  /**
   * Index of the chosen option, starting at the first; other code reads it directly, and this
   * class changes it only in activate and onPress.
   */
  public int selectedIndex;
  private ResultListener listener;
  private String[] options;
  /**
   * Row under keyboard or pointer focus, which can differ from selectedIndex until it is
   * committed.
   */
  private int cursor;
  private int spare = 0;
  
  private static Image selectedIcon;
  private static Image unselectedIcon;
  
  /**
   * Loaded once for the class; row height and label position are both worked out from the selected
   * icon's size.
   */
  static
  {
    try
    {
      selectedIcon = Image.createImage("/radio_S.PNG");
      unselectedIcon = Image.createImage("/radio.PNG");
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
  }
  
  public RadioChoiceItem(String title, String[] options, ResultListener listener)
  {
    width = (UiConfig.screenWidth - 2);
    if (title != null) {
      lines = GraphicsUtil.wrapText(title, width, UiConfig.smallFont);
    }
    itemWidth = (width - 10);
    selectedIndex = 0;
    this.listener = listener;
    this.options = options;
    if (lines != null) {
      titleHeight = (lines.length * UiConfig.lineHeight + 2);
    }
    // Rows are at least four pixels taller than the icon; e.g. a line height of 16 and a 24-pixel
    // icon give 28 instead of 20.
    itemHeight = (UiConfig.lineHeight + 4);
    if (itemHeight < selectedIcon.getHeight() + 4) {
      itemHeight = (selectedIcon.getHeight() + 4);
    }
    height = (titleHeight + this.options.length * itemHeight);
  }
  
  public final void setWidth(int i)
  {
    width = i;
    itemWidth = (width - 10);
  }
  
  public final void paint(Graphics g, int absX, int absY)
  {
    // Starts at the widget's own y, moves past the title block, then advances by itemHeight for
    // each row.
    int y = this.y;
    g.setColor(0);
    if (lines != null)
    {
      for (int i1 = 0; i1 < lines.length; i1++) {
        g.drawString(lines[i1], x, y + i1 * UiConfig.lineHeight, Graphics.LEFT | Graphics.TOP);
      }
      y += titleHeight;
    }
    for (int i1 = 0; i1 < options.length; i1++)
    {
      if ((cursor == i1) && (selected))
      {
        g.setColor(UiConfig.colorPrimary);
        // Two nested rounded rectangles mark the cursor row, and only while the widget has focus.
        g.drawRoundRect(x, y, itemWidth, itemHeight, 4, 4);
        g.drawRoundRect(x + 1, y + 1, itemWidth - 2, itemHeight - 2, 2, 2);
      }
      else
      {
        g.setColor(0);
      }
      if (selectedIndex == i1) {
        g.drawImage(selectedIcon, x + 5, y + (itemHeight - selectedIcon.getHeight()) / 2, Graphics.LEFT | Graphics.TOP);
      } else {
        g.drawImage(unselectedIcon, x + 5, y + (itemHeight - unselectedIcon.getHeight()) / 2, Graphics.LEFT | Graphics.TOP);
      }
      g.setColor(0);
      // Label starts after the icon plus a 2-pixel gap and is centred vertically in the row using
      // the current font.
      g.drawString(options[i1], x + 5 + selectedIcon.getWidth() + 2, y + (itemHeight - g.getFont().getHeight()) / 2, Graphics.LEFT | Graphics.TOP);
      y += itemHeight;
    }
  }
  
  /**
   * Moves the cursor down one row and returns false while rows remain; on the last row it returns
   * true without moving.
   */
  public final boolean canSwitch()
  {
    if (cursor < options.length - 1)
    {
      cursor += 1;
      return false;
    }
    return true;
  }
  
  /**
   * Mirror of canSwitch: returns true only when the cursor is already on the first row.
   */
  public final boolean canSwitchBack()
  {
    if (cursor > 0)
    {
      cursor -= 1;
      return false;
    }
    return true;
  }
  
  /**
   * Commits the cursor row; the listener hears nothing when that row was already chosen.
   */
  public final void activate()
  {
    if (cursor != selectedIndex)
    {
      selectedIndex = cursor;
      listener.onResult(this);
    }
  }
  
  public final void onPress(int px, int py)
  {
    onFocus();
    // offset below the title lines picks the option row
    int rely = py - y - titleHeight;
    if (rely > 0)
    {
      // Row index is the offset divided by row height; e.g. itemHeight 20 and a press 25 pixels
      // below the title lands on row 1.
      cursor = (rely / itemHeight);
      if (cursor != selectedIndex)
      {
        selectedIndex = cursor;
        listener.onResult(this);
      }
    }
  }
  
  /**
   * Release only moves the cursor; unlike onPress it never changes selectedIndex or calls the
   * listener.
   */
  public final void onRelease(int px, int py)
  {
    onFocus();
    int rely = py - y - titleHeight;
    if (rely > 0) {
      cursor = (rely / itemHeight);
    }
  }
}
