/*
 * Runs a guided tutorial on top of either the song-style GameScreen or the DanceScreen, chosen by
 * the songKing flag given at construction. After loadResources, render shows a black intro and
 * then switches to play state. Entering play resets the chosen screen, starts an EventScript with
 * the matching tutorial and loops that song's MIDI. In play state the script is updated each tick,
 * input is forwarded to the chosen screen, and the show flags pick which layers are drawn. The
 * static counters are reset on entering play and copied into the score model by finish, while
 * lastKey is also read and written by the stage panels.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen2 extends Window {
   /**
    * 0 is the black intro and 1 is the scripted tutorial; setState switches it and zeroes
    * stateTimer.
    */
   private int state;
   public GameScreen songKingScreen;
   public DanceScreen danceKingScreen;
   private EventScript script;
   private boolean songKing;
   private SaveData session;
   public Image[] gradeImages;
   /**
    * These are placeholders until loadResources swaps in the chosen screen's own key handler and
    * stats object, so input and scores go through that screen.
    */
   public KeyState keyState = new KeyState();
   public PlayStats scoreModel = new PlayStats();
   public Animation[][] starSprites;
   public ResourceUtil util = new ResourceUtil();
   /**
    * Static so other classes can reach the running tally; setState zeroes score and moves, and
    * finish copies all four into scoreModel.
    */
   public static int score;
   public static int maxScore;
   public static int moves;
   public static int[] hitCounts;
   private Graphics graphics;
   /**
    * Code of the key held now, and 0 after release; the stage panels compare it with 48 plus their
    * key digit, which is that digit's character code.
    */
   public static int lastKey;
   private int stateTimer;
   public boolean showBackdrop = false;
   public boolean showTop = false;
   public boolean showSide = false;
   public boolean showExtra = false;
   private int grade = 0;
   /**
    * Cleared when play starts; while it is true, onResume only sets practiceInterrupted instead of
    * restarting music.
    */
   public static boolean notesRunning = true;
   public static boolean practiceInterrupted = false;
   /**
    * -1 means no touch is in progress.
    */
   public static int lastTouchY = -1;
   public static int lastTouchX = -1;

   public GameScreen2(SaveData session, boolean songKing) {
      this.session = session;
      this.songKing = songKing;
      this.songKingScreen = new GameScreen(session);
      this.danceKingScreen = new DanceScreen(session);
   }

   /**
    * Progress is reported as 5, 85, 95 and 100, with short sleeps between steps. Any exception is
    * printed and the remaining steps are skipped, so later fields may stay null.
    */
   public final void loadResources() {
      try {
         this.updateProgress(5);
         if (songKing) {
            this.songKingScreen.loadResources();
            this.keyState = this.songKingScreen.keyHandler;
            this.scoreModel = this.songKingScreen.gameState;
         } else {
            this.danceKingScreen.loadResources();
            this.keyState = this.danceKingScreen.keyHandler;
            this.scoreModel = this.danceKingScreen.playState;
         }

         this.updateProgress(85);
         Thread.sleep(80L);
         this.gradeImages = new Image[4];

         for(int i = 0; i < this.gradeImages.length; ++i) {
            this.gradeImages[i] = this.util.loadImage(new StringBuffer().append("/image/score/grade").append(i).append(".png").toString());
         }

         this.updateProgress(95);
         Thread.sleep(80L);
         // Each of the three star columns gets its own fixed screen position, and both rows (one
         // per .ani file) share those positions; for example, column 1 of either row sits at (120,
         // 80).
         int[] starX = new int[]{110, 120, 127};
         int[] starY = new int[]{95, 80, 108};
         this.starSprites = new Animation[2][3];

         for(int row = 0; row < this.starSprites.length; ++row) {
            TileMap starMap = new TileMap(new StringBuffer().append("/image/score/star").append(row + 1).append(".ani").toString());

            for(int col = 0; col < this.starSprites[0].length; ++col) {
               this.starSprites[row][col] = new Animation(starMap);
               this.starSprites[row][col].setPosition(starX[col], starY[col]);
            }
         }

         this.updateProgress(100);
         Thread.sleep(80L);
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   public final void render(Graphics graphics) {
      this.graphics = graphics;
      switch(this.state) {
      case 0:
         this.drawIntro();
         break;
      case 1:
         this.drawPlay();
      }

   }

   public final void onUpdate() {
      switch(this.state) {
      case 0:
      default:
         break;
      case 1:
         this.script.update();
      }

   }

   /**
    * The key is recorded and passed to keyState before either check. -7 leaves to song select with
    * slot reset to 0, and -6 skips the current dialogue only while the script allows it.
    */
   public final void onKeyPressed(int key) {
      switch(this.state) {
      case 0:
      default:
         break;
      case 1:
         lastKey = key;
         this.keyState.press(key);
         if (key == -7) {
            this.session.slot = 0;
            Globals.sceneManager.setScene(new SongSelectCanvas(this.session.playTime, this.session.slot));
            return;
         }

         if (key == -6 && this.script.canSkip()) {
            this.script.skipTalk();
         }
      }

   }

   /**
    * Clearing lastKey is what lets the stage panels report completion, since they wait for it to
    * become 0.
    */
   public final void onKeyReleased(int key) {
      switch(this.state) {
      case 0:
      default:
         break;
      case 1:
         lastKey = 0;
         if (this.songKing) {
            this.songKingScreen.releaseKey(key);
         } else {
            this.danceKingScreen.releaseKey(key);
         }
      }

   }

   /**
    * Entering state 1 must follow loadResources, because maxScore and hitCounts are read from the
    * scoreModel it installed; hitCounts then refers to the same array as that model.
    */
   private void setState(int newState) {
      switch(newState) {
      case 0:
      default:
         break;
      case 1:
         if (this.songKing) {
            this.songKingScreen.reset();
            this.script = new EventScript(this, Globals.songKingTutorial);
            AudioPlayer.getInstance().playLooped(new StringBuffer().append(Globals.songs[Globals.songIndex].fileBase).append(".mid").toString(), "audio/midi", -1);
         } else {
            this.danceKingScreen.restart();
            this.script = new EventScript(this, Globals.danceKingTutorial);
            AudioPlayer.getInstance().playLooped(new StringBuffer().append(Globals.songs[Globals.altSongIndex].fileBase).append(".mid").toString(), "audio/midi", -1);
         }

         notesRunning = false;
         score = 0;
         maxScore = this.scoreModel.maxScore;
         moves = 0;
         hitCounts = this.scoreModel.hitCounts;
         AudioPlayer.getInstance().resume();
      }

      this.state = newState;
      this.stateTimer = 0;
   }

   /**
    * This runs from render, so the timer counts frames and the switch to play happens on the
    * eleventh frame.
    */
   private void drawIntro() {
      DrawUtil.fillScreen(this.graphics, 0);
      ++this.stateTimer;
      if (this.stateTimer > 10) {
         this.setState(1);
      }

   }

   private void drawPlay() {
      if (this.songKing) {
         this.drawCompositeScene();
      } else {
         this.drawClassicScene();
      }

      // The script draws over the scene. The first button argument is 5 only while the dialogue
      // can be skipped, and -1 otherwise.
      this.script.render(this.graphics);
      if (this.script.canSkip()) {
         Globals.buttonBar.paintButtons(this.graphics, 5, -1, 1);
      } else {
         Globals.buttonBar.paintButtons(this.graphics, -1, -1, 1);
      }

   }

   /**
    * Layer order matters here. The backdrop group goes first so the HUD pieces overlay it, and
    * notes and keys are always drawn. The bottom bar is drawn only with the backdrop and is
    * painted after the notes, so it covers them.
    */
   private void drawCompositeScene() {
      if (this.showBackdrop) {
         this.songKingScreen.drawCover(this.graphics);
         this.songKingScreen.drawSceneEffect(this.graphics);
         this.songKingScreen.drawBackdrop(this.graphics);
         this.songKingScreen.drawComboLights(this.graphics);
      } else {
         DrawUtil.fillScreen(this.graphics, 0);
      }

      if (this.showTop) {
         this.songKingScreen.drawScoreBar(this.graphics);
      }

      if (this.showSide) {
         this.songKingScreen.drawScore(this.graphics);
      }

      if (this.showExtra) {
         this.songKingScreen.drawTitleBar(this.graphics);
      }

      this.songKingScreen.drawNotes(this.graphics);
      if (this.showBackdrop) {
         this.songKingScreen.drawBottomBar(this.graphics);
      }

      this.songKingScreen.drawKeys(this.graphics);
   }

   /**
    * The dance screen uses the same layering. Without the backdrop the screen is cleared to black,
    * and notes and crowd are always drawn last.
    */
   private void drawClassicScene() {
      if (this.showBackdrop) {
         DanceScreen.drawBackground(this.graphics);
         this.danceKingScreen.drawSceneEffect(this.graphics);
         this.danceKingScreen.drawStage(this.graphics);
         this.danceKingScreen.drawDancer(this.graphics);
      } else {
         DrawUtil.fillScreen(this.graphics, 0);
      }

      if (this.showTop) {
         this.danceKingScreen.drawHud(this.graphics);
      }

      if (this.showSide) {
         this.danceKingScreen.drawScoreNumber(this.graphics);
      }

      if (this.showExtra) {
         this.danceKingScreen.drawTitleBar(this.graphics);
      }

      this.danceKingScreen.drawNotes(this.graphics);
      this.danceKingScreen.drawCrowd(this.graphics);
   }

   /**
    * saveScoreToModel must run first so computeRank sees the final static counts. Best score keeps
    * the maximum, while best grade keeps the minimum, so a smaller grade counts as better: a
    * stored 2 and a new 1 leave 1.
    */
   public final void finish() {
      this.saveScoreToModel();
      this.grade = this.scoreModel.computeRank();
      if (Globals.songs[this.session.playTime].bestScores[0] < score) {
         Globals.songs[this.session.playTime].bestScores[0] = score;
      }

      if (Globals.songs[this.session.playTime].bestGrades[0] > this.grade) {
         Globals.songs[this.session.playTime].bestGrades[0] = this.grade;
      }

      ResourceUtil.saveSongs();
      this.session.slot = 0;
      Globals.sceneManager.setScene(new ResultScene(this.session, this.scoreModel, this.grade));
   }

   private void saveScoreToModel() {
      this.scoreModel.actionCount = moves;
      this.scoreModel.maxScore = maxScore;
      this.scoreModel.hitCounts = hitCounts;
      this.scoreModel.score = score;
   }

   public final void onPause() {
      AudioPlayer.getInstance().stop();
   }

   /**
    * Because onPause stopped the player, resuming calls playLooped again for the current mode's
    * song before resume.
    */
   public final void onResume() {
      if (notesRunning) {
         practiceInterrupted = true;
      } else {
         if (this.songKing) {
            AudioPlayer.getInstance().playLooped(new StringBuffer().append(Globals.songs[Globals.songIndex].fileBase).append(".mid").toString(), "audio/midi", -1);
            AudioPlayer.getInstance().resume();
         } else {
            AudioPlayer.getInstance().playLooped(new StringBuffer().append(Globals.songs[Globals.altSongIndex].fileBase).append(".mid").toString(), "audio/midi", -1);
            AudioPlayer.getInstance().resume();
         }

      }
   }

   /**
    * Button 2 leaves to song select, and button 0 skips dialogue when allowed. Any other tap is
    * recorded in lastTouchX and lastTouchY and passed to the active screen.
    */
   public final void onPointerPressed(int x, int y) {
      switch(this.state) {
      case 0:
      default:
         break;
      case 1:
         if (Globals.buttonBar.getTouchedButton(x, y) == 2) {
            Globals.sceneManager.setScene(new SongSelectCanvas(this.session.playTime, this.session.slot));
            return;
         }

         if (Globals.buttonBar.getTouchedButton(x, y) == 0 && this.script.canSkip()) {
            this.script.skipTalk();
            return;
         }

         if (this.songKing) {
            lastTouchX = x;
            lastTouchY = y;
            this.songKingScreen.handleGameTap(x, y);
         } else {
            lastTouchX = x;
            lastTouchY = y;
            this.danceKingScreen.handlePlayTouch(x, y);
         }
      }

   }

   /**
    * Only the dance screen tracks drags, through the static touch position in KeyState.
    */
   public final void onPointerDragged(int x, int y) {
      if (this.state == 1 && !this.songKing) {
         KeyState.touchX = x;
         KeyState.touchY = y;
      }

   }

   /**
    * Release clears all held input and sets the touch position to -1, meaning none.
    */
   public final void onPointerReleased() {
      switch(this.state) {
      case 1:
         this.keyState.reset();
         lastTouchX = -1;
         lastTouchY = -1;
      }

   }
}
