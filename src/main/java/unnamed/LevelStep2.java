/*
 * Holds one timed animation change read from a stream and applies it once the play time reaches
 * triggerTime.
 */
package unnamed;

import java.io.DataInputStream;

public final class LevelStep2 {
   public int animIndex;
   public int triggerTime;

   public final void readFrom(DataInputStream stream) {
      try {
         this.animIndex = stream.readShort() & 0xFFFF;
         // Both shorts are read as unsigned, and the time is scaled by 100, so a stored 25 becomes
         // 2500.
         this.triggerTime = (stream.readShort() & 0xFFFF) * 100;
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   public final boolean tryTrigger(Animation animation, int time) {
      if (time >= this.triggerTime) {
         if (!animation.isAtTarget()) {
            animation.setAnimation(this.animIndex);
         }

         return true;
      } else {
         return false;
      }
   }
}
