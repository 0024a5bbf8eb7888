/*
 * A selectable list row with a label on the left, a value right-aligned on the same line, and
 * wrapped content lines below them. Its height depends on the number of content lines and never
 * shrinks; it is checked again after key actions, focus and blur. activate passes the stored index
 * to the listener if one is set.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ValueItem extends Widget {

    private IndexListener listener;
    private int index;
    private String[] lines;
    /**
     * One row of small-font text plus 2 pixels; used for the height and for every line drawn.
     */
    private int lineHeight = UiConfig.smallFont.getHeight() + 2;
    private boolean showBorder = true;
    private String label;
    private String value;
    private int textColor = 0x303B4E;

    public ValueItem(String label, String value, String content, int index, IndexListener listener, ScrollContainer container) {
        width = container.width;
        this.index = index;
        this.listener = listener;
        this.label = label;
        this.value = value;
        // Content wraps 15 pixels narrower than the row and is drawn starting at x + 10.
        lines = GraphicsUtil.wrapText(content, width - 15, UiConfig.smallFont);
        updateHeight();
    }

    public final void onKeyAction(byte action) {
        super.onKeyAction(action);
        updateHeight();
    }

    public final void onFocus() {
        super.onFocus();
        updateHeight();
    }

    public final void onBlur() {
        super.onBlur();
        updateHeight();
    }

    private void updateHeight() {
        // One line for the label and value plus one per content line: two content lines with a
        // font 14 high give 3 * 16 + 6 = 54.
        int h = (lines.length + 1) * lineHeight + 6;
        if (height < h) {
            height = h;
        }
    }

    public final void activate() {
        if (listener != null) {
            listener.onIndexSelected(index);
        }
    }

    public final void paint(Graphics g, int scrollY, int screenHeight) {
        if (selected) {
            // The selected gradient is inset 2 pixels on each side; an unselected row fills its
            // full bounds.
            GraphicsUtil.fillGradientRect(g, 0xFFF6E2, 0xF0A83F, x + 2, y + 2, width - 4, height - 4);
        } else if (showBorder) {
            GraphicsUtil.fillGradientRect(g, 0xFFFFFF, 0xACACAC, x, y, width, height);
        }
        g.setColor(textColor);
        // Text is centred in each line using the Graphics object's current font, which may not be
        // the small font the content was wrapped with.
        g.drawString(label, x + 10, y + 5 + (lineHeight - g.getFont().getHeight()) / 2, Graphics.LEFT | Graphics.TOP);
        // The value ends 2 pixels from the right edge, measured with that same current font.
        g.drawString(value, x + width - g.getFont().stringWidth(value) - 2, y + 5 + (lineHeight - g.getFont().getHeight()) / 2, Graphics.LEFT | Graphics.TOP);
        for (int i = 0; i < lines.length; i++) {
            g.drawString(lines[i], x + 10, y + 5 + (lineHeight - g.getFont().getHeight()) / 2 + (i + 1) * lineHeight, Graphics.LEFT | Graphics.TOP);
        }
    }

    public final int getIndex() {
        return index;
    }

    public final void setHighlight(int color) {
        textColor = color;
    }
}
