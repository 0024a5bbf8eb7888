/*
 * Shows one image at full screen width inside the screen's container, moves through it with mapped
 * keys and draws a bottom bar with only a middle label.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.sina.weibo.MainController;

public final class ImagePage extends BaseScreen {
    private ImageView2 image;

    public ImagePage(MainController app, Image p) {
        super(app);
        // never scale below the screen height
        int h = p.getHeight() >= UiConfig.screenHeight ? p.getHeight() : UiConfig.screenHeight;
        // Width is always forced to the screen width; e.g. a 100-pixel-tall image on a 320-pixel
        // screen becomes screenWidth by 320, while a 500-tall one keeps 500.
        Image scaled = GraphicsUtil.resizeImage(p, UiConfig.screenWidth, h);
        this.image = new ImageView2(scaled);
        this.container.addItem(this.image);
    }

    public final void paint(Graphics g) {
        this.container.paintAt(g);
        GraphicsUtil.drawBottomBar(g, null, "\u8fd4\u56de", null);
    }

    public final void handleKey(int key) {
        // Branches on the mapped code, not the raw key; each movement branch acts only when the
        // container allows it.
        switch(GraphicsUtil.mapKeyCode(key)) {
        case 1:
        case 3:
            if(this.container.canSwitchBack()) {
                this.container.onKeyAction((byte)1);
            }
            break;
        case 2:
        case 4:
            if(this.container.canSwitch()) {
                this.container.onKeyAction((byte)0);
            }
            break;
        case 6:
            // Code 6 only clears the controller's overlay stage reference and leaves the container
            // untouched.
            this.app.overlayStage = null;
            break;
        case 7:
            // Only code 7 reaches the base screen's handling; other unmatched codes are ignored.
            super.handleKey(key);
        }

    }
}
