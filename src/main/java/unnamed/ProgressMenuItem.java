/*
 * Text screen that waits until ProgressState reports ready, then steps the owner's score by 5000
 * per advance toward a percentage of maxScore. The text moves on only once the score sits on that
 * target.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ProgressMenuItem extends TextScreen {
   private int percentOfMax;
   private GameScreen2 owner;

   // The first three characters of the text hold the target percentage.
   public ProgressMenuItem(GameScreen2 owner, String text) {
      super(text.substring(3));
      this.owner = owner;
      this.percentOfMax = Integer.parseInt(text.substring(0, 3));
   }

   public final boolean advance() {
      if (!ProgressState.getInstance().ready) {
         return false;
      } else {
         // For a prefix of 050 and a maxScore of 200000, the target is 100000; a step that
         // overshoots is clamped to the target from either side.
         int target = this.owner.scoreModel.maxScore * this.percentOfMax / 100;
         if (this.owner.scoreModel.score < target) {
            this.owner.scoreModel.score += 5000;
            if (this.owner.scoreModel.score >= target) {
               this.owner.scoreModel.score = target;
            }
         } else if (this.owner.scoreModel.score > target) {
            this.owner.scoreModel.score -= 5000;
            if (this.owner.scoreModel.score <= target) {
               this.owner.scoreModel.score = target;
            }
         }

         if (this.owner.scoreModel.score == target && super.advance()) {
            // The last key is cleared only once the text has finished.
            GameScreen2.lastKey = 0;
            return true;
         } else {
            return false;
         }
      }
   }

   public final void draw(Graphics g) {
      super.draw(g);
   }
}
