/*
 * Tracks held keys as bits of keyMask. The MIDP digit codes 48 to 57 ('0' to '9') map to bits 0 to
 * 9, the negative codes to bits 10 to 14, '*' (42) to bit 15 and '#' (35) to bit 16. press sets a
 * bit and stamps pressTime only when the key was up, while release clears the bit and stamps
 * releaseTime. Touch coordinates are static, with -1 meaning none, and reset clears them together
 * with the mask.
 */
package unnamed;

public final class KeyState {
   public int keyMask = 0;
   public long pressTime = 0L;
   public long releaseTime = 0L;
   public static int touchX = -1;
   public static int touchY = -1;

   // Maps a key code to its bit index in the key mask, or -1 for unknown keys.
   public static int keyToIndex(int keyCode) {
      switch (keyCode) {
         case -5:
            return 14;
         case -4:
            return 12;
         case -3:
            return 10;
         case -2:
            return 13;
         case -1:
            return 11;
         case 35:
            return 16;
         case 42:
            return 15;
         case 48:
            return 0;
         case 49:
            return 1;
         case 50:
            return 2;
         case 51:
            return 3;
         case 52:
            return 4;
         case 53:
            return 5;
         case 54:
            return 6;
         case 55:
            return 7;
         case 56:
            return 8;
         case 57:
            return 9;
         default:
            return -1;
      }
   }

   public final void press(int keyCode) {
      int index;
      if ((index = keyToIndex(keyCode)) < 0) {
         return;
      } else if ((this.keyMask & 1 << index) != 0) {
         return;
      } else {
         this.keyMask |= 1 << index;
         this.pressTime = System.currentTimeMillis();
      }
   }

   public final void release(int keyCode) {
      int index;
      if ((index = keyToIndex(keyCode)) < 0) {
         return;
      } else {
         this.keyMask &= ~(1 << index);
         this.releaseTime = System.currentTimeMillis();
      }
   }

   public final boolean isHeld(byte index) {
      if ((this.keyMask & 1 << index) != 0) {
         return true;
      } else {
         return false;
      }
   }

   public final void reset() {
      this.keyMask = 0;
      touchX = -1;
      touchY = -1;
   }

   // True if any key in the given keypad column, or the matching direction key, is held.
   public final boolean isDirectionHeld(int column) {
      // Column c checks digits c - 3, c and c + 3, which form one keypad column; for example,
      // column 5 means 2, 5 or 8, or code -5. For a code keyToIndex does not know, -1 is passed,
      // and 1 << -1 tests bit 31, which press never sets, so it reads as not held.
      if (!this.isHeld((byte)keyToIndex(48 + column)) && !this.isHeld((byte)keyToIndex(48 + column - 3)) && !this.isHeld((byte)keyToIndex(48 + column + 3))) {
         if (column == 4 && this.isHeld((byte)keyToIndex(-3))) {
            return true;
         } else if (column == 5 && this.isHeld((byte)keyToIndex(-5))) {
            return true;
         } else {
            return column == 6 && this.isHeld((byte)keyToIndex(-4));
         }
      } else {
         return true;
      }
   }
}
