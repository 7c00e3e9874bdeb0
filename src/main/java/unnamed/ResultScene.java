/*
 * Shows the end-of-song result screen. loadResources loads every image and the star animations,
 * reporting progress as it goes. render then runs a four-state sequence timed by a per-state
 * frameCount. State 0 holds the backdrop for a few frames, state 1 reveals three percentage bars,
 * a count and the score step by step, state 2 briefly shows the grade with animated stars, and
 * state 3 waits for a confirm key or touch to open SongSelectCanvas for the same song and slot.
 * setState resets frameCount on every change, and entering state 3 may push a store hint panel.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ResultScene extends Window {
    private SaveData song;
    /**
     * Picks the grade image and the star animation file; values below Globals.gradeThreshold also
     * enable the three animated stars.
     */
    private int grade;
    private PlayStats resultData;
    /**
     * Created only when grade is below Globals.gradeThreshold and null otherwise, so every use
     * first checks that same condition.
     */
    private Animation[] stars;
    /**
     * Per-star countdown, in frames, before that star's animation is drawn again; refilled with a
     * random 0 to 4 whenever an animation ends.
     */
    private int[] starDelays;
    public ResourceUtil imageLoader = new ResourceUtil();
    private Image backImage;
    private Image discImage;
    private Image nameBack;
    private Image loadingIcon;
    private Image wordSmall;
    private Image comboImage;
    private Image scoreWord;
    private Image gradeImage;
    private Image songWord;
    private Image levelBack;
    private Image numImage;
    private Image numRedImage;
    /**
     * Index 0 is tiled as the background row of five; index 1 is the same kind of row clipped to a
     * percentage by drawBar.
     */
    private Image[] starImages;
    private Random random;
    public MarqueeText songNameBar;
    public MarqueeText cdButton;
    private int state;
    private Graphics graphics;
    /**
     * Frame timer for states 0 and 2, and the step index of the reveal in state 1; setState resets
     * it to 0.
     */
    private int frameCount = 0;
    /**
     * Indexed by song.slot in drawBackground, so slot must stay within 0..3.
     */
    public final String[] difficultyNames = {"简单", "普通", "困难", "魔王"};
    /**
     * The value currently being counted up in state 1 (a bar percentage, the count or the score);
     * reset to 0 when each step finishes.
     */
    private int animCounter = 0;

    /**
     * Only stores the inputs; images and animations come from loadResources, which must run before
     * render.
     */
    public ResultScene(SaveData song, PlayStats resultData, int grade) {
        this.song = song;
        this.resultData = resultData;
        this.grade = grade;
        this.random = new Random();
    }

    /**
     * Loads in batches, reporting 20, 40, 55, 70, 80 and then 100 through updateProgress with an
     * 80 ms sleep between batches. Any exception is printed and the remaining loads are skipped,
     * so every field after the failing one stays null.
     */
    public final void loadResources() {
        try {
            this.backImage = this.imageLoader.loadImage("/image/song/back.png");
            updateProgress(20);
            Thread.sleep(80L);
            // Disc art is chosen per song by appending song.playTime, so playTime 7 gives
            // cd7_.png.
            this.discImage = this.imageLoader
                    .loadImage(new StringBuffer().append("/image/song/songback/cd").append(this.song.playTime).append("_.png").toString());
            this.nameBack = this.imageLoader.loadImage("/image/song/songback/nameback.png");
            // i is the loop index for the two star images loaded below.
            int i = 0;
            this.songNameBar = new MarqueeText(this.song.title, 12, 60, 72);
            this.cdButton = new MarqueeText(this.song.artist, 93, 154, 36);
            updateProgress(40);
            Thread.sleep(80L);
            this.wordSmall = this.imageLoader.loadImage("/image/playsong/wordsmall.png");
            this.loadingIcon = this.imageLoader.loadImage("/image/loading/icon.png");
            this.scoreWord = this.imageLoader.loadImage("/image/score/word.png");
            updateProgress(55);
            Thread.sleep(80L);
            this.gradeImage = this.imageLoader
                    .loadImage(new StringBuffer().append("/image/score/grade").append(this.grade).append(".png").toString());
            this.numImage = this.imageLoader.loadImage("/image/score/num.png");
            this.numRedImage = this.imageLoader.loadImage("/image/score/numRed.png");
            updateProgress(70);
            Thread.sleep(80L);
            this.comboImage = this.imageLoader.loadImage("/image/playsong/combo.png");
            this.levelBack = this.imageLoader.loadImage("/image/song/lvBack.png");
            this.songWord = this.imageLoader.loadImage("/image/song/word.png");
            updateProgress(80);
            Thread.sleep(80L);
            this.starImages = new Image[2];
            while (true) {
                if (i >= this.starImages.length) {
                    break;
                }
                this.starImages[i] = this.imageLoader
                        .loadImage(new StringBuffer().append("/image/score/star").append(i).append(".png").toString());
                i++;
            }
            // Star positions sit around the grade image drawn at (170, 80). Each star gets a
            // random start delay of 0 to 4 frames, so the three do not pulse in step.
            if (this.grade < Globals.gradeThreshold) {
                int[] xs = {175, 185, 192};
                int[] ys = {90, 75, 103};
                this.stars = new Animation[3];
                this.starDelays = new int[this.stars.length];
                // All three animations share one TileMap loaded from the .ani file for this grade.
                TileMap starTiles = new TileMap(new StringBuffer().append("/image/score/star").append(this.grade).append(".ani").toString());
                for (int j = 0; j < this.stars.length; j++) {
                    this.stars[j] = new Animation(starTiles);
                    this.stars[j].setPosition(xs[j], ys[j]);
                    this.starDelays[j] = Math.abs(this.random.nextInt()) % 5;
                }
            }
            updateProgress(100);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // States: 0 enter, 1 tally, 2 grade shown, 3 waiting for confirm
    private void setState(int newState) {
        switch (newState) {
            case 2:
                // Each star begins state 2 on a randomly chosen animation, 0 or 1. This is skipped
                // when no stars were created.
                if (this.grade < Globals.gradeThreshold) {
                    for (int i = 0; i < this.stars.length; i++) {
                        this.stars[i].setAnimation(Math.abs(this.random.nextInt()) % 2);
                    }
                    break;
                }
                break;
            case 3:
                // The prompt is pushed before state becomes 3, so the scene showing at that moment
                // becomes SceneManager.previous and the panel receives input in its place.
                showPurchasePrompt();
                break;
        }
        // Clearing frameCount restarts the timer or step counter for the new state.
        this.state = newState;
        this.frameCount = 0;
    }

    /**
     * Picks at most one hint panel from song.playTime, the selected mode and GoodsStore flags, and
     * pushes it. The first and third branches pass the same text, as do the second and last.
     */
    private void showPurchasePrompt() {
        if (this.song.playTime == Globals.songKingTutorialIndex && !GoodsStore.getInstance().isShown(0)) {
            Globals.sceneManager.push(new BorderedPanel(
                    "\u4e0d\u60f3\u82b1\u94b1\u8d2d\u4e70\u97f3\u4e50\uff1f\u60f3\u79ef\u5206\u6392\u540d\u65e0\u4eba\u80fd\u53ca\uff1f\u60a8\u53ea\u9700\u5728\u9009\u6b4c\u754c\u9762\u70b9\u51fb\u53f3\u8f6f\u952e\u8fdb\u5165\u5546\u5e97\u3002\u8d2d\u4e705\u4e2a\u201c\u5b8c\u7f8e\u98ce\u66b4\u5361\u201d\u3002\u5728\u6e38\u620f\u8fc7\u7a0b\u4e2d\u6bcf\u4f7f\u7528\u4e00\u5f20\u53ef\u5c0615\u79d2\u949f\u5185\u6240\u6709\u6309\u952e\u5168\u90e8\u53d8\u6210\u6781\u54c1\u5b8c\u7f8e\u5f39\u594f\u7ed3\u679c\u3002\u9b54\u738b\u96be\u5ea6\u4e0b\uff0c\u5982\u679c\u79ef\u5206\u83b7\u5f97\u201c\u91d1\u5531\u7247\u676f\u201d\u53ef\u4ee5\u514d\u8d39\u83b7\u5f97\u5355\u9996\u97f3\u4e50\u3002\u60f3\u8981\u83b7\u5f97\u66f4\u591a\u514d\u8d39\u97f3\u4e50\uff0c\u4e0d\u518d\u662f\u68a6\u60f3\u3002", 30, 40, 180, 240));
            return;
        }
        // Branch order matters: each later test is reached only when every earlier one failed.
        if (this.song.playTime == Globals.danceKingTutorialIndex && !GoodsStore.getInstance().isEquipped(0)) {
            Globals.sceneManager.push(new BorderedPanel(
                    "\u4e0d\u60f3\u82b1\u94b1\u8d2d\u4e70\u97f3\u4e50\uff1f\u60f3\u79ef\u5206\u6392\u540d\u65e0\u4eba\u80fd\u53ca\uff1f\u60a8\u53ea\u9700\u5728\u9009\u6b4c\u754c\u9762\u70b9\u51fb\u53f3\u8f6f\u952e\u8fdb\u5165\u5546\u5e97\u3002\u8d2d\u4e705\u4e2a\u201c\u8fde\u51fb\u5929\u738b\u5361\u201d\u3002\u5728\u6e38\u620f\u8fc7\u7a0b\u4e2d\u53ef\u4ee5\u4f7f\u8fde\u51fb\u6570\u77ac\u95f4\u589e\u52a050\uff0c\u5206\u6570\u589e\u52a030000\uff0c\u5927\u5927\u589e\u52a0\u4f60\u7684\u7ed3\u7b97\u79ef\u5206\u3002\u9b54\u738b\u96be\u5ea6\u4e0b\uff0c\u5982\u679c\u79ef\u5206\u83b7\u5f97\u201c\u91d1\u5531\u7247\u676f\u201d\u53ef\u4ee5\u514d\u8d39\u83b7\u5f97\u5355\u9996\u97f3\u4e50\u3002\u60f3\u8981\u83b7\u5f97\u66f4\u591a\u514d\u8d39\u97f3\u4e50\uff0c\u4e0d\u518d\u662f\u68a6\u60f3\u3002", 30, 40, 180, 240));
        } else if (this.song.playTime > Globals.danceKingTutorialIndex && SongSelectCanvas.normalModeSelected && !GoodsStore.getInstance().isShown(1) && GoodsStore.getInstance().bonusCount <= 0) {
            Globals.sceneManager.push(new BorderedPanel(
                    "\u4e0d\u60f3\u82b1\u94b1\u8d2d\u4e70\u97f3\u4e50\uff1f\u60f3\u79ef\u5206\u6392\u540d\u65e0\u4eba\u80fd\u53ca\uff1f\u60a8\u53ea\u9700\u5728\u9009\u6b4c\u754c\u9762\u70b9\u51fb\u53f3\u8f6f\u952e\u8fdb\u5165\u5546\u5e97\u3002\u8d2d\u4e705\u4e2a\u201c\u5b8c\u7f8e\u98ce\u66b4\u5361\u201d\u3002\u5728\u6e38\u620f\u8fc7\u7a0b\u4e2d\u6bcf\u4f7f\u7528\u4e00\u5f20\u53ef\u5c0615\u79d2\u949f\u5185\u6240\u6709\u6309\u952e\u5168\u90e8\u53d8\u6210\u6781\u54c1\u5b8c\u7f8e\u5f39\u594f\u7ed3\u679c\u3002\u9b54\u738b\u96be\u5ea6\u4e0b\uff0c\u5982\u679c\u79ef\u5206\u83b7\u5f97\u201c\u91d1\u5531\u7247\u676f\u201d\u53ef\u4ee5\u514d\u8d39\u83b7\u5f97\u5355\u9996\u97f3\u4e50\u3002\u60f3\u8981\u83b7\u5f97\u66f4\u591a\u514d\u8d39\u97f3\u4e50\uff0c\u4e0d\u518d\u662f\u68a6\u60f3\u3002", 30, 40, 180, 240));
        } else if (this.song.playTime <= Globals.danceKingTutorialIndex || SongSelectCanvas.normalModeSelected || GoodsStore.getInstance().isEquipped(1) || GoodsStore.getInstance().hintCount > 0) {
        } else {
            Globals.sceneManager.push(new BorderedPanel(
                    "\u4e0d\u60f3\u82b1\u94b1\u8d2d\u4e70\u97f3\u4e50\uff1f\u60f3\u79ef\u5206\u6392\u540d\u65e0\u4eba\u80fd\u53ca\uff1f\u60a8\u53ea\u9700\u5728\u9009\u6b4c\u754c\u9762\u70b9\u51fb\u53f3\u8f6f\u952e\u8fdb\u5165\u5546\u5e97\u3002\u8d2d\u4e705\u4e2a\u201c\u8fde\u51fb\u5929\u738b\u5361\u201d\u3002\u5728\u6e38\u620f\u8fc7\u7a0b\u4e2d\u53ef\u4ee5\u4f7f\u8fde\u51fb\u6570\u77ac\u95f4\u589e\u52a050\uff0c\u5206\u6570\u589e\u52a030000\uff0c\u5927\u5927\u589e\u52a0\u4f60\u7684\u7ed3\u7b97\u79ef\u5206\u3002\u9b54\u738b\u96be\u5ea6\u4e0b\uff0c\u5982\u679c\u79ef\u5206\u83b7\u5f97\u201c\u91d1\u5531\u7247\u676f\u201d\u53ef\u4ee5\u514d\u8d39\u83b7\u5f97\u5355\u9996\u97f3\u4e50\u3002\u60f3\u8981\u83b7\u5f97\u66f4\u591a\u514d\u8d39\u97f3\u4e50\uff0c\u4e0d\u518d\u662f\u68a6\u60f3\u3002", 30, 40, 180, 240));
        }
    }

    /**
     * Only states 1 and 3 react; keys in states 0 and 2 are ignored while their timers run out.
     */
    public final void onKeyPressed(int key) {
        switch (this.state) {
            case 1:
                // Any key code other than -1 skips the rest of the tally straight to the grade
                // display.
                if (key != -1) {
                    setState(2);
                    return;
                }
                return;
            case 3:
                // Codes -5 and 53 both confirm; the new SongSelectCanvas replaces this scene with
                // the same playTime and slot selected.
                if (key == -5 || key == 53) {
                    Globals.sceneManager.setScene(new SongSelectCanvas(this.song.playTime, this.song.slot));
                    return;
                }
                return;
            default:
                return;
        }
    }

    public final void onKeyReleased(int i) {
    }

    /**
     * Stores the Graphics in a field so the draw helpers can use it, then dispatches on state.
     * Painting also advances the timers, so state changes happen inside render.
     */
    public final void render(Graphics graphics) {
        this.graphics = graphics;
        switch (this.state) {
            case 0:
                renderEnter();
                return;
            case 1:
                renderTally();
                return;
            case 2:
                renderGrades();
                return;
            case 3:
                renderFinal();
                return;
            default:
                return;
        }
    }

    /**
     * Moves to state 1 on the 11th frame, when frameCount passes 10.
     */
    private void renderEnter() {
        drawBackground();
        Globals.buttonBar.paintButtons(this.graphics, -1, -1, -1);
        this.frameCount++;
        if (this.frameCount > 10) {
            setState(1);
        }
    }

    /**
     * frameCount is not incremented here; drawScoreRows advances it as its step index.
     */
    private void renderTally() {
        drawBackground();
        drawScoreRows();
        Globals.buttonBar.paintButtons(this.graphics, -1, -1, -1);
    }

    /**
     * Uses the same 11-frame timer as renderEnter, then moves to the wait-for-confirm state.
     */
    private void renderGrades() {
        drawBackground();
        drawFinalScores();
        drawStarsAndGrade();
        Globals.buttonBar.paintButtons(this.graphics, -1, -1, -1);
        this.frameCount++;
        if (this.frameCount > 10) {
            setState(3);
        }
    }

    private void renderFinal() {
        drawBackground();
        drawFinalScores();
        drawStarsAndGrade();
        // Only this state passes 2 as the middle argument, and it is the only state in which
        // confirm is accepted.
        Globals.buttonBar.paintButtons(this.graphics, -1, 2, -1);
    }

    /**
     * In MIDP Graphics, anchor 20 is TOP|LEFT, 24 is TOP|RIGHT, 36 is BOTTOM|LEFT and 17 is
     * TOP|HCENTER.
     */
    private void drawBackground() {
        DrawUtil.fillScreen(this.graphics, 0);
        this.graphics.drawImage(this.backImage, 0, 0, 20);
        this.graphics.drawImage(this.loadingIcon, -5, 0, 20);
        // Draws the top strip of songWord, whose height is split into five strips.
        DrawUtil.drawImagePart(this.graphics, this.songWord, 60, 10, 0, this.songWord.getHeight() / 5, this.songWord.getWidth(), this.songWord.getHeight() / 5);
        this.graphics.drawImage(this.discImage, 10, 65, 20);
        // Tutorial songs skip the artist plate and the difficulty label.
        if (!(this.song.playTime == Globals.songKingTutorialIndex || this.song.playTime == Globals.danceKingTutorialIndex)) {
            drawCdDisc();
        }
        // 16777215 is 0xFFFFFF, white, used for the title marquee.
        this.graphics.setColor(16777215);
        this.songNameBar.drawScrolling(this.graphics);
        if (!(this.song.playTime == Globals.songKingTutorialIndex || this.song.playTime == Globals.danceKingTutorialIndex)) {
            this.graphics.drawImage(this.levelBack, 129, 45, 24);
            this.graphics.setColor(11369447);
            // levelBack is right-anchored at x 129, so 129 minus half its width is its centre; a
            // 40 px image centres the label at 109.
            Globals.bitmapFont.drawString(this.graphics, this.difficultyNames[this.song.slot], 129 - (this.levelBack.getWidth() / 2), 48, 17);
        }
        // Draws the top half of scoreWord; the bottom half is the score label drawn during the
        // tally.
        DrawUtil.drawImagePart(this.graphics, this.scoreWord, 140, 45, 0, 0, this.scoreWord.getWidth(), this.scoreWord.getHeight() / 2);
    }

    private void drawCdDisc() {
        this.graphics.drawImage(this.nameBack, 79, 154, 36);
        this.graphics.setColor(11496256);
        this.cdButton.drawScrolling(this.graphics);
    }

    // Reveals the result rows one after another, one step per frame
    private void drawScoreRows() {
        // Background rows are drawn for even i up to frameCount at y = 164 + 12 * i. With three
        // percents, row 0 shows from step 0, row 1 (y 188) from step 2 and row 2 (y 212) from step
        // 4.
        for (int i = 0; i <= this.frameCount && i < this.resultData.percents.length * 2; i += 2) {
            drawStarRow(90, 164 + ((24 * i) / 2));
        }
        // Even steps 0, 2, 4 and 6 draw a new label and advance after one frame; odd steps 1, 3
        // and 5 grow a bar.
        if (this.frameCount == 0) {
            DrawUtil.drawImagePart(this.graphics, this.wordSmall, 10, 164, 0, 0, this.wordSmall.getWidth(), this.wordSmall.getHeight() / 3);
            this.frameCount++;
        } else if (this.frameCount == 1) {
            DrawUtil.drawImagePart(this.graphics, this.wordSmall, 10, 164, 0, 0, this.wordSmall.getWidth(), this.wordSmall.getHeight() / 3);
            // The bar grows 5 points per frame and is drawn before the increment. With percents[0]
            // = 42 it shows 0..40 over nine frames, and step 2 then draws the exact 42. A target
            // of 0 or less advances after one frame.
            drawBar(90, 164, this.animCounter);
            this.animCounter += 5;
            if (this.animCounter >= this.resultData.percents[0]) {
                this.frameCount++;
                this.animCounter = 0;
            }
        } else if (this.frameCount == 2) {
            DrawUtil.drawImagePart(this.graphics, this.wordSmall, 10, 164, 0, 0, this.wordSmall.getWidth(), this.wordSmall.getHeight() / 3);
            drawBar(90, 164, this.resultData.percents[0]);
            DrawUtil.drawImagePart(this.graphics, this.wordSmall, 10, 188, 0, this.wordSmall.getHeight() / 3, this.wordSmall.getWidth(), this.wordSmall.getHeight() / 3);
            this.frameCount++;
        } else if (this.frameCount == 3) {
            DrawUtil.drawImagePart(this.graphics, this.wordSmall, 10, 164, 0, 0, this.wordSmall.getWidth(), this.wordSmall.getHeight() / 3);
            drawBar(90, 164, this.resultData.percents[0]);
            DrawUtil.drawImagePart(this.graphics, this.wordSmall, 10, 188, 0, this.wordSmall.getHeight() / 3, this.wordSmall.getWidth(), this.wordSmall.getHeight() / 3);
            drawBar(90, 188, this.animCounter);
            this.animCounter += 5;
            if (this.animCounter >= this.resultData.percents[1]) {
                this.frameCount++;
                this.animCounter = 0;
            }
        } else if (this.frameCount == 4) {
            DrawUtil.drawImagePart(this.graphics, this.wordSmall, 10, 164, 0, 0, this.wordSmall.getWidth(), this.wordSmall.getHeight() / 3);
            drawBar(90, 164, this.resultData.percents[0]);
            DrawUtil.drawImagePart(this.graphics, this.wordSmall, 10, 188, 0, this.wordSmall.getHeight() / 3, this.wordSmall.getWidth(), this.wordSmall.getHeight() / 3);
            drawBar(90, 188, this.resultData.percents[1]);
            this.graphics.drawImage(this.comboImage, 10, 212, 0);
            this.frameCount++;
        } else if (this.frameCount == 5) {
            DrawUtil.drawImagePart(this.graphics, this.wordSmall, 10, 164, 0, 0, this.wordSmall.getWidth(), this.wordSmall.getHeight() / 3);
            drawBar(90, 164, this.resultData.percents[0]);
            DrawUtil.drawImagePart(this.graphics, this.wordSmall, 10, 188, 0, this.wordSmall.getHeight() / 3, this.wordSmall.getWidth(), this.wordSmall.getHeight() / 3);
            drawBar(90, 188, this.resultData.percents[1]);
            this.graphics.drawImage(this.comboImage, 10, 212, 0);
            drawBar(90, 212, this.animCounter);
            this.animCounter += 5;
            if (this.animCounter >= this.resultData.percents[2]) {
                this.frameCount++;
                this.animCounter = 0;
            }
        } else if (this.frameCount == 6) {
            drawScoreLabels();
            // The bottom third of wordSmall labels the count row at y 236.
            DrawUtil.drawImagePart(this.graphics, this.wordSmall, 10, 236, 0, (this.wordSmall.getHeight() * 2) / 3, this.wordSmall.getWidth(),
                    this.wordSmall.getHeight() / 3);
            this.frameCount++;
        } else if (this.frameCount == 7) {
            drawScoreLabels();
            DrawUtil.drawImagePart(this.graphics, this.wordSmall, 10, 236, 0, (this.wordSmall.getHeight() * 2) / 3, this.wordSmall.getWidth(),
                    this.wordSmall.getHeight() / 3);
            // Counts hitCounts[2] up by 10 per frame, right-aligned (anchor 24) to the end of the
            // five-star row.
            DrawUtil.drawNumber(this.graphics, this.numRedImage, this.animCounter, 90 + (this.starImages[0].getWidth() * 5), 236, 24);
            this.animCounter += 10;
            if (this.animCounter >= this.resultData.hitCounts[2]) {
                this.frameCount++;
                this.animCounter = 0;
            }
        } else if (this.frameCount == 8) {
            drawScoreLabels();
            DrawUtil.drawImagePart(this.graphics, this.wordSmall, 10, 236, 0, (this.wordSmall.getHeight() * 2) / 3, this.wordSmall.getWidth(),
                    this.wordSmall.getHeight() / 3);
            DrawUtil.drawNumber(this.graphics, this.numRedImage, this.resultData.hitCounts[2], 90 + (this.starImages[0].getWidth() * 5), 236, 24);
            DrawUtil.drawImagePart(this.graphics, this.scoreWord, 15, 260, 0, this.scoreWord.getHeight() / 2, this.scoreWord.getWidth(),
                    this.scoreWord.getHeight() / 2);
            DrawUtil.drawNumber(this.graphics, this.numImage, this.animCounter, 90 + (this.starImages[0].getWidth() * 5), 260, 24);
            // The score counts up by 1000 per frame; once it reaches resultData.score the tally
            // ends by entering state 2 directly.
            this.animCounter += 1000;
            if (this.animCounter >= this.resultData.score) {
                setState(2);
                this.animCounter = 0;
            }
        }
    }

    /**
     * Redraws the three row labels and every bar at its full percentage. The labels are fixed at
     * three rows, while the bars follow percents.length.
     */
    private void drawScoreLabels() {
        DrawUtil.drawImagePart(this.graphics, this.wordSmall, 10, 164, 0, 0, this.wordSmall.getWidth(), this.wordSmall.getHeight() / 3);
        DrawUtil.drawImagePart(this.graphics, this.wordSmall, 10, 188, 0, this.wordSmall.getHeight() / 3, this.wordSmall.getWidth(), this.wordSmall.getHeight() / 3);
        this.graphics.drawImage(this.comboImage, 10, 212, 0);
        for (int i = 0; i < this.resultData.percents.length; i++) {
            drawBar(90, 164 + (24 * i), this.resultData.percents[i]);
        }
    }

    /**
     * Tiles five copies of starImages[0] from (x, y) to the right.
     */
    private void drawStarRow(int x, int y) {
        for (int j = 0; j < 5; j++) {
            this.graphics.drawImage(this.starImages[0], x + (this.starImages[0].getWidth() * j), y, 0);
        }
    }

    // Draws five filled stars clipped to the given percentage of their width
    private void drawBar(int x, int y, int value) {
        // The clip width is value percent of five star widths. For example, 20 px stars with value
        // 42 give 42 * 100 / 100 = 42 px: two full stars plus 2 px of the third.
        this.graphics.setClip(x, y, (value * this.starImages[1].getWidth() * 5) / 100, this.starImages[1].getHeight());
        for (int j = 0; j < 5; j++) {
            this.graphics.drawImage(this.starImages[1], x + (this.starImages[1].getWidth() * j), y, 0);
        }
        // Restores the full 240 x 320 clip, which every later draw call in the frame relies on.
        this.graphics.setClip(0, 0, 240, 320);
    }

    /**
     * The static form of the finished tally, used by states 2 and 3, showing the final count and
     * score.
     */
    private void drawFinalScores() {
        for (int i = 0; i < this.resultData.percents.length; i++) {
            drawStarRow(90, 164 + (24 * i));
        }
        drawScoreLabels();
        DrawUtil.drawImagePart(this.graphics, this.wordSmall, 10, 236, 0, (this.wordSmall.getHeight() * 2) / 3, this.wordSmall.getWidth(), this.wordSmall.getHeight() / 3);
        DrawUtil.drawNumber(this.graphics, this.numRedImage, this.resultData.hitCounts[2], 90 + (this.starImages[0].getWidth() * 5), 236, 24);
        DrawUtil.drawImagePart(this.graphics, this.scoreWord, 15, 260, 0, this.scoreWord.getHeight() / 2, this.scoreWord.getWidth(), this.scoreWord.getHeight() / 2);
        DrawUtil.drawNumber(this.graphics, this.numImage, this.resultData.score, 90 + (this.starImages[0].getWidth() * 5), 260, 24);
    }

    /**
     * The grade image is always drawn; stars exist only below the threshold.
     */
    private void drawStarsAndGrade() {
        this.graphics.drawImage(this.gradeImage, 170, 80, 20);
        if (this.grade >= Globals.gradeThreshold) {
            return;
        }
        for (int i = 0; i < this.stars.length; i++) {
            // A star with delay remaining is hidden for that frame and counts down.
            if (this.starDelays[i] > 0) {
                this.starDelays[i]--;
            } else {
                this.stars[i].draw(this.graphics);
                // When advanceFrame returns true, the star switches to a random animation, 0 or 1,
                // and waits another 0 to 4 frames.
                if (this.stars[i].advanceFrame()) {
                    this.stars[i].setAnimation(Math.abs(this.random.nextInt()) % 2);
                    this.starDelays[i] = Math.abs(this.random.nextInt()) % 5;
                }
            }
        }
    }

    /**
     * Touch mirrors onKeyPressed. In state 1, any point whose x and y are both not -1 skips the
     * tally; in state 3, only button 1 of the shared button bar returns to song select.
     */
    public final void onPointerPressed(int x, int y) {
        switch (this.state) {
            case 1:
                if (x != -1 && y != -1) {
                    setState(2);
                    return;
                }
                return;
            case 3:
                if (Globals.buttonBar.getTouchedButton(x, y) == 1) {
                    Globals.sceneManager.setScene(new SongSelectCanvas(this.song.playTime, this.song.slot));
                    return;
                }
                return;
            default:
                return;
        }
    }
}
