/*
 * Shows word-wrapped text in a box over a background drawn by subclasses. It scrolls the text
 * upward when it is taller than the box, and closes on key 53, key -5 or any tap with real
 * coordinates.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class ScrollingTextPanel extends GameScene {
   public int x;
   public int y;
   public int width;
   public int height;
   public String[] lines;
   public int scrollOffset;

   public ScrollingTextPanel() {
   }

   /**
    * Wrapping leaves a 5 px margin per side, and lines are 14 px tall. Text taller than the box
    * starts half a box down; otherwise it sits 4 px below the top.
    */
   public ScrollingTextPanel(String text, int x, int y, int width, int height) {
      this.lines = ResourceUtil.wrapText(text, width - 5 * 2);
      this.x = x;
      this.y = y;
      this.width = width;
      this.height = height;
      if (this.lines.length * 14 > height) {
         this.scrollOffset = height >> 1;
      } else {
         this.scrollOffset = 4;
      }

   }

   private void drawScrollingLines(Graphics graphics) {
      int i;
      if (this.lines.length * 14 > this.height) {
         graphics.setClip(this.x, this.y, this.width, this.height);

         for(i = 0; i < this.lines.length; ++i) {
            Globals.bitmapFont.drawString(graphics, this.lines[i], 120, this.y + i * 14 + this.scrollOffset, 1 | 16);
         }

         graphics.setClip(0, 0, 240, 320);
         // Text moves up 2 px per frame. With 10 lines and height 100 it starts at 50 and wraps
         // back at -90, a 70-frame cycle.
         this.scrollOffset -= 2;
         if (this.scrollOffset <= -this.lines.length * 14 + (this.height >> 1)) {
            this.scrollOffset = this.height >> 1;
         }
      } else {
         for(i = 0; i < this.lines.length; ++i) {
            Globals.bitmapFont.drawString(graphics, this.lines[i], 120, this.y + i * 14 + this.scrollOffset, 1 | 16);
         }
      }

   }

   public abstract void drawBackground(Graphics graphics);

   public final void onKeyPressed(int key) {
      if (key == -5 || key == 53) {
         Globals.sceneManager.pop();
      }

   }

   public final void render(Graphics graphics) {
      this.drawBackground(graphics);
      this.drawScrollingLines(graphics);
   }

   public final void onPointerPressed(int x, int y) {
      if (x != -1 && y != -1) {
         Globals.sceneManager.pop();
      }

   }
}
