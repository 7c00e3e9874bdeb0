package unnamed;

import java.io.DataInputStream;

public final class LevelStep2 {
   public int amount;
   public int triggerTime;

   public final void readFrom(DataInputStream stream) {
      try {
         this.amount = stream.readShort() & '\uffff';
         this.triggerTime = (stream.readShort() & '\uffff') * 100;
      } catch (Exception e) {
         Exception caught = e;
         e.printStackTrace();
      }

   }

   public final boolean tryTrigger(Animation animation, int time) {
      if (time >= this.triggerTime) {
         if (!animation.isAtTarget()) {
            animation.setAnimation(this.amount);
         }

         return true;
      } else {
         return false;
      }
   }
}
