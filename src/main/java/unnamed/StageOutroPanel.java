/*
 * Runs the same paged one-note tutorial as the dance intro, but with a hold note on the song
 * screen. The timeline waits at 1000 ms and 1900 ms for the first two pages and ends at 2900 ms.
 * Completion depends on lastKey still matching the tutorial key when the note ends, and the
 * owner's bottom bar is drawn over the note each frame.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class StageOutroPanel extends TextScreen {
   private boolean started;
   private boolean leaving;
   private boolean done;
   private boolean confirmed;
   private int startStep;
   private KeyButton note;
   private GameScreen owner;
   private String[] lines;
   private int key;
   public ResourceUtil util;
   private int startTime;
   private boolean canFinish;

   public StageOutroPanel(GameScreen owner, String script) {
      super(script.substring(1).substring(0, script.substring(1).indexOf("|")));
      this.util = new ResourceUtil();
      this.startStep = 0;
      this.lines = ResourceUtil.splitString(script, '|');
      this.owner = owner;
      this.key = Integer.parseInt(script.substring(0, 1));
      this.note = new HoldNote(owner.backdrop, owner.effectView, this.key);
      this.note.anchorAlt = this.note.anchor;
      this.note.start = 2000;
      this.note.length = 1000;
      // keyIndex % 3 picks one of the owner's key animations, so key indexes three apart share
      // one.
      this.note.imageOn = owner.keyAnims[this.note.keyIndex % 3];
   }

   public final boolean advance() {
      if (!this.started) {
         return false;
      } else if (this.started && !this.leaving && !this.confirmed) {
         if (this.confirmed = super.advance()) {
            super.pager.setText(this.lines[1]);
         }

         return false;
      } else if (!this.leaving) {
         return false;
      } else if (this.leaving && !this.confirmed) {
         if (this.confirmed = super.advance()) {
            GameScreen2.lastKey = 48 + this.key;
            this.note.imageOn.setAnimation(2);
            super.pager.setText(this.lines[2]);
         }

         return false;
      } else if (!this.done) {
         // Animation 2 replays each time it ends, so the key keeps animating until the note is
         // done.
         if (this.note.imageOn.isFinished()) {
            this.note.imageOn.setAnimation(2);
         }

         return false;
      } else if (this.done && this.canFinish && GameScreen2.lastKey == 0) {
         return true;
      } else {
         return this.done && !this.canFinish ? super.advance() : false;
      }
   }

   public final void draw(Graphics graphics) {
      if (this.startStep == 0) {
         this.startTime = (int)System.currentTimeMillis();
         ++this.startStep;
      } else {
         int elapsed;
         // the timeline is held at 1000 ms and 1900 ms while a text page waits for confirmation
         if ((elapsed = (int)System.currentTimeMillis() - this.startTime) >= 1000 && !this.started) {
            this.startTime += elapsed - 1000;
            elapsed = 1000;
            this.started = true;
         } else if (this.started && !this.confirmed && !this.leaving) {
            this.startTime += elapsed - 1000;
            elapsed = 1000;
         } else if (elapsed >= 1900 && !this.leaving) {
            this.startTime += elapsed - 1900;
            elapsed = 1900;
            this.leaving = true;
            this.confirmed = false;
         } else if (this.leaving && !this.confirmed) {
            this.startTime += elapsed - 1900;
            elapsed = 1900;
         } else if (elapsed >= 2000 + this.note.length - 100 && GameScreen2.lastKey == 48 + this.key) {
            this.canFinish = true;
            elapsed = 2000 + this.note.length - 100;
            this.done = true;
         } else if (elapsed >= 2000 + this.note.length - 100) {
            elapsed = 2000 + this.note.length - 100;
            this.done = true;
         }

         this.note.tick(elapsed);
         this.note.paint(graphics);
         this.note.imageOn.draw(graphics);
         this.note.imageOn.advanceFrame();
         // Drawn after the note so the bar lies on top of it.
         this.owner.drawBottomBar(graphics);
      }

      if (this.started && !this.confirmed && !this.leaving || this.leaving && !this.confirmed || this.done) {
         super.draw(graphics);
      }
   }
}
