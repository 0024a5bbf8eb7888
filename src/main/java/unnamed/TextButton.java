/*
 * A labelled push button that passes its own text to a LinkListener when activated, and draws a
 * rounded frame filled with a gradient whose colours, with the text colour, change when selected.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TextButton extends Widget {

    private String text = "";

    private LinkListener listener;

    /**
     * Width is half the screen minus 20 unless the text is wider, then the text width plus 6; a
     * 240 screen gives 100, and 130-wide text gives 136.
     */
    public TextButton(LinkListener ll, String text) {
        listener = ll;
        this.text = text;
        width = (UiConfig.screenWidth / 2) - 20;
        height = UiConfig.smallFont.getHeight() + 8;
        if (text != null && width < UiConfig.smallFont.stringWidth(text)) {
            width = UiConfig.smallFont.stringWidth(text) + 6;
        }
    }

    public void activate() {
        if (listener != null) {
            listener.onLink(text);
        }
    }

    /**
     * Draws at the widget's own x and y; x1 and y1 are not used.
     */
    public void paint(javax.microedition.lcdui.Graphics g, int x1, int y1) {
        if (!visible)
            return;
        g.setColor(0x444444);
        g.fillRoundRect(x - 1, y - 1, width + 2, height + 2, 6, 6);
        if (selected) {
            ListItem.fillGradientRect(g, 0xfad59c,
                    0xf6a432, x + 1, y + 1, width - 3, height - 2, false);
        } else {
            ListItem.fillGradientRect(g, 0x8c8a8c,
                    0x525552, x + 1, y + 1, width - 3, height - 2, false);
        }

        if (text != null) {
            g.setColor(selected ? 0x0 : 0xffffff);
            g.drawString(text, x + (width / 2), y + 4, Graphics.TOP
                    | Graphics.HCENTER);
        }
    }

    /**
     * The press itself fires the listener; release only restores focus.
     */
    public void onPress(int px, int py) {
        onBlur();
        activate();
    }

    public void onRelease(int px, int py) {
        onFocus();
    }

    public final void setText(String t) {
        this.text = t;
    }

}
