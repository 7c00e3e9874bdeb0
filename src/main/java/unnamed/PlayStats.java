/*
 * Keeps score, combo and hit counts for one play of a song. setNotes, setSong and an assigned
 * effects object must be in place before restart, because resetTotals reads the notes, songIndex
 * and level to derive maxScore and endTime. During play, recordHit, addCombo, addBonus and
 * breakCombo change the totals, and checkSteps fires the level's timed steps in order. computeRank
 * then compares score with maxScore.
 */
package unnamed;

public final class PlayStats {
   public int score;
   public int combo;
   public int actionCount;
   public int bestCombo;
   public int[] hitCounts;
   public int maxScore;
   public int endTime;
   public int songIndex = 0;
   public int level = 0;
   public int spawnIndex;
   public CroppedComboDisplay effects;
   public int pauseTicks = 0;
   public final int[] hitScores = new int[]{300, 100, 0, 20};
   public static final int[] comboBonusPeriods = new int[]{6, 7, 8, 9, 9};
   public static final int[] bonusBase = new int[]{300, 500, 700, 900, 900};
   public static final int[] bonusStep = new int[]{100, 180, 260, 340, 340};
   private LevelStep2[] steps;
   public KeyButton[] notes;
   public int stepIndex = 0;
   public int[] percents;

   public PlayStats() {
      this.endTime = 0;
   }

   private void resetTotals() {
      this.score = 0;
      this.combo = 0;
      this.actionCount = 0;
      this.maxScore = 0;
      this.hitCounts = new int[3];

      // Each note is worth 300, plus another 300 if its extra is nonzero, and the sum is then
      // scaled. Example: 10 notes, 2 of them with extra, at level 1 of song 0 gives 3600 * 3 =
      // 10800.
      for(int i = 0; i < this.notes.length; ++i) {
         this.maxScore += this.hitScores[0];
         if (this.notes[i].extra != 0) {
            this.maxScore += 300;
         }
      }

      int multiplier;
      // For songs 2 and 3 the multiplier grows more slowly: level 1 gives (1 + 4) / 2 = 2 instead
      // of 3.
      if (this.songIndex != 2 && this.songIndex != 3) {
         multiplier = this.level + 2;
      } else {
         multiplier = (this.level + 4) / 2;
      }

      this.maxScore *= multiplier;
      // endTime is 1000 after the last note in the array ends.
      this.endTime = this.notes[this.notes.length - 1].start + this.notes[this.notes.length - 1].length + 1000;
   }

   public final void restart() {
      this.resetTotals();
      this.effects.reset();

      for(int i = 0; i < this.notes.length; ++i) {
         this.notes[i].update();
      }

   }

   public final void recordHit(int grade) {
      // Grade 3 is counted with grade 0 in hitCounts but scores hitScores[3], which is 20 instead
      // of 300.
      if (grade == 3) {
         ++this.hitCounts[0];
      } else {
         ++this.hitCounts[grade];
      }

      this.score += this.hitScores[grade];
      ++this.actionCount;
   }

   public final void addCombo() {
      ++this.combo;
      // Every comboBonusPeriods[level]-th combo adds a growing bonus. At level 0 the period is 6,
      // so combo 12 adds 300 + 12 / 6 * 100 = 500.
      if (this.combo != 0 && this.combo % comboBonusPeriods[this.level] == 0) {
         this.score += bonusBase[this.level] + this.combo / comboBonusPeriods[this.level] * bonusStep[this.level];
      }

      if (this.bestCombo < this.combo) {
         this.bestCombo = this.combo;
      }

      Globals.deviceInfo.setVibrate(50);
   }

   public final void addBonus() {
      this.combo += 50;
      if (this.bestCombo < this.combo) {
         this.bestCombo = this.combo;
      }

      this.score += 30000;
   }

   public final void setEffectsEnabled(boolean enabled) {
      this.effects.onBeat(enabled);
   }

   public final void breakCombo() {
      this.combo = 0;
      this.effects.reset();
   }

   public final void setSteps(LevelStep2[] steps) {
      this.steps = steps;
      this.stepIndex = 0;
   }

   public final void setNotes(KeyButton[] notes) {
      this.notes = notes;

      for(int i = 0; i < this.notes.length; ++i) {
         // Hands this object to every note as its timer.
         this.notes[i].timer = this;
      }

   }

   // Returns true once all steps have been triggered.
   public final boolean checkSteps(Animation animation, int time) {
      if (this.stepIndex >= 0 && this.stepIndex < this.steps.length) {
         // At most one step advances per call, even if later steps are also due.
         if (this.steps[this.stepIndex].tryTrigger(animation, time)) {
            ++this.stepIndex;
         }

         return false;
      } else {
         return true;
      }
   }

   public final boolean isFinished(int time) {
      // Waits 3000 after the last note ends, which is 2000 longer than endTime.
      if (time >= this.notes[this.notes.length - 1].start + this.notes[this.notes.length - 1].length + 3000) {
         return true;
      } else {
         return false;
      }
   }

   public final void setSong(int songIndex, int level) {
      this.songIndex = songIndex;
      this.level = level;
   }

   public final int computeRank() {
      // Score as a percentage of maxScore picks the rank at thresholds 60, 100 and 150; for
      // example, 9000 of 10800 gives 83, so rankFair.
      int scorePercent = this.score * 100 / this.maxScore;
      this.percents = new int[3];
      // percents[0] is the grade-0 share of all actions, percents[1] the grade-1 share of the
      // remaining actions, and percents[2] is 100 minus the grade-2 share. When an earlier share
      // reaches 100, the later ones are set to 100.
      this.percents[0] = this.hitCounts[0] * 100 / this.actionCount;
      int rank;
      if (this.percents[0] >= 100) {
         for(int i = 0; i < this.percents.length; ++i) {
            this.percents[i] = 100;
         }
      } else {
         this.percents[1] = this.hitCounts[1] * 100 / (this.actionCount - this.hitCounts[0]);
      }

      if (this.percents[1] >= 100) {
         this.percents[1] = 100;
         this.percents[2] = 100;
      } else {
         this.percents[2] = 100 - 100 * this.hitCounts[2] / this.actionCount;
      }

      if (scorePercent < 60) {
         rank = Globals.rankPoor;
      } else if (scorePercent < 100) {
         rank = Globals.rankFair;
      } else if (scorePercent < 150) {
         rank = Globals.rankGood;
      } else {
         rank = Globals.rankExcellent;
      }

      return rank;
   }

   public final void release() {
      this.effects = null;
      this.notes = null;
      this.steps = null;
   }
}
