/*
 * Plays a one-note dance tutorial in which a note moves to a given key's position while three text
 * pages guide the player. draw drives a millisecond timeline and advance moves between pages; the
 * two share the started, leaving, confirmed and done flags. The timeline waits at fixed points
 * until advance confirms the page shown. advance returns true only after the note has finished and
 * GameScreen2.lastKey has gone back to 0.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class StageIntroPanel extends TextScreen {
   private boolean started;
   private boolean leaving;
   private boolean done;
   private boolean confirmed;
   private int startStep;
   private KeyButton note;
   private String[] lines;
   private int key;
   public PlayStats scoreModel;
   public ResourceUtil util;
   private int startTime;
   private boolean canFinish;
   private int elapsedMs;

   /**
    * The script is a key digit followed by '|'-separated pages. For "3Hi|Press|Good" the key is 3,
    * the first page is "Hi", lines[1] is "Press" and lines[2] is "Good".
    */
   public StageIntroPanel(DanceScreen screen, String script) {
      super(script.substring(1).substring(0, script.substring(1).indexOf("|")));
      this.scoreModel = new PlayStats();
      this.util = new ResourceUtil();
      this.startStep = 0;
      this.lines = ResourceUtil.splitString(script, '|');
      this.key = Integer.parseInt(script.substring(0, 1));
      this.note = new NoteTarget(screen.word, this.key);
      this.note.extra = 12;
      // Key digits start at 1, while keyPositions rows start at 0.
      this.note.anchor = new Point(Globals.keyPositions[this.key - 1][0], Globals.keyPositions[this.key - 1][1]);
      this.note.anchorAlt = this.note.anchor;
      this.note.start = 2000;
      this.note.length = 2000;
      this.note.imageOn = screen.effectAnim;
      this.note.timer = this.scoreModel;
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
         // While the second page waits, a held press of the tutorial key is reported as 53
         // instead. Once the page is confirmed, lastKey is set to that key, as if the player had
         // pressed it.
         if (GameScreen2.lastKey == 48 + this.key) {
            GameScreen2.lastKey = 53;
         }

         if (this.confirmed = super.advance()) {
            GameScreen2.lastKey = 48 + this.key;
            this.note.imageOn.setAnimation(2);
            super.pager.setText(this.lines[2]);
         }

         return false;
      } else if (!this.done) {
         GameScreen2.lastKey = 48 + this.key;
         if (this.note.imageOn.animIndex == -1) {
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
         this.elapsedMs = (int)System.currentTimeMillis() - this.startTime;
         // the timeline is held at 1000 ms and 2000 ms while a text page waits for confirmation
         if (this.elapsedMs >= 1000 && !this.started) {
            // Shifting startTime by the overshoot keeps the clock at the hold point, so after
            // confirmation it continues from there without a jump.
            this.startTime += this.elapsedMs - 1000;
            this.elapsedMs = 1000;
            this.started = true;
         } else if (this.started && !this.confirmed && !this.leaving) {
            this.startTime += this.elapsedMs - 1000;
            this.elapsedMs = 1000;
         } else if (this.elapsedMs >= 2000 && !this.leaving) {
            this.startTime += this.elapsedMs - 2000;
            this.elapsedMs = 2000;
            this.leaving = true;
            this.confirmed = false;
         } else if (this.leaving && !this.confirmed) {
            this.canFinish = true;
            this.startTime += this.elapsedMs - 2000;
            this.elapsedMs = 2000;
         } else if (this.elapsedMs >= 2000 + this.note.length) {
            this.elapsedMs = 2000 + this.note.length;
            this.done = true;
         }

         this.note.anchorAlt = this.note.getPosition(this.elapsedMs);
         this.note.imageOn.setPosition(this.note.anchorAlt.x, this.note.anchorAlt.y);
         this.note.tick(this.elapsedMs);
         this.note.paint(graphics);
         this.note.imageOn.draw(graphics);
         this.note.imageOn.advanceFrame();
      }

      // Text shows only while a page waits or after the note is done.
      if (this.started && !this.confirmed && !this.leaving || this.leaving && !this.confirmed || this.done) {
         super.draw(graphics);
      }
   }
}
