/*
 * Runs one play of a song chart on a MIDP screen. loadResources builds the images, animations and
 * notes, and then render, onUpdate and the key and pointer callbacks drive a small state machine:
 * 0 intro, 1 playing, 2 pause menu, 3 settings, 4 help. Input handlers and the intro never switch
 * state directly; they write nextState, and onUpdate applies it through changeState, which starts
 * or stops audio and creates or drops the settings and help windows. While playing, drawNotes
 * times every note against the audio clock minus startTime, and toggleMusic moves startTime after
 * a menu visit so that time away is not counted. Lane presses go into keyHandler for the notes to
 * read, GoodsStore items add a timer or a bonus, and when PlayStats reports the end, best results
 * are saved and a ResultScene replaces this screen.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen extends Window {
    /**
     * Current state code: 0 intro, 1 playing, 2 menu, 3 settings, 4 help. It is changed only by
     * changeState.
     */
    private int state;
    /**
     * Audio-clock time that counts as the chart's zero. A value of 0 tells drawNotes to take it
     * from the next frame.
     */
    public long startTime;
    /**
     * Set equal to startTime whenever startTime is set, so pauseBase plus elapsedMillis gives the
     * time of the last note frame.
     */
    private long pauseBase;
    public SaveData songData;
    private BackdropView sceneEffect;
    private Image scoreLineImage;
    private Image[] gwImages;
    private Image roundImage;
    private Image keyImage;
    private Image keyBackImage;
    private Image[] cdImages;
    private Image scoreImage;
    private Image numImage;
    private Image[] numlightImages;
    private Image goodsBackImage;
    private Image[] goodImages;
    private Image signImage;
    private Image goodsNumImage;
    private Image clockImage;
    private Image timeImage;
    /**
     * Index 0 plays on the clock item and index 1 on the score item, matching the two goods slots.
     */
    private Animation[] useAnims;
    public KeyState keyHandler = new KeyState();
    public PlayStats gameState = new PlayStats();
    public KeyButton[] notes;
    /**
     * Static and shared across charts, so loadChart zeroes both before it parses a new chart.
     */
    public static int lastHoldKey = 0;
    public static int lastHoldEnd = 0;
    public Animation[] keyAnims;
    public Rect3DModel backdrop;
    public WordAnimation effectView;
    public CroppedComboDisplay comboDisplay;
    public ResourceUtil uiLoader = new ResourceUtil();
    private MarqueeText titleBar;
    private Graphics currentGraphics;
    /**
     * Order must match the cases in selectMenuItem (0 resume, 1 settings, 2 help, 3 song select)
     * and the 15 px rows in drawMenuBox and handleMenuTap.
     */
    public final String[] menuItems = { "\u7ee7\u7eed\u6e38\u620f", "\u6e38\u620f\u8bbe\u7f6e", "\u6e38\u620f\u5e2e\u52a9", "\u8fd4\u56de\u9009\u6b4c" };
    private int menuIndex;
    /**
     * Counts render calls. drawScoreBar uses it to cycle gwImages one image per frame.
     */
    private int frameCount;
    private int keyLightY = 278;
    /**
     * One entry per key animation, each set 10 to 26 px left of the x used for that animation in
     * loadResources.
     */
    private int[] keyLightX = { 182, 25, 103 };
    /**
     * Frames since the last state change. Only drawIntro advances it, and changeState zeroes it.
     */
    private int introFrame;
    /**
     * Pending state, applied by onUpdate. Setting it to the current state does nothing.
     */
    private int nextState = 0;
    public SettingWindow settingsScreen;
    public ScrollingLyrics helpScreen;
    /**
     * Milliseconds into the chart at the last note frame. A value of 0 when play starts makes
     * toggleMusic do a full reset.
     */
    public int elapsedMillis;
    /**
     * Holds the result of computeRank. saveResult treats smaller values as better.
     */
    private int resultScore = 0;
    public ResourceUtil secondaryLoader = new ResourceUtil();

    public GameScreen(final SaveData songData) {
        this.songData = songData;
    }

    /**
     * Parses the chart: a short giving the note count, then one record per note. Any failure,
     * including a missing resource, ends in the catch and returns null.
     */
    public final KeyButton[] loadChart(final int slot) {
        try {
            // The resource name is the song's fileBase followed by resourcePaths[slot + 1].
            final DataInputStream dataInputStream = new DataInputStream(this.getClass().getResourceAsStream(new StringBuffer().
                	    append(this.songData.fileBase).
                	    append(Globals.resourcePaths[slot + 1]).toString()));
            // Every array is sized from this count, so a count of 0 yields an empty chart.
            final KeyButton[] notes = new KeyButton[dataInputStream.readShort()];
            final LevelStep2[] steps = new LevelStep2[notes.length];
            lastHoldKey = 0;
            lastHoldEnd = 0;
            for (int i = 0; i < notes.length; ++i) {
                // Each record is a step record, then one flag byte, then the note's own data read
                // by load. The reads must stay in this order or every later record is misaligned.
                final int flags;
                (steps[i] = new LevelStep2()).readFrom(dataInputStream);
                // low nibble selects the note kind, high nibble is passed on to it
                if (((flags = (dataInputStream.readByte() & 0xFF)) & 0xF) == 0x0) {
                    notes[i] = new TimingBar(this.backdrop, this.effectView, flags >> 4 & 0xF);
                }
                else {
                    notes[i] = new HoldNote(this.backdrop, this.effectView, flags >> 4 & 0xF);
                }
                notes[i].keypad = this.keyHandler;
                notes[i].load(dataInputStream);
                // keyAnims must already exist; keyIndex modulo 3 picks the lane animation that
                // this note lights.
                notes[i].imageOn = this.keyAnims[notes[i].keyIndex % 3];
            }
            dataInputStream.close();
            return notes;
        }
        catch (Exception ex) {
            // Returning null leaves this.notes null, and the later reset and drawNotes both use
            // it.
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Hands the notes, the steps and the combo display to PlayStats and sets the song from
     * playTime and slot.
     */
    private void initGameState(final KeyButton[] notes, final LevelStep2[] steps) {
        this.gameState.setNotes(notes);
        this.gameState.setSteps(steps);
        this.gameState.effects = this.comboDisplay;
        this.gameState.setSong(this.songData.playTime, this.songData.slot);
    }

    /**
     * Loads everything in steps, reporting progress from 10 to 100 and sleeping 80 ms between
     * steps. An exception stops loading where it happens and leaves the remaining fields null.
     */
    public final void loadResources() {
        // Lane x positions for the three key animations, all drawn at y 260.
        final int[] keyXs = { 192, 51, 121 };
        try {
            this.backdrop = new Rect3DModel();
            this.effectView = new WordAnimation();
            this.comboDisplay = new CroppedComboDisplay();
            this.updateProgress(10);
            Thread.sleep(80L);
            this.keyAnims = new Animation[3];
            final TileMap tileMap = new TileMap("/image/playsong/key.ani");
            for (int i = 0; i < this.keyAnims.length; ++i) {
                (this.keyAnims[i] = new Animation(tileMap)).setPosition(keyXs[i], 260);
            }
            this.updateProgress(20);
            Thread.sleep(80L);
            // Must come after backdrop, effectView and keyAnims are built, because loadChart
            // passes or reads all three.
            this.notes = this.loadChart(this.songData.slot);
            this.updateProgress(30);
            Thread.sleep(80L);
            // An effectIndex of 3 means a random backdrop taken from randomRange(0, 2); other
            // values are used directly.
            if (Globals.effectIndex == 3) {
                this.sceneEffect = new BackdropView(this.uiLoader.randomRange(0, 2), 160);
            }
            else {
                this.sceneEffect = new BackdropView(Globals.effectIndex, 160);
            }
            this.updateProgress(40);
            Thread.sleep(80L);
            this.cdImages = new Image[2];
            // Two covers per playTime: drawCover switches between the plain cd image and the one
            // with the underscore suffix.
            this.cdImages[0] = this.uiLoader.loadImage(new StringBuffer().append("/image/song/songback/cd").append(this.songData.playTime).append(".png").toString());
            this.cdImages[1] = this.uiLoader.loadImage(new StringBuffer().append("/image/song/songback/cd").append(this.songData.playTime).append("_.png").toString());
            this.updateProgress(50);
            Thread.sleep(80L);
            this.keyImage = this.uiLoader.loadImage("/image/playsong/key.png");
            this.keyBackImage = this.uiLoader.loadImage("/image/playsong/keyBack.png");
            this.updateProgress(60);
            Thread.sleep(80L);
            this.scoreImage = this.uiLoader.loadImage("/image/playsong/score.png");
            this.scoreLineImage = this.uiLoader.loadImage("/image/playsong/scoreLine.png");
            this.gwImages = new Image[3];
            for (int j = 0; j < this.gwImages.length; ++j) {
                this.gwImages[j] = this.uiLoader.loadImage(new StringBuffer().append("/image/song/gw").append(j).append(".png").toString());
            }
            this.roundImage = this.uiLoader.loadImage("/image/playsong/round.png");
            this.updateProgress(70);
            Thread.sleep(80L);
            this.numlightImages = new Image[3];
            for (int k = 0; k < this.numlightImages.length; ++k) {
                this.numlightImages[k] = this.uiLoader.loadImage(new StringBuffer().append("/image/playsong/numlight").append(k).append(".png").toString());
            }
            this.numImage = this.uiLoader.loadImage("/image/playsong/num.png");
            this.updateProgress(80);
            Thread.sleep(80L);
            this.goodsBackImage = this.uiLoader.loadImage("/image/goods/back.png");
            this.goodImages = new Image[2];
            for (int l = 0; l < this.goodImages.length; ++l) {
                this.goodImages[l] = this.uiLoader.loadImage(new StringBuffer().append("/image/goods/good").append(l).append(".png").toString());
            }
            this.signImage = this.uiLoader.loadImage("/image/goods/sign.png");
            this.goodsNumImage = this.uiLoader.loadImage("/image/goods/num.png");
            this.clockImage = this.uiLoader.loadImage("/image/goods/clock.png");
            this.timeImage = this.uiLoader.loadImage("/image/goods/time.png");
            this.updateProgress(90);
            Thread.sleep(80L);
            final int[] useXs = { 108, 133 };
            this.useAnims = new Animation[2];
            final TileMap tileMap2 = new TileMap("/image/goods/use.ani");
            for (int n = 0; n < this.useAnims.length; ++n) {
                (this.useAnims[n] = new Animation(tileMap2)).setPosition(useXs[n], 48);
            }
            this.titleBar = new MarqueeText(this.songData.title, 57, 22, 87);
            // Zeroing here makes the first switch to state 1 take the reset branch in toggleMusic.
            this.elapsedMillis = 0;
            this.updateProgress(100);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Keeps the Graphics for the draw helpers, then paints the current state. An unknown state
     * paints nothing but still counts a frame.
     */
    public final void render(final Graphics currentGraphics) {
        this.currentGraphics = currentGraphics;
        switch (this.state) {
            case 0: {
                this.drawIntro();
                break;
            }
            case 1: {
                this.drawGameScreen();
                break;
            }
            case 2: {
                this.drawMenuScreen();
                break;
            }
            case 3: {
                this.drawSettingsScreen();
                break;
            }
            case 4: {
                this.drawHelpScreen();
                break;
            }
        }
        ++this.frameCount;
    }

    /**
     * At a combo of 5 or more the full scene is drawn; below that only its background. drawKeys
     * and drawCover use the same threshold.
     */
    public final void drawSceneEffect(final Graphics graphics) {
        if (this.gameState.combo < 5) {
            this.sceneEffect.drawBackground(graphics);
            return;
        }
        this.sceneEffect.drawScene(graphics);
    }

    /**
     * Paint order is back to front: cover, scene, backdrop, lights, score and title bars, goods,
     * notes, lane keys, then the button bar on top.
     */
    private void drawGameScreen() {
        this.drawCover(this.currentGraphics);
        this.drawSceneEffect(this.currentGraphics);
        this.drawBackdrop(this.currentGraphics);
        this.drawComboLights(this.currentGraphics);
        this.drawScoreBar(this.currentGraphics);
        this.drawScore(this.currentGraphics);
        this.drawTitleBar(this.currentGraphics);
        this.drawGoodsBar(this.currentGraphics);
        this.drawNotes(this.currentGraphics);
        this.drawBottomBar(this.currentGraphics);
        this.drawKeys(this.currentGraphics);
        Globals.buttonBar.paintButtons(this.currentGraphics, 3, -1, -1);
    }

    public final void drawComboLights(final Graphics graphics) {
        this.comboDisplay.drawLights(graphics, new int[] { 2, 24, 36, 44, 51 }, new int[] { 241, 215, 205, 192, 183 });
    }

    /**
     * Draws the two item slots with their counts, the countdown while pauseTicks is positive, and
     * the item use animations.
     */
    private void drawGoodsBar(final Graphics graphics) {
        // goodsBackImage is right-anchored (TOP|RIGHT, 24) at x 120 + spacing * i, so slot 0 spans
        // 120 - w to 120 and slot 1 spans 122 to 122 + w, the same rectangles handleGameTap tests.
        final int spacing = 2 + this.goodsBackImage.getWidth();
        final int[] digitXs = { 97, 103, 115, 121, 109 };
        final int[] digits = { 0, 0, 0, 0 };
        for (int i = 0; i < this.goodImages.length; ++i) {
            graphics.drawImage(this.goodsBackImage, 120 + spacing * i, 36, 24);
            graphics.drawImage(this.goodImages[i], 120 - (this.goodsBackImage.getWidth() >> 1) + this.goodsBackImage.getWidth() * i, 36 + (this.goodsBackImage.getHeight() >> 1), 3);
            // signImage holds two half-width frames; slot i shows frame i.
            DrawUtil.drawImagePart(graphics, this.signImage, 120 - this.goodsBackImage.getWidth() - 3 + spacing * i, 33, (this.signImage.getWidth() >> 1) * i, 0, this.signImage
                .getWidth() >> 1, this.signImage.getHeight());
            // Slot 0 shows bonusCount, used by the clock item; slot 1 shows hintCount, used by the
            // score item.
            DrawUtil.drawNumber(graphics, this.goodsNumImage, (i == 0) ? GoodsStore.getInstance().bonusCount : GoodsStore.getInstance().hintCount, 120 + spacing * i - 3, 36 + this.goodsBackImage.getHeight() - 3, 40);
        }
        // Example: with 157 ticks, 157 / 12 = 13 gives digits 1 and 3, and 157 % 12 = 1, times 5,
        // gives 05. A fresh 180 shows 15 and 00.
        if (this.gameState.pauseTicks > 0) {
            graphics.drawImage(this.clockImage, 120 - this.goodsBackImage.getWidth(), 36 + this.goodsBackImage.getHeight(), 24);
            // remaining time as two digit groups, 12 ticks per unit
            digits[0] = this.gameState.pauseTicks / 12 / 10;
            digits[1] = this.gameState.pauseTicks / 12 % 10;
            digits[2] = this.gameState.pauseTicks % 12 * 5 / 10;
            digits[3] = this.gameState.pauseTicks % 12 * 5 % 10;
            for (int j = 0; j < digits.length; ++j) {
                // timeImage is 11 equal cells; digit d is taken from cell d, at x = cell width
                // times d.
                DrawUtil.drawImagePart(graphics, this.timeImage, digitXs[j], 66, this.timeImage.getWidth() / 11 * digits[j], 0, this.timeImage.getWidth() / 11, this.timeImage.getHeight
                    ());
            }
            // The eleventh cell is drawn at x 109, between the two digit pairs.
            DrawUtil.drawImagePart(graphics, this.timeImage, digitXs[4], 66, this.timeImage.getWidth() * 10 / 11, 0, this.timeImage.getWidth() / 11, this.timeImage.getHeight());
            // Counts down once per game frame. This method is only called from drawGameScreen, so
            // the countdown stops while a menu is shown.
            --this.gameState.pauseTicks;
        }
        for (int k = 0; k < this.goodImages.length; ++k) {
            this.useAnims[k].draw(graphics);
            // When a use animation ends it is set to -1, the value drawKeys treats as idle.
            if (this.useAnims[k].advanceFrame()) {
                this.useAnims[k].setAnimation(-1);
            }
        }
    }

    /**
     * Same backdrop as play but without goods, notes or keys, so nothing moves on the chart while
     * settings are open.
     */
    private void drawSettingsScreen() {
        this.drawCover(this.currentGraphics);
        this.drawSceneEffect(this.currentGraphics);
        this.drawBackdrop(this.currentGraphics);
        this.drawComboLights(this.currentGraphics);
        this.drawScoreBar(this.currentGraphics);
        this.drawScore(this.currentGraphics);
        this.drawTitleBar(this.currentGraphics);
        this.settingsScreen.paint(this.currentGraphics);
        Globals.buttonBar.paintButtons(this.currentGraphics, -1, -1, 1);
    }

    private void drawHelpScreen() {
        this.drawCover(this.currentGraphics);
        this.drawSceneEffect(this.currentGraphics);
        this.drawBackdrop(this.currentGraphics);
        this.drawComboLights(this.currentGraphics);
        this.drawScoreBar(this.currentGraphics);
        this.drawScore(this.currentGraphics);
        this.drawTitleBar(this.currentGraphics);
        this.helpScreen.paint(this.currentGraphics);
        Globals.buttonBar.paintButtons(this.currentGraphics, -1, -1, 1);
    }

    private void drawMenuScreen() {
        this.drawCover(this.currentGraphics);
        this.drawSceneEffect(this.currentGraphics);
        this.drawBackdrop(this.currentGraphics);
        this.drawComboLights(this.currentGraphics);
        this.drawScoreBar(this.currentGraphics);
        this.drawScore(this.currentGraphics);
        this.drawTitleBar(this.currentGraphics);
        this.drawMenuBox(this.currentGraphics);
        Globals.buttonBar.paintButtons(this.currentGraphics, -1, 0, -1);
    }

    /**
     * Three nested rectangles form the frame, then a bar marks the selected row and each item is
     * centred at x 30.
     */
    private void drawMenuBox(final Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 217, 62, 79);
        graphics.setColor(9609971);
        graphics.fillRect(1, 218, 60, 77);
        graphics.setColor(2231892);
        graphics.fillRect(2, 219, 58, 75);
        graphics.setColor(4996255);
        // The highlight starts 1 px above its item's text; with menuIndex 2 it is drawn at y 256,
        // behind the item at 257.
        graphics.fillRect(3, 227 + 15 * this.menuIndex - 1, 55, 13);
        for (int i = 0; i < this.menuItems.length; ++i) {
            if (this.menuIndex == i) {
                graphics.setColor(13016544);
            }
            else {
                graphics.setColor(7555697);
            }
            Globals.bitmapFont.drawString(graphics, this.menuItems[i], 30, 227 + 15 * i, 17);
        }
    }

    private void drawCombo(final Graphics graphics) {
        this.comboDisplay.drawCombo(graphics, this.gameState.combo, 120, 160);
    }

    /**
     * Draws the score frame, fills the bar in proportion to score, then draws the round cap and
     * the cycling gw icon.
     */
    public final void drawScoreBar(final Graphics graphics) {
        graphics.drawImage(this.scoreImage, 35, 5, 0);
        if (this.gameState.score < this.gameState.maxScore) {
            // Example: a score of 300 of 1200 with a 160 px line shows 300 * 160 / 1200 = 40 px.
            // At or above maxScore no clip is set and the whole line shows.
            graphics.setClip(42, 26, this.gameState.score * this.scoreLineImage.getWidth() / this.gameState.maxScore, this.scoreLineImage.getHeight());
        }
        graphics.drawImage(this.scoreLineImage, 42, 26, 0);
        // Restores the full 240 by 320 clip so later drawing is not cut to the bar.
        graphics.setClip(0, 0, 240, 320);
        graphics.drawImage(this.roundImage, 0, 0, 0);
        // A second copy of roundImage with transform 2 is placed right after the first to complete
        // the cap.
        DrawUtil.drawImageRegion(graphics, this.roundImage, 0, 0, this.roundImage.getWidth(), this.roundImage.getHeight(), 2, this.roundImage.getWidth(), 0, 0);
        graphics.drawImage(this.gwImages[this.frameCount % this.gwImages.length], 5, 5, 0);
    }

    public final void drawScore(final Graphics graphics) {
        DrawUtil.drawNumber(graphics, this.numImage, this.gameState.score, 201, 8, 3);
    }

    public final void drawTitleBar(final Graphics graphics) {
        graphics.setColor(11963985);
        this.titleBar.drawScrolling(graphics);
    }

    /**
     * Does nothing until GameScreen2.notesRunning is set. Then it advances each lane animation,
     * lights its number while the animation is active, and shows either the combo count or the
     * word effect.
     */
    public final void drawKeys(final Graphics graphics) {
        if (!GameScreen2.notesRunning) {
            return;
        }
        for (int i = 0; i < this.keyAnims.length; ++i) {
            this.keyAnims[i].draw(graphics);
            if (this.keyAnims[i].advanceFrame()) {
                this.keyAnims[i].setAnimation(-1);
            }
            // animIndex -1 means idle, so the lane light stays on only while its press animation
            // runs.
            if (this.keyAnims[i].animIndex != -1) {
                graphics.drawImage(this.numlightImages[i], this.keyLightX[i], this.keyLightY, 20);
            }
        }
        // At a combo of 5 or more the count replaces the word effect at the screen centre.
        if (this.gameState.combo >= 5) {
            this.drawCombo(graphics);
            return;
        }
        this.effectView.paint(graphics, 120, 160);
    }

    /**
     * Draws the intro over the game backdrop. When introFrame passes 32 it requests state 1, and
     * onUpdate then starts the music.
     */
    private void drawIntro() {
        this.drawCover(this.currentGraphics);
        this.drawSceneEffect(this.currentGraphics);
        this.drawBackdrop(this.currentGraphics);
        this.drawComboLights(this.currentGraphics);
        this.drawIntroAnim(this.currentGraphics);
        Globals.buttonBar.paintButtons(this.currentGraphics, -1, -1, -1);
        ++this.introFrame;
        if (this.introFrame > 32) {
            this.nextState = 1;
        }
    }

    /**
     * Timeline by introFrame: 0 to 19 the bar grows at y 110, 20, 21 and 24 it rests, 22 and 23 it
     * flashes, 25 to 30 it rises 20 px a frame, and from 31 it sits where drawScoreBar puts it.
     */
    private void drawIntroAnim(final Graphics graphics) {
        int textOffset = 22;
        // Titles narrower than 87 px (12 px a character) are centred. A 5-character title gives 22
        // + (43 - 30) = 35.
        if (this.songData.title.length() * 12 < 87) {
            textOffset = 22 + (43 - this.songData.title.length() * 12 / 2);
        }
        if (this.introFrame == 20 || this.introFrame == 21 || this.introFrame == 24) {
            // title bar resting in the middle of the screen
            graphics.drawImage(this.scoreImage, 35, 112, 0);
            graphics.drawImage(this.roundImage, 0, 110, 0);
            DrawUtil.drawImageRegion(graphics, this.roundImage, 0, 0, this.roundImage.getWidth(), this.roundImage.getHeight(), 2, this.roundImage.getWidth(), 110, 0);
            graphics.drawImage(this.gwImages[0], 5, 115, 0);
            graphics.setColor(11963985);
            Globals.bitmapFont.drawString(graphics, this.songData.title, 35 + textOffset, 129, 36);
            return;
        }
        if (this.introFrame == 22 || this.introFrame == 23) {
            // white flash over the title bar
            graphics.setColor(16777215);
            graphics.fillArc(this.roundImage.getWidth(), 110 + this.roundImage.getHeight() / 2, this.roundImage.getHeight() / 2, this.roundImage.getHeight() / 2, 0, 360);
            graphics.fillRect(35, 115, 125, this.scoreImage.getHeight() / 2);
            graphics.fillRect(35, 115 + this.scoreImage.getHeight() / 2, this.scoreImage.getWidth(), this.scoreImage.getHeight());
            return;
        }
        if (this.introFrame >= 25 && this.introFrame < 31) {
            // title bar moving up to the top
            final int roundY;
            // roundY goes from 110 at frame 25 to 10 at frame 30, and the bar and title follow 5
            // px below it.
            final int barY = (roundY = 110 - 20 * (this.introFrame - 25)) + 5;
            graphics.drawImage(this.scoreImage, 35, barY, 0);
            graphics.drawImage(this.roundImage, 0, roundY, 0);
            DrawUtil.drawImageRegion(graphics, this.roundImage, 0, 0, this.roundImage.getWidth(), this.roundImage.getHeight(), 2, this.roundImage.getWidth(), roundY, 0);
            graphics.drawImage(this.gwImages[0], 5, roundY + 5, 0);
            graphics.setColor(11963985);
            Globals.bitmapFont.drawString(graphics, this.songData.title, 35 + textOffset, barY + 17, 36);
            return;
        }
        // Final position matches drawScoreBar and the title bar used during play, so the switch to
        // state 1 shows no jump.
        if (this.introFrame >= 31) {
            graphics.drawImage(this.scoreImage, 35, 5, 0);
            graphics.drawImage(this.roundImage, 0, 0, 0);
            DrawUtil.drawImageRegion(graphics, this.roundImage, 0, 0, this.roundImage.getWidth(), this.roundImage.getHeight(), 2, this.roundImage.getWidth(), 0, 0);
            graphics.drawImage(this.gwImages[0], 5, 5, 0);
            graphics.setColor(11963985);
            Globals.bitmapFont.drawString(graphics, this.songData.title, 35 + textOffset, 22, 36);
            return;
        }
        // title bar growing into place
        final int roundX = 100 - 5 * this.introFrame;
        // At frame 10: roundX = 50, visibleWidth = 120, barX = 80, so the rightmost 120 px of
        // scoreImage are drawn from x 80 while the cap slides left.
        final int visibleWidth = 20 + 10 * this.introFrame;
        final int barX = 150 + 5 * this.introFrame - visibleWidth;
        DrawUtil.drawImagePart(graphics, this.scoreImage, barX, 115, this.scoreImage.getWidth() - visibleWidth, 0, visibleWidth, this.scoreImage.getHeight());
        graphics.drawImage(this.roundImage, roundX, 110, 0);
        DrawUtil.drawImageRegion(graphics, this.roundImage, 0, 0, this.roundImage.getWidth(), this.roundImage.getHeight(), 2, roundX + this.roundImage.getWidth(), 110, 0);
        graphics.drawImage(this.gwImages[0], roundX + 5, 115, 0);
        // Clips the title to its own width inside the bar so text outside the grown part stays
        // hidden.
        graphics.setClip(barX + textOffset, 115, this.songData.title.length() * 12, this.scoreImage.getHeight());
        graphics.setColor(11963985);
        // The title x subtracts the hidden part of the bar, so the text moves with the bar and is
        // revealed as it grows.
        Globals.bitmapFont.drawString(graphics, this.songData.title, barX - (this.scoreImage.getWidth() - visibleWidth) + textOffset, 132, 36);
        graphics.setClip(0, 0, 240, 320);
    }

    /**
     * Applies a state change once. Entering play starts the song audio, entering the menu drops
     * the settings and help windows and stops audio, and settings or help get a new window each
     * time. introFrame is zeroed on every change.
     */
    private void changeState(final int state) {
        if (this.state == state) {
            return;
        }
        switch (state) {
            case 1: {
                // playTime 2 and 3 use the mp3 file; all other values use the MIDI file.
                if (this.songData.playTime == 2 || this.songData.playTime == 3) {
                    AudioPlayer.getInstance().play(new StringBuffer().append(this.songData.fileBase).append(".mp3").toString(), "audio/mpeg");
                }
                else {
                    AudioPlayer.getInstance().play(new StringBuffer().append(this.songData.fileBase).append(".mid").toString(), "audio/midi");
                }
                // Must follow play, because it either resets the chart or moves startTime past the
                // time spent away.
                this.toggleMusic();
                break;
            }
            case 2: {
                if (this.settingsScreen != null) {
                    this.settingsScreen.onExit();
                    this.settingsScreen = null;
                }
                if (this.helpScreen != null) {
                    this.helpScreen.onExit();
                    this.helpScreen = null;
                }
                // Audio stops here whenever the menu opens, including from settings or help.
                AudioPlayer.getInstance().stop();
                break;
            }
            case 3: {
                this.settingsScreen = new SettingWindow(true);
                break;
            }
            case 4: {
                this.helpScreen = new ScrollingLyrics(true, Globals.helpText, Globals.helpTextColors, (byte)2);
                break;
            }
        }
        this.state = state;
        this.introFrame = 0;
    }

    /**
     * Example: startTime 1000 and elapsedMillis 5000 put the last frame at 6000. Resuming at 9000
     * moves startTime to 4000, so the next elapsed time is 5000 again. With elapsedMillis 0 the
     * chart starts from the beginning instead.
     */
    private void toggleMusic() {
        if (this.elapsedMillis == 0) {
            this.reset();
            AudioPlayer.getInstance().resume();
            return;
        }
        AudioPlayer.getInstance().resume();
        // shift the start time by the length of the pause
        this.startTime += System.currentTimeMillis() - (this.pauseBase + this.elapsedMillis);
        this.pauseBase = this.startTime;
    }

    /**
     * Clearing startTime makes the next drawNotes take a new start from the audio clock.
     */
    public final void reset() {
        this.startTime = 0L;
        this.pauseBase = 0L;
        this.elapsedMillis = 0;
        // Steps are passed as null here; loadChart builds its own steps array and does not return
        // it.
        this.initGameState(this.notes, null);
        this.gameState.restart();
        for (int i = 0; i < this.keyAnims.length; ++i) {
            this.keyAnims[i].setAnimation(-1);
        }
    }

    /**
     * Key presses are ignored during the intro. Help only listens for -7, which returns to the
     * menu.
     */
    public final void onKeyPressed(final int keyCode) {
        switch (this.state) {
            case 1: {
                this.handleGameKey(keyCode);
                break;
            }
            case 2: {
                this.handleMenuKey(keyCode);
                break;
            }
            case 3: {
                this.handleSettingsKey(keyCode);
                break;
            }
            case 4: {
                // Same back key as in handleSettingsKey.
                if (keyCode == -7) {
                    this.nextState = 2;
                    break;
                }
                break;
            }
        }
    }

    private void handleSettingsKey(final int keyCode) {
        if (keyCode == -7) {
            this.nextState = 2;
            return;
        }
        this.settingsScreen.handleCommand(keyCode);
    }

    /**
     * Keys 5 and -5 select, 8 and -2 move down, 2 and -1 move up. Movement stops at the first and
     * last items and does not wrap.
     */
    private void handleMenuKey(final int keyCode) {
        switch (keyCode) {
            case -5:
            case 53: {
                this.selectMenuItem();
                break;
            }
            case -2:
            case 56: {
                if (this.menuIndex < this.menuItems.length - 1) {
                    ++this.menuIndex;
                    break;
                }
                break;
            }
            case -1:
            case 50: {
                if (this.menuIndex > 0) {
                    --this.menuIndex;
                    break;
                }
                break;
            }
        }
    }

    /**
     * Items 0 to 2 go through nextState. Item 3 replaces the whole scene with song selection for
     * the same playTime and slot.
     */
    private void selectMenuItem() {
        switch (this.menuIndex) {
            case 0: {
                this.nextState = 1;
                break;
            }
            case 1: {
                this.nextState = 3;
                break;
            }
            case 2: {
                this.nextState = 4;
                break;
            }
            case 3: {
                Globals.sceneManager.setScene(new SongSelectCanvas(this.songData.playTime, this.songData.slot));
                break;
            }
        }
    }

    /**
     * Every key, including -6, * and #, is recorded in keyHandler before its own action is taken.
     */
    private void handleGameKey(final int keyCode) {
        this.keyHandler.press(keyCode);
        if (keyCode == -6) {
            this.nextState = 2;
        }
        else if (keyCode == 42) {
            this.useClockItem();
        }
        else if (keyCode == 35) {
            this.useScoreItem();
        }
    }

    /**
     * Works only above unlockLevel, with a bonus item left and no countdown running. It spends one
     * item and persists the store at once.
     */
    private void useClockItem() {
        if (this.songData.playTime > Globals.unlockLevel && GoodsStore.getInstance().bonusCount > 0 && this.gameState.pauseTicks <= 0) {
            this.useAnims[0].setAnimation(0);
            // 180 ticks at 12 per unit shows 15 and 00 in drawGoodsBar.
            this.gameState.pauseTicks = 180;
            --GoodsStore.getInstance().bonusCount;
            GoodsStore.getInstance().save();
        }
    }

    /**
     * Unlike the clock item it has no running check, so it can be used again while hintCount
     * lasts.
     */
    private void useScoreItem() {
        if (this.songData.playTime > Globals.unlockLevel && GoodsStore.getInstance().hintCount > 0) {
            this.useAnims[1].setAnimation(0);
            this.gameState.addBonus();
            --GoodsStore.getInstance().hintCount;
            GoodsStore.getInstance().save();
        }
    }

    /**
     * Releases only matter while playing.
     */
    public final void onKeyReleased(final int keyCode) {
        switch (this.state) {
            case 1: {
                this.releaseKey(keyCode);
                break;
            }
        }
    }

    public final void releaseKey(final int keyCode) {
        this.keyHandler.release(keyCode);
    }

    /**
     * Polls and paints each note once per frame against elapsedMillis. If no note reports true,
     * keyHandler is reset so an unused press does not carry into later frames.
     */
    public final void drawNotes(final Graphics graphics) {
        boolean anyHit = false;
        if (!GameScreen2.notesRunning) {
            return;
        }
        // The first frame after reset fixes the start, and pauseBase is kept equal to it for
        // toggleMusic.
        if (this.startTime == 0L) {
            this.startTime = AudioPlayer.getInstance().now();
            this.pauseBase = this.startTime;
        }
        this.elapsedMillis = (int)(AudioPlayer.getInstance().now() - this.startTime);
        for (int i = 0; i < this.gameState.notes.length; ++i) {
            // handleKey is called before anyHit is tested, so every note is polled each frame even
            // after one returns true.
            if (this.gameState.notes[i].handleKey(this.elapsedMillis) && !anyHit) {
                anyHit = true;
            }
            this.gameState.notes[i].paint(graphics);
        }
        if (!anyHit) {
            this.keyHandler.reset();
        }
    }

    /**
     * The lane keys are keyImage plus a transformed copy to its right; keyBackImage sits below,
     * overlapping them by 1 px.
     */
    public final void drawBottomBar(final Graphics graphics) {
        graphics.drawImage(this.keyImage, 10, 260, 0);
        DrawUtil.drawImageRegion(graphics, this.keyImage, 0, 0, this.keyImage.getWidth(), this.keyImage.getHeight(), 2, 10 + this.keyImage.getWidth(), 260, 0);
        graphics.drawImage(this.keyBackImage, 0, 260 + this.keyImage.getHeight() - 1, 0);
    }

    /**
     * Clears to 0 and draws one of the two covers centred at x 120. The cd image with the
     * underscore suffix is used while the combo stage is 1 at 5 or more, or while a word effect
     * other than index 2 is within its first 4 frames.
     */
    public final void drawCover(final Graphics graphics) {
        DrawUtil.fillScreen(graphics, 0);
        if (this.gameState.combo >= 5 && this.comboDisplay.comboStage == 1) {
            graphics.drawImage(this.cdImages[1], 120, 75, 17);
        }
        else if (this.gameState.combo < 5 && this.effectView.frame < 4 && this.effectView.wordIndex != 2) {
            graphics.drawImage(this.cdImages[1], 120, 75, 17);
        }
        else {
            graphics.drawImage(this.cdImages[0], 120, 75, 17);
        }
    }

    public final void drawBackdrop(final Graphics graphics) {
        this.backdrop.draw(graphics);
    }

    /**
     * The pending state is applied first, so a request made by input or drawing takes effect on
     * this update.
     */
    public final void onUpdate() {
        this.changeState(this.nextState);
        switch (this.state) {
            case 1: {
                this.finishSong();
                break;
            }
            case 4: {
                this.helpScreen.onUpdate();
                break;
            }
        }
    }

    /**
     * Once PlayStats reports the chart finished at elapsedMillis, the rank is computed and saved
     * before the stats are released and passed to the result scene.
     */
    private void finishSong() {
        if (this.gameState.isFinished(this.elapsedMillis)) {
            this.resultScore = this.gameState.computeRank();
            this.saveResult();
            this.gameState.release();
            Globals.sceneManager.setScene(new ResultScene(this.songData, this.gameState, this.resultScore));
        }
    }

    /**
     * Keeps the higher score and combo and the lower grade for this song and slot, and persists
     * them every time, even when nothing changed.
     */
    private void saveResult() {
        boolean betterResult = false;
        if (Globals.songs[this.songData.playTime].bestScores[this.songData.slot] < this.gameState.score) {
            Globals.songs[this.songData.playTime].bestScores[this.songData.slot] = this.gameState.score;
        }
        // Grades compare lower as better, and only a grade improvement counts toward the item
        // unlock.
        if (Globals.songs[this.songData.playTime].bestGrades[this.songData.slot] > this.resultScore) {
            betterResult = true;
            Globals.songs[this.songData.playTime].bestGrades[this.songData.slot] = this.resultScore;
        }
        if (Globals.songs[this.songData.playTime].bestCombos[this.songData.slot] < this.gameState.bestCombo) {
            Globals.songs[this.songData.playTime].bestCombos[this.songData.slot] = this.gameState.bestCombo;
        }
        ResourceUtil.saveSongs();
        // unlock the first goods item not yet owned
        if (this.songData.slot == 3 && betterResult && this.resultScore == Globals.rankExcellent && this.songData.playTime > Globals.unlockLevel) {
            // Grants the lowest of the 8 item bits not yet owned and tells song selection which
            // one. If all 8 are owned, nothing is granted.
            for (int i = 0; i < 8; ++i) {
                if (!GoodsStore.getInstance().isOwned(i)) {
                    final GoodsStore instance;
                    (instance = GoodsStore.getInstance()).ownedGoods |= 1 << i;
                    GoodsStore.getInstance().save();
                    SongSelectCanvas.pendingUnlockIndex = i;
                    return;
                }
            }
        }
    }

    public final void onExit() {
    }

    /**
     * Audio stops on any pause; during play the menu is requested, so coming back resumes through
     * the menu and toggleMusic.
     */
    public final void onPause() {
        AudioPlayer.getInstance().stop();
        if (this.state == 1) {
            this.nextState = 2;
        }
    }

    public final void onResume() {
    }

    /**
     * Same routing as keys. In settings and help, button 2 on the bar returns to the menu; in
     * settings other taps go to the window.
     */
    public final void onPointerPressed(final int x, final int y) {
        switch (this.state) {
            case 1: {
                this.handleGameTap(x, y);
                break;
            }
            case 2: {
                this.handleMenuTap(x, y);
                break;
            }
            case 3: {
                if (Globals.buttonBar.getTouchedButton(x, y) == 2) {
                    this.nextState = 2;
                    break;
                }
                this.settingsScreen.handlePointer(x, y);
                break;
            }
            case 4: {
                if (Globals.buttonBar.getTouchedButton(x, y) == 2) {
                    this.nextState = 2;
                    break;
                }
                break;
            }
        }
    }

    /**
     * Lifting the pointer during play clears every pressed lane.
     */
    public final void onPointerReleased() {
        switch (this.state) {
            case 1: {
                this.keyHandler.reset();
                break;
            }
        }
    }

    /**
     * Button 1 selects. Otherwise a tap in the 15 px rows from y 225 picks a row; the row clamp
     * keeps the index at 3 or less.
     */
    private void handleMenuTap(final int x, final int y) {
        int i = -1;
        if (Globals.buttonBar.getTouchedButton(x, y) == 1) {
            this.selectMenuItem();
            return;
        }
        if (ResourceUtil.inRect(x, y, 3, 225, 55, 15 * this.menuItems.length)) {
            // Example: y 262 gives (262 - 225) / 15 = 2, the third item.
            i = (y - 225) / 15;
            if (i >= this.menuItems.length) {
                i = this.menuItems.length - 1;
            }
        }
        if (i == -1) {
            return;
        }
        // Tapping the highlighted row selects it; a tap on any other row only moves the highlight.
        if (i == this.menuIndex) {
            this.selectMenuItem();
            return;
        }
        this.menuIndex = i;
    }

    /**
     * Lanes are checked first: each lane is a third of keyBackImage's strip or a two-thirds-width
     * part of the doubled keyImage, and they press key codes 4, 5 and 6. Then button 0 opens the
     * menu and the two goods slots use their items.
     */
    public final void handleGameTap(final int x, final int y) {
        if (ResourceUtil.inRect(x, y, 0, 260 + this.keyImage.getHeight() - 1, this.keyBackImage.getWidth() / 3, this.keyBackImage.getHeight()) || ResourceUtil.inRect(x, y, 10, 260, this.keyImage
            .getWidth() * 2 / 3, this.keyImage.getHeight())) {
            this.keyHandler.press(52);
            return;
        }
        if (ResourceUtil.inRect(x, y, this.keyBackImage.getWidth() / 3, 260 + this.keyImage.getHeight() - 1, this.keyBackImage.getWidth() / 3, this.keyBackImage.getHeight()) || ResourceUtil
            .inRect(x, y, 10 + this.keyImage.getWidth() * 2 / 3, 260, this.keyImage.getWidth() * 2 / 3, this.keyImage.getHeight())) {
            this.keyHandler.press(53);
            return;
        }
        if (ResourceUtil.inRect(x, y, this.keyBackImage.getWidth() * 2 / 3, 260 + this.keyImage.getHeight() - 1, this.keyBackImage.getWidth() / 3, this.keyBackImage.getHeight()) || ResourceUtil
            .inRect(x, y, 10 + this.keyImage.getWidth() * 4 / 3, 260, this.keyImage.getWidth() * 2 / 3, this.keyImage.getHeight())) {
            this.keyHandler.press(54);
            return;
        }
        if (Globals.buttonBar.getTouchedButton(x, y) == 0) {
            this.nextState = 2;
            return;
        }
        // Left slot rectangle from drawGoodsBar; the right slot starts at 122.
        if (ResourceUtil.inRect(x, y, 120 - this.goodsBackImage.getWidth(), 36, this.goodsBackImage.getWidth(), this.goodsBackImage.getHeight())) {
            this.useClockItem();
            return;
        }
        if (ResourceUtil.inRect(x, y, 122, 36, this.goodsBackImage.getWidth(), this.goodsBackImage.getHeight())) {
            this.useScoreItem();
        }
    }
}
