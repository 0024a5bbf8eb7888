/*
 * Walks the user through pressing seven keys in a fixed order (OK, the two soft keys, then up,
 * down, left and right) and records the raw code of each. handleKey moves a shared index,
 * keyIndex, from -1 (the instruction page) through 0 to 6. paint reads that same index to sketch a
 * handset and flash the slot being asked for. update flips the flash state about once a second and
 * asks for a redraw. After the seventh code is stored, the array is published to
 * UiConfig.softKeyCodes, saved through RmsStore.saveInts, and the previous stage is restored; #
 * and * are intercepted first, so they can never be assigned.
 */
package unnamed;

import com.sina.weibo.AppFlags;
import com.sina.weibo.MainController;
import javax.microedition.lcdui.Graphics;

/**
 * 键盘键位测试用的页面。
 * <p>
 * 指导用户完成软键和方向键的定义。
 *
 */
public final class KeyTestScreen extends BaseScreen {

    // 当前要定义的按键位置。
    private int keyIndex = -1;

    /**
     * Whether the current slot is drawn with its orange ring; update flips it and handleKey clears
     * it, so each new prompt starts in the plain phase.
     */
    private boolean blinkOn;

    /**
     * Milliseconds summed from update since the last blink flip or key press; both reset it to 0.
     */
    private long elapsed;

    /**
     * Prompts for keyIndex 0 to 6; their order decides which keyCodes slot each key fills and
     * which shape paint flashes.
     */
    private String[] keyNames = {
            "按确定键",
            "按左软键",
            "按右软键",
            "按上方向键",
            "按下方向键",
            "按左方向键",
            "按右方向键"
    };

    /**
     * Raw key codes gathered in keyNames order; after the last prompt this same array object
     * becomes UiConfig.softKeyCodes, so later writes to it would show there too.
     */
    private int[] keyCodes = {0, 0, 0, 0, 0, 0, 0};

    /**
     * Constructor.
     */
    public KeyTestScreen(final MainController app) {
        super(app);
    }

    /**
     * From -1, the first other key only starts the prompts and is not stored; from 0 to 6, the
     * code is stored in that slot. Example: a digit at -1 gives index 0, then pressing the OK key
     * stores its code in keyCodes[0] and moves to 1.
     */
    public final void handleKey(final int keyCode) {

        // #键表示重新开始
        if (keyCode == 35) {
            // Going back to -1 keeps the codes already stored; they are overwritten as the prompts
            // are answered again.
            keyIndex = -1;
            return;
        }

        // * 键表示退出
        if (keyCode == 42) {
            app.restoreStage(false);
            return;
        }

        // 记录当前位置的按键, 最后一个记录完后保存并退出。
        if (keyIndex >= 0) keyCodes[keyIndex] = keyCode;
        // Index 6 is the right direction key, the last prompt, so the full table is published and
        // saved here.
        if (keyIndex == 6) {
            UiConfig.softKeyCodes = keyCodes;
            RmsStore.saveInts(keyCodes);
            app.restoreStage(false);
        }
        keyIndex++;

        // Restarting the blink timer keeps the new prompt's slot plain for just over a second
        // before its ring appears.
        elapsed = 0;
        blinkOn = false;
    }

    /**
     * Each key slot is drawn in grey-blue. When its index is current and blinkOn is set, it is
     * first filled orange and then refilled grey-blue 3 pixels in from each side, leaving an
     * orange outline.
     */
    public final void paint(final Graphics g) {
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, UiConfig.screenWidth, UiConfig.screenHeight);

        // 手机外壳边框。
        g.setColor(0x8B8B8B);
        g.fillRoundRect(20, 5, UiConfig.screenWidth - 40, UiConfig.screenHeight - 10, 10, 10);
        g.setColor(0xEEEEEE);
        // The lighter body is inset by 1 pixel on every side, so the darker fill shows as a thin
        // border.
        g.fillRoundRect(21, 6, UiConfig.screenWidth - 42, UiConfig.screenHeight - 12, 10, 10);

        // 手机上半部分外形绘制。
        g.setColor(0x6E6E6E);
        g.fillRect(30, 10, UiConfig.screenWidth - 60, UiConfig.screenHeight / 2);
        g.setColor(0x8D9AAA);

        // 中间按键位置。
        if (keyIndex == 0 && blinkOn) {
            g.setColor(0xFF8B1A);
            // Example with screenHeight 320: the diameter is 320/10 = 32 and the centre is at
            // (screenWidth/2, 240). The inner disc is 26 across and offset by 3, so the ring is 3
            // pixels wide.
            g.fillArc(UiConfig.screenWidth / 2 - UiConfig.screenHeight / 20,
                    UiConfig.screenHeight * 3 / 4 - UiConfig.screenHeight / 20,
                    UiConfig.screenHeight / 10, UiConfig.screenHeight / 10,
                    0, 360);
            g.setColor(0x8D9AAA);
            g.fillArc(UiConfig.screenWidth / 2 - UiConfig.screenHeight / 20 + 3,
                    UiConfig.screenHeight * 3 / 4 - UiConfig.screenHeight / 20 + 3,
                    UiConfig.screenHeight / 10 - 6, UiConfig.screenHeight / 10 - 6,
                    0, 360);
        } else {
            g.fillArc(UiConfig.screenWidth / 2 - UiConfig.screenHeight / 20,
                    UiConfig.screenHeight * 3 / 4 - UiConfig.screenHeight / 20,
                    UiConfig.screenHeight / 10, UiConfig.screenHeight / 10,
                    0, 360);
        }

        // 左软键位置。
        if (keyIndex == 1 && blinkOn) {
            g.setColor(0xFF8B1A);
            g.fillRect(33, UiConfig.screenHeight / 2 + 20, UiConfig.screenWidth / 6, UiConfig.screenHeight / 20);
            g.setColor(0x8D9AAA);
            g.fillRect(36, UiConfig.screenHeight / 2 + 23, UiConfig.screenWidth / 6 - 6, UiConfig.screenHeight / 20 - 6);
        } else {
            g.fillRect(33, UiConfig.screenHeight / 2 + 20, UiConfig.screenWidth / 6, UiConfig.screenHeight / 20);
        }

        // 右软键位置。
        if (keyIndex == 2 && blinkOn) {
            g.setColor(0xFF8B1A);
            g.fillRect(UiConfig.screenWidth - UiConfig.screenWidth / 6 - 33,
                    UiConfig.screenHeight / 2 + 20, UiConfig.screenWidth / 6, UiConfig.screenHeight / 20);
            g.setColor(0x8D9AAA);
            g.fillRect(UiConfig.screenWidth - UiConfig.screenWidth / 6 - 30,
                    UiConfig.screenHeight / 2 + 23, UiConfig.screenWidth / 6 - 6, UiConfig.screenHeight / 20 - 6);
        } else {
            g.fillRect(UiConfig.screenWidth - UiConfig.screenWidth / 6 - 33,
                    UiConfig.screenHeight / 2 + 20, UiConfig.screenWidth / 6, UiConfig.screenHeight / 20);
        }

        // 上方向建位置。
        if (keyIndex == 3 && blinkOn) {
            g.setColor(0xFF8B1A);
            // The triangle is built from one horizontal line per row, with row i spanning
            // screenWidth/2±i, so the apex points up at y = screenHeight/2+20. With screenHeight
            // 320 that gives 16 rows and a base 31 pixels wide.
            for (int i = 0; i < UiConfig.screenHeight / 20; i++) {
                g.drawLine(UiConfig.screenWidth / 2 - i, UiConfig.screenHeight / 2 + 20 + i,
                        UiConfig.screenWidth / 2 + i, UiConfig.screenHeight / 2 + 20 + i);
            }
            g.setColor(0x8D9AAA);
            // The inner triangle has 5 fewer rows and starts 3 pixels lower, leaving an orange
            // edge around it.
            for (int i = 0; i < UiConfig.screenHeight / 20 - 5; i++) {
                g.drawLine(UiConfig.screenWidth / 2 - i, UiConfig.screenHeight / 2 + 23 + i,
                        UiConfig.screenWidth / 2 + i, UiConfig.screenHeight / 2 + 23 + i);
            }
        } else {
            for (int i = 0; i < UiConfig.screenHeight / 20; i++) {
                g.drawLine(UiConfig.screenWidth / 2 - i, UiConfig.screenHeight / 2 + 20 + i,
                        UiConfig.screenWidth / 2 + i, UiConfig.screenHeight / 2 + 20 + i);
            }
        }

        // 下方向键位置。
        if (keyIndex == 4 && blinkOn) {
            g.setColor(0xFF8B1A);
            for (int i = 0; i < UiConfig.screenHeight / 20; i++) {
                // Same row-by-row build, but y decreases as i grows, so the apex sits at
                // screenHeight-20 pointing down.
                g.drawLine(UiConfig.screenWidth / 2 - i, UiConfig.screenHeight - 20 - i,
                        UiConfig.screenWidth / 2 + i, UiConfig.screenHeight - 20 - i);
            }
            g.setColor(0x8D9AAA);
            for (int i = 0; i < UiConfig.screenHeight / 20 - 5; i++) {
                g.drawLine(UiConfig.screenWidth / 2 - i, UiConfig.screenHeight - 23 - i,
                        UiConfig.screenWidth / 2 + i, UiConfig.screenHeight - 23 - i);
            }
        } else {
            for (int i = 0; i < UiConfig.screenHeight / 20; i++) {
                g.drawLine(UiConfig.screenWidth / 2 - i, UiConfig.screenHeight - 20 - i,
                        UiConfig.screenWidth / 2 + i, UiConfig.screenHeight - 20 - i);
            }
        }

        // 左方向键位置。
        if (keyIndex == 5 && blinkOn) {
            g.setColor(0xFF8B1A);
            for (int i = 0; i < UiConfig.screenHeight / 20; i++) {
                // Vertical lines here: column i spans screenHeight*3/4±i, so the apex points left
                // at x = screenWidth/5.
                g.drawLine(UiConfig.screenWidth / 5 + i, UiConfig.screenHeight * 3 / 4 - i,
                        UiConfig.screenWidth / 5 + i, UiConfig.screenHeight * 3 / 4 + i);
            }
            g.setColor(0x8D9AAA);
            for (int i = 0; i < UiConfig.screenHeight / 20 - 5; i++) {
                g.drawLine(UiConfig.screenWidth / 5 + 3 + i, UiConfig.screenHeight * 3 / 4 - i,
                        UiConfig.screenWidth / 5 + 3 + i, UiConfig.screenHeight * 3 / 4 + i);
            }
        } else {
            for (int i = 0; i < UiConfig.screenHeight / 20; i++) {
                g.drawLine(UiConfig.screenWidth / 5 + i, UiConfig.screenHeight * 3 / 4 - i,
                        UiConfig.screenWidth / 5 + i, UiConfig.screenHeight * 3 / 4 + i);
            }
        }

        // 右方向键位置。
        if (keyIndex == 6 && blinkOn) {
            g.setColor(0xFF8B1A);
            for (int i = 0; i < UiConfig.screenHeight / 20; i++) {
                // Columns step leftward from 4*screenWidth/5, mirroring the left key so the apex
                // points right.
                g.drawLine(4 * UiConfig.screenWidth / 5 - i, UiConfig.screenHeight * 3 / 4 - i,
                        4 * UiConfig.screenWidth / 5 - i, UiConfig.screenHeight * 3 / 4 + i);
            }
            g.setColor(0x8D9AAA);
            for (int i = 0; i < UiConfig.screenHeight / 20 - 5; i++) {
                g.drawLine(4 * UiConfig.screenWidth / 5 - 3 - i, UiConfig.screenHeight * 3 / 4 - i,
                        4 * UiConfig.screenWidth / 5 - 3 - i, UiConfig.screenHeight * 3 / 4 + i);
            }
        } else {
            for (int i = 0; i < UiConfig.screenHeight / 20; i++) {
                g.drawLine(4 * UiConfig.screenWidth / 5 - i, UiConfig.screenHeight * 3 / 4 - i,
                        4 * UiConfig.screenWidth / 5 - i, UiConfig.screenHeight * 3 / 4 + i);
            }
        }

        // 说明文字。
        g.setColor(0xFFFFFF);
        // At -1 the three instruction lines are shown; each x centres the text using smallFont's
        // width, and y = 40 keeps the text inside the dark upper panel, drawn in white.
        if (keyIndex == -1) {
            g.drawString("#键重设", (UiConfig.screenWidth - UiConfig.smallFont.stringWidth("#键重设")) / 2, 40, Graphics.TOP | Graphics.LEFT);
            g.drawString("*键退出", (UiConfig.screenWidth - UiConfig.smallFont.stringWidth("*键退出")) / 2, 40 + UiConfig.lineHeight, Graphics.TOP | Graphics.LEFT);
            g.drawString("数字键开始", (UiConfig.screenWidth - UiConfig.smallFont.stringWidth("数字键开始")) / 2, 40 + 2 * UiConfig.lineHeight, Graphics.TOP | Graphics.LEFT);
        } else {
            g.drawString(keyNames[keyIndex], (UiConfig.screenWidth - UiConfig.smallFont.stringWidth(keyNames[keyIndex])) / 2, 60, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Called with elapsed milliseconds; a redraw is flagged only when the blink flips, which
     * happens once more than 1000 ms have been summed.
     */
    public final void update(final long ms) {
        elapsed += ms;
        if (elapsed > 1000) {
            elapsed = 0;
            blinkOn = !blinkOn;
            AppFlags.redraw = true;
        }
    }

} // KeyTestScreen
