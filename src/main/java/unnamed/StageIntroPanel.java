package unnamed;

import javax.microedition.lcdui.Graphics;

public final class StageIntroPanel extends TextScreen {
   private boolean started;
   private boolean leaving;
   private boolean done;
   private boolean confirmed;
   private int startStep;
   private KeyButton stage;
   private String[] lines;
   private int stageIndex;
   public PlayStats scoreModel;
   public ResourceUtil util;
   private int startTime;
   private boolean canFinish;
   private int elapsedMs;

   public StageIntroPanel(DanceScreen screen, String script) {
      super(script.substring(1).substring(0, script.substring(1).indexOf("|")));
      this.scoreModel = new PlayStats();
      this.util = new ResourceUtil();
      this.startStep = 0;
      this.lines = ResourceUtil.splitString(script, '|');
      this.stageIndex = Integer.parseInt(script.substring(0, 1));
      this.stage = new NoteTarget(screen.word, this.stageIndex);
      this.stage.extra = 12;
      this.stage.anchor = new Point(Globals.keyPositions[this.stageIndex - 1][0], Globals.keyPositions[this.stageIndex - 1][1]);
      this.stage.anchorAlt = this.stage.anchor;
      this.stage.start = 2000;
      this.stage.length = 2000;
      this.stage.imageOn = screen.effectAnim;
      this.stage.timer = this.scoreModel;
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
         if (GameScreen2.lastKey == 48 + this.stageIndex) {
            GameScreen2.lastKey = 53;
         }

         if (this.confirmed = super.advance()) {
            GameScreen2.lastKey = 48 + this.stageIndex;
            this.stage.imageOn.setAnimation(2);
            super.pager.setText(this.lines[2]);
         }

         return false;
      } else if (!this.done) {
         GameScreen2.lastKey = 48 + this.stageIndex;
         if (this.stage.imageOn.animIndex == -1) {
            this.stage.imageOn.setAnimation(2);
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
         } else if (this.elapsedMs >= 2000 + this.stage.length) {
            this.elapsedMs = 2000 + this.stage.length;
            this.done = true;
         }

         this.stage.anchorAlt = this.stage.getPosition(this.elapsedMs);
         this.stage.imageOn.setPosition(this.stage.anchorAlt.x, this.stage.anchorAlt.y);
         this.stage.tick(this.elapsedMs);
         this.stage.paint(graphics);
         this.stage.imageOn.draw(graphics);
         this.stage.imageOn.advanceFrame();
      }

      if (this.started && !this.confirmed && !this.leaving || this.leaving && !this.confirmed || this.done) {
         super.draw(graphics);
      }
   }
}
