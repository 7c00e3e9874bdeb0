/*
 * Text screen that blinks its owner's showExtra flag while its text advances: the flag is on for
 * odd ticks and off for even ones.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class BlinkMenuItem extends TextScreen {
   private GameScreen2 owner;
   private int tickCount;

   public BlinkMenuItem(GameScreen2 owner, String text) {
      super(text);
      this.owner = owner;
   }

   public final void draw(Graphics g) {
      super.draw(g);
   }

   public final boolean advance() {
      ++this.tickCount;
      this.owner.showExtra = true;
      if (this.tickCount % 2 == 0) {
         this.owner.showExtra = false;
      }

      boolean finished;
      // When the text finishes, it clears GameScreen2.lastKey and leaves the flag on.
      if (finished = super.advance()) {
         GameScreen2.lastKey = 0;
         this.owner.showExtra = true;
      }

      return finished;
   }
}
