/*
 * Draws a rounded button with a centred label and, when activated, calls LinkListener.onLink with
 * that label.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TextButton2 extends Widget
{
  private String label = "";
  private LinkListener action;
  
  public TextButton2(LinkListener action2, String label2)
  {
    action = action2;
    label = label2;
    // Default width is half the screen minus 20, widened to the label width plus 6 when the label
    // is longer.
    width = UiConfig.screenWidth / 2 - 20;
    height = (UiConfig.smallFont.getHeight() + 8);
    if ((label != null) && (width < UiConfig.smallFont.stringWidth(label))) {
      width = (UiConfig.smallFont.stringWidth(label) + 6);
    }
  }
  
  public final void activate()
  {
    if (action != null) {
      action.onLink(label);
    }
  }

  public final void paint(Graphics g, int baseX, int baseY)
  {
    if (!visible) {
      return;
    }
    g.setColor(13553358);
    g.fillRoundRect(x, y, width, height, 6, 6);
    // A selected button gets the warm gradient, and an unselected one the grey gradient, drawn one
    // pixel shorter.
    if (selected) {
      ListItem.fillGradientRect(g, 0xFAD59C, 16163890, x + 1, y + 1, width - 3, height - 2, false);
    } else {
      ListItem.fillGradientRect(g, 0xF4F4F4, 14803425, x + 1, y + 1, width - 3, height - 3, false);
    }
    if (label != null) {
      g.setColor(0);
      g.drawString(label, x + width / 2, y + 4, Graphics.TOP | Graphics.HCENTER);
    }
  }
  
  /**
   * A press runs the action at once and drops focus, ignoring the coordinates; focus returns only
   * on release.
   */
  public final void onPress(int baseX, int width)
  {
    onBlur();
    activate();
  }
  
  public final void onRelease(int top, int bottom)
  {
    onFocus();
  }
}
