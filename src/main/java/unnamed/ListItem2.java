/*
 * A list row that word-wraps its text to the parent's width, grows taller with each wrapped line,
 * and paints itself as selected, highlighted or plain in one of three alignments. Activating the
 * row passes its index to the owning listener. Highlighted rows read the parent's item count to
 * decide which edges of the shared border stay visible, so consecutive rows paint as one framed
 * group.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ListItem2 extends Widget {
   private IndexListener owner;
   private int index;
   /**
    * Wrapped text, one entry per row of itemHeight pixels.
    */
   private String[] lines;
   private byte alignment;
   private Image icon;
   /**
    * Pixel height of each text line; raised to 30 when a one-line row would be shorter than the
    * minimum.
    */
   private int itemHeight;
   private boolean highlighted;
   private int pad;
   private ScrollContainer parentMenu;

   public ListItem2(String text, int index, IndexListener owner, ScrollContainer parentMenu) {
      this(text, index, owner, parentMenu, (byte)0);
   }

   private ListItem2(String text, int index, IndexListener owner, ScrollContainer parentMenu, byte style) {
      this.itemHeight = 22;
      this.highlighted = true;
      this.pad = 0;
      this.width = parentMenu.width;
      this.parentMenu = parentMenu;
      // Reserves 13 pixels of the row width for the indent and margin, so a 240-wide menu wraps
      // text at 227 pixels.
      this.lines = GraphicsUtil.wrapText(text, this.width - 5 - 8, UiConfig.smallFont);
      this.layoutLines();
      this.index = index;
      this.owner = owner;
      this.alignment = 0;
      this.layoutLines();
   }

   public final void onKeyAction(byte action) {
      super.onKeyAction(action);
   }

   public final void onFocus() {
      super.onFocus();
   }

   public final void onBlur() {
      super.onBlur();
   }

   /**
    * Height is the line count times itemHeight, with a floor of 30. One line gives 22, which is
    * raised so that height and itemHeight both become 30; two lines give 44 and keep itemHeight at
    * 22. With null lines the previous height is kept.
    */
   private void layoutLines() {
      if(this.lines != null) {
         this.height = this.itemHeight * this.lines.length;
      }

      if(this.height < 30) {
         this.height = 30;
         this.itemHeight = 30;
      }

   }

   /**
    * Does nothing when no owner was given.
    */
   public final void activate() {
      if(this.owner != null) {
         this.owner.onIndexSelected(this.index);
      }

   }

   public final void paint(Graphics graphics, int dx, int dy) {
      if(this.selected) {
         graphics.setColor(16772808);
         graphics.fillRect(this.x, this.y, this.width, this.height);
         graphics.setColor(16752936);
         graphics.drawRect(this.x, this.y, this.width - 1, this.height - 1);
      } else if(this.highlighted) {
         graphics.setColor(9016997);
         graphics.fillRect(this.x, this.y, this.width, this.height);
         graphics.setColor(15460846);
         int itemCount = this.parentMenu.getItemCount();
         if(this.index == 0) {
            if(itemCount == 1) {
               graphics.fillRect(this.x + 1, this.y + 1, this.width - 2, this.height - 2);
            } else {
               graphics.fillRect(this.x + 1, this.y + 1, this.width - 2, this.height - 1);
            }
         } else if(itemCount == this.index + 1) {
            graphics.fillRect(this.x + 1, this.y, this.width - 2, this.height - 1);
         } else {
            graphics.fillRect(this.x + 1, this.y, this.width - 2, this.height);
         }
      }

      graphics.setColor(0);
      // Each line is centred vertically in its own row at y + (itemHeight - fontHeight) / 2 + line
      // * itemHeight. Alignment 0 draws text at x + 5, or 5 pixels after the icon when there is
      // one.
      if(this.alignment == 0) {
         if(this.icon != null) {
            graphics.drawImage(this.icon, this.x + 5, this.y + (this.itemHeight - this.icon.getHeight()) / 2, Graphics.LEFT | Graphics.TOP);

            for(int line = 0; line < this.lines.length; ++line) {
               graphics.drawString(this.lines[line], this.x + 10 + this.icon.getWidth(), this.y + (this.itemHeight - graphics.getFont().getHeight()) / 2 + line * this.itemHeight, Graphics.LEFT | Graphics.TOP);
            }

            return;
         }

         for(int line = 0; line < this.lines.length; ++line) {
            graphics.drawString(this.lines[line], this.x + 5, this.y + (this.itemHeight - graphics.getFont().getHeight()) / 2 + line * this.itemHeight, Graphics.LEFT | Graphics.TOP);
         }

         return;
      }

      // Centring uses only the first line's width, so every later line starts at the same x as the
      // first.
      if(this.alignment == 1) {
         if(this.icon != null) {
            graphics.drawImage(this.icon, this.x + (this.width - graphics.getFont().stringWidth(this.lines[0]) - this.icon.getWidth()) / 2, this.y + (this.itemHeight - this.icon.getHeight()) / 2, Graphics.LEFT | Graphics.TOP);

            for(int line = 0; line < this.lines.length; ++line) {
               graphics.drawString(this.lines[line], this.x + (this.width - graphics.getFont().stringWidth(this.lines[0]) + this.icon.getWidth()) / 2 + 5, this.y + (this.itemHeight - graphics.getFont().getHeight()) / 2 + line * this.itemHeight, Graphics.LEFT | Graphics.TOP);
            }

            return;
         }

         for(int line = 0; line < this.lines.length; ++line) {
            graphics.drawString(this.lines[line], this.x + (this.width - graphics.getFont().stringWidth(this.lines[0])) / 2, this.y + (this.itemHeight - graphics.getFont().getHeight()) / 2 + line * this.itemHeight, Graphics.LEFT | Graphics.TOP);
         }

         return;
      }

      // Any other alignment right-aligns the text by the first line's width and places the icon 5
      // pixels to the left of it.
      if(this.icon != null) {
         graphics.drawImage(this.icon, this.x + this.width - graphics.getFont().stringWidth(this.lines[0]) - this.icon.getWidth() - 5, this.y + (this.itemHeight - this.icon.getHeight()) / 2, Graphics.LEFT | Graphics.TOP);
      }

      for(int line = 0; line < this.lines.length; ++line) {
         graphics.drawString(this.lines[line], this.x + this.width - graphics.getFont().stringWidth(this.lines[0]), this.y + (this.itemHeight - graphics.getFont().getHeight()) / 2 + line * this.itemHeight, Graphics.LEFT | Graphics.TOP);
      }

   }
}
