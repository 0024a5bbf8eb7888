/*
 * A form field that draws a wrapped caption above a rounded text box and holds the entered value.
 * activate opens a TextInputBox on this widget, and onDialogResult passes the returned string to
 * setValue, which wraps it into items and calls relayout to recompute the height. paint draws the
 * caption, the box, a highlight frame when selected, and the value lines, masked with asterisks
 * when inputType is 65536.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class InputBox extends Widget implements CommandListener2 {

    /**
     * Caption lines wrapped at the full width; items holds the value lines and is null when the
     * value is empty, blank or null.
     */
    public String[] lines;
    private String[] items;
    private String text;
    public int maxLength;
    public int inputType;
    private int textWidth;
    private int textHeight;
    private int boxHeight;
    private int minBoxHeight;
    private String rawText;

    public InputBox(String title, String content, int maxLength, int inputType) {
        width = UiConfig.screenWidth - 20;
        // The value wraps 20 pixels narrower than the box, so its lines fit inside the border
        // drawn at x + 3.
        textWidth = width - 20;
        rawText = title;
        lines = GraphicsUtil.wrapText(title, width, UiConfig.smallFont);
        this.maxLength = maxLength;
        this.inputType = inputType;
        if (content != null && content.length() > 0) {
            setValue(content);
        }
        relayout();
    }

    public final void setWidth(int w) {
        width = w;
        textWidth = width - 20;
        lines = GraphicsUtil.wrapText(rawText, width, UiConfig.smallFont);
        if (text != null && text.length() > 0) {
            setValue(text);
        }
        relayout();
    }

    public final void relayout() {
        // Example: a two-line caption with a line height of 16 gives textHeight 36, and a
        // three-line value needs a box of 3 * 16 + 6 = 54.
        textHeight = lines.length * UiConfig.lineHeight + 4;
        int h = 0;
        if (items != null && items.length > 0) {
            h = items.length * UiConfig.lineHeight + 6;
        } else {
            h = UiConfig.lineHeight + 6;
        }
        // boxHeight is replaced only when the needed height is greater than minBoxHeight;
        // otherwise it keeps whatever value it already has.
        if (h > minBoxHeight) {
            boxHeight = h;
        }
        height = textHeight + boxHeight + 6;
    }

    public final void setMinHeight(int minHeight) {
        // Sets the box to exactly the minimum; a later relayout enlarges it only if the value
        // needs more than that.
        minBoxHeight = minHeight;
        boxHeight = minBoxHeight;
        height = textHeight + boxHeight + 4;
    }

    public final void paint(Graphics g, int scrollY, int screenHeight) {
        int dy = y;
        g.setColor(0);
        for (int i = 0; i < lines.length; i++) {
            g.drawString(lines[i], x, dy + i * UiConfig.lineHeight, Graphics.LEFT | Graphics.TOP);
        }
        dy += textHeight + 2;
        if (selected) {
            g.setColor(0x3E6FC4);
            // When selected, a 4-pixel frame is filled around the box before the box itself is
            // drawn over it.
            g.fillRoundRect(x - 4, dy - 4, width + 8, (boxHeight - 6) + 8, 6, 6);
        }
        g.setColor(0);
        g.fillRoundRect(x, dy, width, boxHeight - 6, 6, 6);
        g.setColor(0xEAEAEA);
        g.fillRoundRect(x + 1, dy + 1, width - 2, (boxHeight - 6) - 2, 6, 6);
        g.setColor(0x949494);
        g.drawLine(x + 2, dy + 1, (x + width) - 2, dy + 1);
        g.setColor(0xC4C4C4);
        g.drawLine(x + 1, dy + 2, (x + width) - 3, dy + 2);
        dy += 3;
        if (items != null) {
            g.setColor(0);
            for (int i = 0; i < items.length; i++) {
                // Password input is masked with asterisks
                if (inputType == 65536) {
                    String star = "";
                    // The loop builds a run of asterisks as long as the line, but always with at
                    // least one.
                    while ((star = new StringBuffer().append(star).append("*").toString()).length() < items[i].length()) {
                    }
                    g.drawString(star, x + 3, dy, Graphics.LEFT | Graphics.TOP);
                } else {
                    g.drawString(items[i], x + 3, dy, Graphics.LEFT | Graphics.TOP);
                }
                dy += UiConfig.lineHeight;
            }
        }
    }

    public final void activate() {
        new TextInputBox(this);
    }

    public final void onDialogResult(String title, int mode) {
        setValue(title);
    }

    private void setValue(String content) {
        // A null value clears the lines and leaves text unchanged; a blank value is stored in text
        // but shows no lines.
        if (content != null) {
            text = content;
            if (content.trim().length() == 0) {
                items = null;
            } else {
                items = GraphicsUtil.wrapText(content, textWidth, UiConfig.smallFont);
            }
        } else {
            items = null;
        }
        relayout();
    }

    public final String getText() {
        try {
            // Callers always get a string, empty when no value has been set.
            if (text == null) {
                return "";
            }
            return text;
        } catch (Exception ex) {
            return "";
        }
    }
}
