/*
 * Static drawing helpers for the screens: a bottom soft-key bar, a waiting spinner, a tiled
 * progress dialog, message and tip boxes and gradient fills, plus text wrapping, splitting and
 * replacement, image scaling, key-code mapping and URL launching. The boxes wrap their text
 * through wrapText, which asks findLineBreak for one line at a time. The waiting and progress
 * dialogs call drawBottomBar, which resets the clip to the whole screen. The only shared state is
 * the three progress images, loaded once in the static initializer, and the spinner frame counter
 * that each drawWaitingDialog call advances.
 */
package unnamed;

import com.sina.weibo.MainController;
import com.sina.weibo.WeiboMIDlet;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * UI绘制工具类：提供各类界面元素、弹窗、文字处理、图片操作的静态绘制方法
 */
public final class GraphicsUtil {
    // 进度条相关资源
    private static Image progressBackground;
    /**
     * Tile repeated to grow the filled part of the bar; its width sets how finely
     * drawProgressDialog can show progress.
     */
    private static Image progressBar;
    /**
     * Cap drawn right after the last tile.
     */
    private static Image progressEnd;
    // 等待弹窗动画帧
    private static int spinnerFrame = 0;

    static {
        try {
            // Paths are prefixed with UiConfig.emptyText; if a load throws, the exception is only
            // printed and that image and the later ones are left null.
            progressBackground = Image.createImage(UiConfig.emptyText + "/progress_BG.PNG");
            progressBar = Image.createImage(UiConfig.emptyText + "/progress.PNG");
            progressEnd = Image.createImage(UiConfig.emptyText + "/progress_R.PNG");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 绘制底部导航栏
    public static void drawBottomBar(Graphics g, String leftText, String rightText, String centerText) {
        // Full-screen clip first, because callers such as drawWaitingDialog may have narrowed it.
        g.setClip(0, 0, UiConfig.screenWidth, UiConfig.screenHeight);
        g.setColor(0x323232);
        // Two one-pixel separators: a dark line just above the button strip and a lighter one on
        // its top row.
        g.drawLine(0, UiConfig.screenHeight - UiConfig.buttonHeight - 1, UiConfig.screenWidth, UiConfig.screenHeight - UiConfig.buttonHeight - 1);
        g.setColor(0x6E6E6E);
        g.drawLine(0, UiConfig.screenHeight - UiConfig.buttonHeight, UiConfig.screenWidth, UiConfig.screenHeight - UiConfig.buttonHeight);
        // Two gradient bands, 10 px from the strip's second row and 16 px from its tenth row; the
        // second starts inside the first and overwrites its last two rows.
        ListItem.fillGradientSplit(g, 0x505050, 0x343434, 0, UiConfig.screenHeight - UiConfig.buttonHeight + 1, UiConfig.screenWidth, 10, false);
        ListItem.fillGradientSplit(g, 0x000000, 0x191919, 0, UiConfig.screenHeight - UiConfig.buttonHeight + 9, UiConfig.screenWidth, 16, false);
        g.setClip(0, 0, UiConfig.screenWidth, UiConfig.screenHeight);
        g.setColor(UiConfig.colorWhite);
        g.setFont(UiConfig.smallFont);
        if (leftText != null) {
            // The text top is screenHeight - (buttonHeight + fontHeight) / 2, which centres it in
            // the strip: with screenHeight 320, buttonHeight 25 and a 15 px font the top is 300,
            // leaving 5 px above and below inside rows 295..319.
            g.drawString(leftText, 10, UiConfig.screenHeight - (UiConfig.buttonHeight + UiConfig.smallFont.getHeight()) / 2,
                    Graphics.LEFT | Graphics.TOP);
        }
        if (rightText != null) {
            // The right label ends 10 px from the right edge, measured with smallFont.
            g.drawString(rightText, UiConfig.screenWidth - UiConfig.smallFont.stringWidth(rightText) - 10,
                    UiConfig.screenHeight - (UiConfig.buttonHeight + UiConfig.smallFont.getHeight()) / 2,
                    Graphics.LEFT | Graphics.TOP);
        }
        if (centerText != null) {
            g.drawString(centerText, (UiConfig.screenWidth - UiConfig.smallFont.stringWidth(centerText)) / 2,
                    UiConfig.screenHeight - (UiConfig.buttonHeight + UiConfig.smallFont.getHeight()) / 2,
                    Graphics.LEFT | Graphics.TOP);
        }
    }

    // 绘制等待弹窗
    public static void drawWaitingDialog(Graphics g, int dotCount, String tipText) {
        g.setClip(0, UiConfig.screenHeight - 25, UiConfig.screenWidth, 25);
        drawBottomBar(g, null, "取消", null);
        g.setFont(UiConfig.smallFont);
        // The tip text sits 22 px above the bottom, inside the bar, in the UiConfig.colorWhite
        // that drawBottomBar leaves set.
        g.drawString(tipText, 10, UiConfig.screenHeight - 22, Graphics.LEFT | Graphics.TOP);

        // 绘制动态点
        int dotOffsetX = 10 + g.getFont().stringWidth(tipText);
        // dotCount dots follow the tip text, each one '.' width further right; zero or a negative
        // count draws none.
        for (int i = 0; i < dotCount; i++) {
            g.drawChar('.', dotOffsetX, UiConfig.screenHeight - 22, Graphics.LEFT | Graphics.TOP);
            dotOffsetX += g.getFont().charWidth('.');
        }

        // 绘制转圈动画
        int posX = UiConfig.screenWidth / 2 - 24;
        int posY = 2 * UiConfig.screenHeight / 5;
        int spinnerWidth = 48;
        int spinnerHeight = 48;
        // The frame advances on every call and wraps within 0..11, so the spinner moves only as
        // often as this method is called.
        spinnerFrame = (spinnerFrame + 1) % 12;
        int minSize = Math.min(spinnerWidth, spinnerHeight);
        // With the fixed 48x48 box, dotSize is 8, dotRadius 4 and spinnerRadius 16 (integer
        // division before widening), and offsetFix 20 shifts each dot's top-left corner so the dot
        // centres ring the box centre at posX + 24.
        int dotSize = minSize / 6;
        int dotRadius = dotSize / 2;
        double spinnerRadius = minSize / 3;
        int offsetFix = (minSize / 2) - dotRadius;
        int centerX = posX + offsetFix;
        int centerY = posY + offsetFix;

        for (int i = 1; i <= 12; i++) {
            // The angle is 60 degrees for i = 1 and drops 30 per step (i = 3 gives 0, i = 12 gives
            // 90), which places the twelve dots clockwise on screen; offsetY is negated because
            // screen y grows downward.
            int angle = (360 + (i - 3) * (-30)) % 360;
            int offsetX = (int) MathUtil.round(Math.cos(Math.toRadians(angle)) * spinnerRadius);
            int offsetY = -(int) MathUtil.round(Math.sin(Math.toRadians(angle)) * spinnerRadius);
            // opacity is 0 for the dot whose index matches spinnerFrame, giving white (255); each
            // next dot clockwise is 21 darker, down to 24 at opacity 11, so the bright dot moves
            // one step clockwise per frame.
            int opacity = (i - spinnerFrame + 12) % 12;
            g.setColor(255 + opacity * (-21), 255 + opacity * (-21), 255 + opacity * (-21));
            g.fillRoundRect(centerX + offsetX, centerY + offsetY, dotSize, dotSize, dotSize, dotSize);
        }
        try {
            // Blocks the calling thread for 80 ms on every call, which paces the spinner; an
            // interrupt only prints the stack trace.
            Thread.sleep(80L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    // 绘制进度条弹窗
    public static void drawProgressDialog(Graphics g, int progressStep, String title, String subtitle) {
        // The clip leaves out the top 25 rows and the bottom 23.
        g.setClip(0, 25, UiConfig.screenWidth, UiConfig.screenHeight - 48);
        int posY = UiConfig.screenHeight / 2 - 25;
        int posX = (UiConfig.screenWidth - progressBackground.getWidth()) / 2;
        g.drawImage(progressBackground, posX, posY, Graphics.LEFT | Graphics.TOP);

        // 绘制进度条
        int progressX;
        // Tiles are laid from posX + 5 until their total width reaches progressStep * 2 pixels, so
        // the fill rounds up to whole tiles: with 4 px tiles and progressStep 5 the target is 10,
        // tiles land at offsets 0, 4 and 8, and the cap goes at 5 + 12. A progressStep of 0 draws
        // only the cap.
        for (progressX = 0; progressX < progressStep * 2; progressX += progressBar.getWidth()) {
            g.drawImage(progressBar, posX + 5 + progressX, posY, Graphics.LEFT | Graphics.TOP);
        }
        g.drawImage(progressEnd, posX + 5 + progressX, posY, Graphics.LEFT | Graphics.TOP);

        // 绘制文字
        int textY = posY + progressBackground.getHeight() + 5;
        // Both lines are centred using smallFont widths but drawn in whatever font the Graphics
        // already holds; the subtitle sits one font height plus 2 px below the title.
        g.drawString(title, (UiConfig.screenWidth - UiConfig.smallFont.stringWidth(title)) / 2, textY, Graphics.LEFT | Graphics.TOP);
        g.drawString(subtitle, (UiConfig.screenWidth - UiConfig.smallFont.stringWidth(subtitle)) / 2,
                textY + 2 + UiConfig.smallFont.getHeight(), Graphics.LEFT | Graphics.TOP);
        // The bar is drawn last, so it overlays the dialog and leaves the clip at full screen.
        drawBottomBar(g, null, "取消", null);
    }

    // 绘制三角形箭头
    public static void drawArrow(Graphics g, int centerY, int posX, int length, boolean pointingRight) {
        // Draws five vertical lines centred on row centerY - 6, each 2 px longer than the last:
        // when pointingRight is true the one-pixel tip is at posX and the 9 px base at posX + 4;
        // otherwise the tip is at posX + 5 and the base at posX + 1. The colour comes from the
        // Graphics.
        for (int i = 0; i < 5; i++) {
            if (pointingRight) {
                g.drawLine(posX + i, centerY - 5 - 1 - i, posX + i, centerY - 5 - 1 + i);
            } else {
                g.drawLine(posX + 5 - i, centerY - 5 - 1 - i, posX + 5 - i, centerY - 5 - 1 + i);
            }
        }
    }

    // 绘制渐变矩形填充
    public static void fillGradientRect(Graphics g, int startColor, int endColor, int posX, int posY, int width, int height) {
        // Equal colours take a plain fill, which also skips the division by height below.
        if (startColor == endColor) {
            g.setColor(startColor);
            g.fillRect(posX, posY, width, height);
        } else {
            // Channels are split by byte position (startR is the low byte, startB the unmasked top
            // bits) and put back in the same positions when each band is coloured, so the result
            // keeps the input layout.
            int startR = (startColor) & 0xFF;
            int startG = (startColor >> 8) & 0xFF;
            int startB = startColor >> 16;
            int endR = (endColor) & 0xFF;
            int endG = (endColor >> 8) & 0xFF;
            int endB = endColor >> 16;

            int step = 1;
            // Per-row change of each channel, truncated toward zero because the * 1000 and / 1000
            // cancel; when the colours differ, height must be above zero or this throws
            // ArithmeticException.
            int deltaR = (endR - startR) * 1000 / height / 1000;
            int deltaG = (endG - startG) * 1000 / height / 1000;
            int deltaB = (endB - startB) * 1000 / height / 1000;

            // If a channel differs but its per-row change truncates to 0, the band height step
            // grows until every differing channel changes by at least 1 per band: for height 40
            // and a difference of 10, steps 1 to 3 give 0 and step 4 gives 1, so ten 4 px bands
            // are painted and that channel ends at start + 9.
            if (deltaR == 0 && endR != startR || deltaG == 0 && endG != startG || deltaB == 0 && endB != startB) {
                do {
                    step++;
                    deltaR = (endR - startR) * step * 1000 / height / 1000;
                    deltaG = (endG - startG) * step * 1000 / height / 1000;
                    deltaB = (endB - startB) * step * 1000 / height / 1000;
                } while (deltaR == 0 && endR != startR || deltaG == 0 && endG != startG || deltaB == 0 && endB != startB);
            }

            // Band i starts at posY + i * step; the last band is cut to the remaining height so
            // the fill never passes posY + height.
            for (int i = 0; i * step < height; i++) {
                g.setColor((startB + i * deltaB << 16) + (startG + i * deltaG << 8) + (startR + i * deltaR));
                if ((i + 1) * step <= height) {
                    g.fillRect(posX, posY + i * step, width, step);
                } else {
                    g.fillRect(posX, posY + i * step, width, height - i * step);
                }
            }
        }
    }

    // 制作缩略图
    public static Image createThumbnail(Image src) {
        int srcWidth = src.getWidth();
        int srcHeight = src.getHeight();
        int targetWidth = 128;
        // Output is always 128 px wide with the height kept in proportion: a 256x192 source gives
        // 128x96.
        int targetHeight = srcHeight * targetWidth / srcWidth;
        Image resultImg = Image.createImage(targetWidth, targetHeight);
        Graphics g = resultImg.getGraphics();
        for (int y = 0; y < targetHeight; y++) {
            for (int x = 0; x < targetWidth; x++) {
                // Nearest-neighbour scaling: the clip is set to one output pixel and the whole
                // source is drawn shifted so that source pixel (x * srcWidth / 128, y * srcHeight
                // / targetHeight) lands on it; for a 256 px wide source, x = 10 samples column 20
                // by drawing at -10. This costs one drawImage call per output pixel.
                g.setClip(x, y, 1, 1);
                g.drawImage(src, x - (x * srcWidth / targetWidth), y - (y * srcHeight / targetHeight),
                        Graphics.LEFT | Graphics.TOP);
            }
        }
        // Makes an immutable copy of the mutable buffer before returning.
        resultImg = Image.createImage(resultImg);
        return resultImg;
    }

    // 绘制中心提示框
    public static void drawCenterMessage(Graphics g, String message) {
        g.setClip(0, 0, UiConfig.screenWidth, UiConfig.screenHeight);
        // Wrapped to screenWidth - 80 using smallFont widths, but centred below using the
        // Graphics' current font.
        String[] wrapped = wrapText(message, UiConfig.screenWidth - 80, UiConfig.smallFont);
        g.setColor(UiConfig.colorText);
        // A fixed 100 px panel around the vertical middle: the outer colour first, then a gradient
        // inset 2 px at top and left; the number of lines does not change its size.
        g.fillRoundRect(30, UiConfig.screenHeight / 2 - 50, UiConfig.screenWidth - 60, 100, 6, 6);
        g.setColor(UiConfig.colorSecondary);
        ListItem.fillGradientRect(g, 0xFAFAFA, UiConfig.colorSecondary, 32, UiConfig.screenHeight / 2 - 48,
                UiConfig.screenWidth - 65, 96, false);
        // Text starts 10 px below the panel top and moves down by UiConfig.lineHeight per line.
        int startY = UiConfig.screenHeight / 2 - 50 + 10;
        g.setColor(0x000000);
        for (int i = 0; i < wrapped.length; i++) {
            g.drawString(wrapped[i], (UiConfig.screenWidth - g.getFont().stringWidth(wrapped[i])) / 2, startY,
                    Graphics.LEFT | Graphics.TOP);
            startY += UiConfig.lineHeight;
        }
    }

    // 绘制提示框
    public static void drawMessageBox(Graphics g, String text) {
        g.setClip(0, 0, UiConfig.screenWidth, UiConfig.screenHeight);
        String[] textLines = wrapText(text, UiConfig.screenWidth - 20, UiConfig.smallFont);
        // The height is lineHeight per line plus 40, with a minimum of 100.
        int boxHeight = 0;
        int offsetY = 0;
        for (int i = 0; i < textLines.length; i++) {
            boxHeight += UiConfig.lineHeight;
        }
        boxHeight += 40;
        if (boxHeight <= 100) {
            boxHeight = 100;
        }
        // If the box, starting at screenHeight / 2 - 50, would pass screenHeight - 40, it is
        // lifted by offsetY = 40 and sized so its bottom lands exactly at screenHeight - 40: with
        // screenHeight 320 and ten 20 px lines the height is 240, 110 + 240 > 280, so it becomes
        // 210 and the box spans 70..280.
        if (UiConfig.screenHeight / 2 - 50 + boxHeight > UiConfig.screenHeight - 40) {
            boxHeight = UiConfig.screenHeight - 40 - (UiConfig.screenHeight / 2 - 50) + 40;
            offsetY = 40;
        }
        g.setColor(UiConfig.colorText);
        g.fillRoundRect(5, UiConfig.screenHeight / 2 - 50 - offsetY, UiConfig.screenWidth - 10, boxHeight, 6, 6);
        g.setColor(UiConfig.colorSecondary);
        ListItem.fillGradientRect(g, 0xFAFAFA, UiConfig.colorSecondary, 7, UiConfig.screenHeight / 2 - 48 - offsetY,
                UiConfig.screenWidth - 15, boxHeight - 4, false);
        int startY = UiConfig.screenHeight / 2 - 50 + 10 - offsetY;
        g.setColor(0x000000);
        for (int i = 0; i < textLines.length; i++) {
            // Lines are left-aligned at x 10, starting 10 px below the box top, lifted or not.
            g.drawString(textLines[i], 10, startY, Graphics.LEFT | Graphics.TOP);
            startY += UiConfig.lineHeight;
        }
    }

    // 绘制tip框
    public static void drawTipBox(Graphics g, String text) {
        g.setClip(0, 0, UiConfig.screenWidth, UiConfig.screenHeight);
        String[] textLines = wrapText(text, UiConfig.screenWidth - 20, UiConfig.smallFont);
        // The base height is 100 px, or 23 px per line once there are more than four lines; the
        // drawn box adds 20 px to it.
        int boxHeight = 100;
        if (textLines.length > 4) {
            boxHeight = textLines.length * 23;
        }
        g.setColor(UiConfig.colorText);
        // The box centre sits at (screenHeight + 10) / 2: with screenHeight 320 and 6 lines,
        // boxHeight 138 puts the top at 86 and the 158 px box ends at 244.
        g.fillRoundRect(5, (UiConfig.screenHeight - 10 - boxHeight) / 2, UiConfig.screenWidth - 10, boxHeight + 20, 10, 10);
        g.setColor(UiConfig.colorSecondary);
        // The inner fill is inset 2 px on every side and uses a flat colour.
        g.fillRoundRect(7, (UiConfig.screenHeight - 10 - boxHeight) / 2 + 2, UiConfig.screenWidth - 14,
                boxHeight - 4 + 20, 10, 10);
        int startY = (UiConfig.screenHeight - 10 - boxHeight) / 2 + 10;
        g.setColor(0x000000);
        for (int i = 0; i < textLines.length; i++) {
            g.drawString(textLines[i], (UiConfig.screenWidth - g.getFont().stringWidth(textLines[i])) / 2, startY,
                    Graphics.LEFT | Graphics.TOP);
            startY += UiConfig.lineHeight;
        }
    }

    // 文本换行
    public static String[] wrapText(String rawText, int maxLineWidth, Font font) {
        String lineBreak = "\n";
        String crlf = "\r\n";
        String workText;
        // CRLF pairs become a single '\n' so findLineBreak sees one break character; a lone '\r'
        // stays as text. Null input becomes the empty string and returns one empty line.
        if (rawText != null) {
            StringBuffer sb = new StringBuffer();
            String remaining = rawText;
            int crlfLength = crlf.length();
            while (true) {
                int pos = remaining.indexOf(crlf);
                if (pos == -1) {
                    break;
                }
                sb.append(remaining.substring(0, pos));
                sb.append(lineBreak);
                remaining = remaining.substring(pos + crlfLength);
            }
            sb.append(remaining);
            workText = sb.toString();
        } else {
            workText = "";
        }
        Vector linesVector = new Vector();
        // Each pass cuts one line off the front of workText. findLineBreak returns 0 once the rest
        // fits and has no '\n', and that rest becomes the last line, so the result always has at
        // least one element and "ab\n" gives "ab" followed by an empty line.
        while (true) {
            int breakPos = findLineBreak(workText, maxLineWidth, font);
            if (breakPos == 0) {
                linesVector.addElement(workText);
                String[] resultLines = new String[linesVector.size()];
                linesVector.copyInto(resultLines);
                return resultLines;
            }
            String lineText;
            // A break found at a '\n' points one past it, so the newline is left out of the line
            // and skipped in the remainder.
            if (workText.charAt(breakPos - 1) == '\n') {
                lineText = workText.substring(0, breakPos - 1);
            } else {
                lineText = workText.substring(0, breakPos);
            }
            linesVector.addElement(lineText);
            workText = workText.substring(breakPos, workText.length());
        }
    }

    // 寻找换行位置
    private static int findLineBreak(String text, int maxWidth, Font font) {
        // At the start of iteration i, charIndex holds i - 1 (or 0 at i = 0), the index of the
        // last character already measured.
        int charIndex = 0;
        int currentWidth = 0;
        for (int i = 0; i < text.length(); i++) {
            // A '\n' at index i returns i + 1; the i == 0 branch is needed because charIndex is
            // still 0 there. The caller then takes the i characters before it and resumes after
            // it.
            if (text.charAt(i) == '\n') {
                if (i == 0) {
                    return charIndex + 1;
                } else {
                    return charIndex + 2;
                }
            }
            currentWidth += font.charWidth(text.charAt(i));
            // When adding character i passes maxWidth the return is i for i > 0, which ends the
            // line on the characters that fit; at i = 0 it is 1, so a character wider than
            // maxWidth still forms its own line and wrapping always moves on. With 10 px
            // characters and maxWidth 35, the fourth character brings the width to 40 and the line
            // breaks after three.
            if (currentWidth > maxWidth) {
                return charIndex + 1;
            }
            charIndex = i;
        }
        return 0;
    }

    // XML字符解码
    public static String unescapeXml(String raw) {
        // First turns the two-character sequence backslash-n into a real newline.
        String result = replaceAll(raw, "\\n", "\n");
        result = replaceAll(result, "&gt;", ">");
        result = replaceAll(result, "&lt;", "<");
        result = replaceAll(result, "&apos;", "'");
        result = replaceAll(result, "&quot;", "\"");
        // &amp; is replaced last, so "&amp;lt;" becomes the text "&lt;" rather than "<".
        result = replaceAll(result, "&amp;", "&");
        return result;
    }

    // 物理按键映射为逻辑按键码，无对应时返回0
    public static byte mapKeyCode(int keyCode) {
        // Checks run in order, so if a softKeyCodes entry equals a digit key code the earlier
        // branch wins. Entry 0 or '5' gives 7, entries 1 and 2 give 5 and 6, and entries 3 to 6 or
        // '2', '8', '4' and '6' give 1 to 4.
        if (keyCode == UiConfig.softKeyCodes[0] || keyCode == '5') {
            return 7;
        } else if (keyCode == UiConfig.softKeyCodes[1]) {
            return 5;
        } else if (keyCode == UiConfig.softKeyCodes[2]) {
            return 6;
        } else if (keyCode == UiConfig.softKeyCodes[3] || keyCode == '2') {
            return 1;
        } else if (keyCode == UiConfig.softKeyCodes[4] || keyCode == '8') {
            return 2;
        } else if (keyCode == UiConfig.softKeyCodes[5] || keyCode == '4') {
            return 3;
        } else if (keyCode == UiConfig.softKeyCodes[6] || keyCode == '6') {
            return 4;
        } else if (keyCode == '#') {
            return 8;
        } else if (keyCode == '0') {
            return 9;
        } else if (keyCode == '3') {
            return 12;
        } else if (keyCode == '1') {
            return 13;
        } else {
            return 0;
        }
    }

    // 缩放图片
    public static Image resizeImage(Image src, int targetWidth, int targetHeight) {
        int srcWidth = src.getWidth();
        int srcHeight = src.getHeight();
        // For the same size, src itself is returned, not a copy.
        if (srcWidth == targetWidth && srcHeight == targetHeight) {
            return src;
        }
        int[] pixelLine = new int[srcWidth];
        int[] dstPixels = new int[targetWidth * targetHeight];
        // Source steps are 16.16 fixed point, starting half a step in so each output pixel samples
        // near its centre: 100 px scaled to 40 gives stepX 2.5 and takes columns 1, 3, 6, 8 and so
        // on. A source dimension of 32768 or more overflows the shift.
        int stepY = (srcHeight << 16) / targetHeight;
        int stepX = (srcWidth << 16) / targetWidth;
        int posX = stepX / 2;
        int posY = stepY / 2;

        for (int y = 0; y < targetHeight; y++) {
            int srcY = posY >> 16;
            // One getRGB call fetches the whole source row needed for this output row.
            src.getRGB(pixelLine, 0, srcWidth, 0, srcY, srcWidth, 1);
            for (int x = 0; x < targetWidth; x++) {
                int srcX = posX >> 16;
                int dstIndex = x + y * targetWidth;
                if (dstIndex >= 0 && dstIndex < dstPixels.length && srcX < pixelLine.length) {
                    dstPixels[dstIndex] = pixelLine[srcX];
                }
                posX += stepX;
            }
            posY += stepY;
            // The x position restarts at half a step for each row.
            posX = stepX / 2;
        }
        // Alpha is kept, since processAlpha is true.
        return Image.createRGBImage(dstPixels, targetWidth, targetHeight, true);
    }

    // 文本分割
    public static String[] splitText(String raw, String delimiter) {
        Vector vector = new Vector();
        String workText = raw;
        // Splits on every match from left to right; adjacent delimiters or one at either end give
        // empty strings, and with no match the whole text is the single element.
        while (workText.indexOf(delimiter) >= 0) {
            vector.addElement(workText.substring(0, workText.indexOf(delimiter)));
            workText = workText.substring(workText.indexOf(delimiter) + delimiter.length());
        }
        vector.addElement(workText);
        String[] resultArr = new String[vector.size()];
        vector.copyInto(resultArr);
        return resultArr;
    }

    // 文本替换
    public static String replaceAll(String raw, String oldStr, String newStr) {
        StringBuffer sb = new StringBuffer();
        String remaining = raw;
        while (true) {
            int pos = remaining.indexOf(oldStr);
            // An empty oldStr stops at once and returns raw unchanged. Otherwise matches are
            // replaced left to right without rescanning inserted text, so replacing "a" with "aa"
            // still ends.
            if (pos < 0 || oldStr.length() == 0) {
                break;
            }
            sb.append(remaining.substring(0, pos));
            sb.append(newStr);
            remaining = remaining.substring(pos + oldStr.length());
        }
        sb.append(remaining);
        return sb.toString();
    }

    // 打开URL
    public static void openUrl(String url) {
        try {
            // platformRequest returns true when the MIDlet must exit before the request can be
            // served, and that flag is stored in MainController.netClosed. Any exception, such as
            // ConnectionNotFoundException, is dropped and leaves the flag unchanged.
            MainController.netClosed = WeiboMIDlet.instance.platformRequest(url);
        } catch (Exception e) {
        }
    }
}
