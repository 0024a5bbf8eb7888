/*
 * A row of equal-width tabs drawn across the top of the screen with a 15-pixel left margin, a
 * highlight on the selected tab and a tiled shadow underneath. Taps are mapped to a tab index and
 * reported to the listener; the bar itself never changes its selection. tabWidth and tabCount are
 * static, so every TabBar shares the values set by the most recently constructed one.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.sina.weibo.MainController;

public final class TabBar extends Widget {
   private String[] tabs;
   private int selectedIndex;
   private static int tabWidth;
   /**
    * Loaded once for the class and tiled along the bottom edge in paint.
    */
   private static Image shadowImage;
   private static int tabCount = 3;
   private IndexListener2 listener;

   static {
      try {
         shadowImage = Image.createImage("/shadow.png");
      } catch (IOException e) {
         e.printStackTrace();
      }

   }

   public TabBar(String[] tabs, int selectedIndex, MainController app, int tabCount, IndexListener2 listener) {
      this.listener = listener;
      this.tabs = tabs;
      this.height = 33;
      // Publishes the bar height plus 2, here 35, as the global title height.
      UiConfig.titleHeight = this.height + 2;
      this.width = UiConfig.screenWidth;
      TabBar.tabCount = tabCount;
      this.selectedIndex = selectedIndex;
      // With a 240-pixel screen and 4 tabs, each tab is 52 pixels wide; any remainder of the
      // division stays unused at the right.
      tabWidth = (UiConfig.screenWidth - 30) / TabBar.tabCount;
   }

   public final void activate() {
   }

   /**
    * A tap at x 100 on a bar at x 0 with 52-pixel tabs hits tab 1, since 67 <= 100 < 119. Taps in
    * the margins match no tab and are dropped.
    */
   public final void onPress(int pointerX, int pointerY) {
      for(int tab = 0; tab < tabCount; ++tab) {
         if(pointerX >= this.x + 15 + tabWidth * tab && pointerX < this.x + 15 + tabWidth * (tab + 1)) {
            this.listener.onIndexChanged(tab);
            return;
         }
      }

   }

   public final boolean onTimer(long elapsed) {
      return false;
   }

   public final void paint(Graphics graphics, int dx, int dy) {
      graphics.setFont(UiConfig.smallFont);
      ListItem.fillGradientRect(graphics, 14408667, 16777215, 0, 0, UiConfig.screenWidth, this.height, false);
      if(this.tabs != null && this.tabs.length != 0) {
         int textX = 15;

         // Draws at most tabCount tabs, even when more titles are given.
         for(int tab = 0; tab < this.tabs.length && tab < tabCount; ++tab) {
            if(this.selectedIndex == tab) {
               ListItem.fillGradientRect(graphics, 16774880, 15843443, this.x + 15 + tabWidth * tab, this.y + 3, tabWidth, 25, false);
            } else {
               ListItem.fillGradientRect(graphics, 14408667, 16777215, this.x + 15 + tabWidth * tab, this.y + 3, tabWidth, 25, false);
            }

            graphics.setColor(0);
            graphics.drawString(this.tabs[tab], this.x + textX + (tabWidth - graphics.getFont().stringWidth(this.tabs[tab])) / 2, this.y + (this.height - graphics.getFont().getHeight()) / 2, Graphics.LEFT | Graphics.TOP);
            graphics.setColor(4605508);
            graphics.drawRect(this.x + 15 + tabWidth * tab, this.y + 3, tabWidth, 25);
            // Redraws the selected tab's bottom border in the band colour. When that tab is first
            // or last, a border-coloured line runs from it to the nearer screen edge.
            if(this.selectedIndex == tab) {
               graphics.setColor(15843443);
               graphics.drawLine(this.x + 15 + tabWidth * tab, this.y + 3 + 25, this.x + 15 + tabWidth * tab + tabWidth, this.y + 3 + 25);
               if(this.selectedIndex == 0) {
                  graphics.setColor(4605508);
                  graphics.drawLine(0, this.y + 3 + 25, this.x + 15 + tabWidth * tab, this.y + 3 + 25);
               } else if(this.selectedIndex == tabCount - 1) {
                  graphics.setColor(4605508);
                  graphics.drawLine(this.x + 15 + tabWidth * tab + tabWidth, this.y + 3 + 25, this.width, this.y + 3 + 25);
               }
            }

            textX += tabWidth;
         }
      }

      // A 3-pixel band just above the bottom row, below which the shadow image is tiled across the
      // full width.
      graphics.setColor(15843443);
      graphics.fillRect(0, this.y + this.height - 4, this.width, 3);

      for(int shadowX = 0; shadowX < this.width; shadowX += shadowImage.getWidth()) {
         graphics.drawImage(shadowImage, this.x + shadowX, this.y + this.height - 1, Graphics.LEFT | Graphics.TOP);
      }

   }

   public final int getSelectedIndex() {
      return this.selectedIndex;
   }
}
