/*
 * Animates a back image sliding into place from off-screen, one frame per call. The constructor
 * picks a starting offset from the kind. setImages fills the image slots, and drawStep is called
 * repeatedly to move and draw the back image until it returns true. release then drops both
 * images. Horizontal slides draw only the band between the clip margins.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SlideTransition {
    private int kind;
    protected Image frontImage;
    protected Image backImage;
    private int offsetX;
    private int offsetY;
    private int clipTop;
    private int clipBottom;

    public SlideTransition(int kind) {
        this.kind = kind;
        this.offsetX = 0;
        this.offsetY = 0;
        // Kind 3 starts one screen width to the left, 4 one width to the right, 2 one height above
        // and 1 one height below; any other kind keeps zero offsets.
        if (kind == 3) {
            this.offsetX = -UiConfig.screenWidth;
            return;
        }
        if (kind == 4) {
            this.offsetX = UiConfig.screenWidth;
            return;
        }
        if (kind == 2) {
            this.offsetY = -UiConfig.screenHeight;
            return;
        }
        if (kind == 1) {
            this.offsetY = UiConfig.screenHeight;
        }
    }

    public SlideTransition(int kind, int clipTop, int clipBottom) {
        this(kind);
        this.setClip(clipTop, clipBottom);
    }

    public void setImages(Image front, Image back) {
        // Only empty slots are filled, so a later call cannot replace an image until release
        // clears it.
        if (this.frontImage == null) {
            this.frontImage = front;
        }
        if (this.backImage == null) {
            this.backImage = back;
        }
    }

    public boolean isBackMissing() {
        if (this.backImage == null) {
            return true;
        }
        return false;
    }

    public void release() {
        this.frontImage = null;
        this.backImage = null;
        System.gc();
    }

    public boolean drawStep(Graphics graphics) {
        // each step halves the remaining offset; done once it reaches zero
        if (this.kind != 3 && this.kind != 4) {
            if (this.kind == 2 || this.kind == 1) {
                // Integer division truncates toward zero, so 240 goes 120, 60, and so on down to
                // 1, then 2/4 = 0; negative offsets reach zero the same way.
                this.offsetY = (this.offsetY << 1) / 4;
                graphics.drawImage(this.backImage, this.offsetX, this.offsetY, 0);
            }
        } else {
            this.offsetX = (this.offsetX << 1) / 4;
            // Draws the back image rows from clipTop up to the height minus clipBottom at the same
            // y, leaving the clip margins untouched; backImage must be set.
            graphics.drawRegion(this.backImage, 0, this.clipTop, this.backImage.getWidth(), this.backImage.getHeight() - this.clipTop - this.clipBottom, 0, this.offsetX, this.clipTop, 0);
        }
        if (this.offsetX == 0 && this.offsetY == 0) {
            return true;
        }
        return false;
    }

    public void setClip(int top, int bottom) {
        this.clipTop = top;
        this.clipBottom = bottom;
    }
}
