/*
 * Runs the song selection screen as a small state machine: state 0 browses a ten-disc carousel
 * with a difficulty and best-score table, 1 is a settings menu, 2 chooses between the two play
 * modes, 3 scrolls help text and 4 is a shop list. loadResources must run before the first render,
 * because every draw helper reads the images it loads, and the shop's panel image exists only
 * after setState(4). Key and pointer handlers route through setState, which does per-state setup
 * and zeroes phase, the counter shared by the curtain animations and the two-frame carousel slide.
 * onUpdate counts ticks in states 0 and 2 and, on the twentieth, starts a thread that plays the
 * current song's preview while input is locked.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Every draw helper writes through the graphics field that render stores first, so those helpers
 * may only be called from inside render.
 */
public final class SongSelectCanvas extends Window {

    // ---- static flags ----
    public static boolean normalModeSelected;
    /**
     * Store index whose unlock notice is still due, or -1 for none; drawSongScene shows the notice
     * for song pendingUnlockIndex + 2 on its next frame and then resets this to -1, so the notice
     * appears only once.
     */
    public static int pendingUnlockIndex = -1;

    // ---- image resources ----
    private Image loadingIcon;
    private Image roundIcon;
    /**
     * Indexed by a best grade value; drawSongInfo uses it for each difficulty row of the score
     * table.
     */
    private Image[] gradeSmallImages;
    /**
     * Indexed by song, but only songs 0 and 1 get an image, and only when their difficulty-0 best
     * grade isn't Globals.noGrade; drawSongInfo reads it with selectedIndex in the two tutorial
     * branches.
     */
    private Image[] gradeImages;
    public Image bannerImage;
    public Image[] wwImages, gwImages;
    /**
     * Loaded from the "cdN_.png" files and drawn only for the centred disc; cdImages holds the
     * "cdN.png" files drawn for its two neighbours.
     */
    private Image[] cdBackImages;
    public Image[] cdImages;
    private Image nameBackImage;
    /**
     * Index 0 is drawn while the carousel is idle, 2 on the first slide frame and 1 on the second;
     * see drawArrows.
     */
    public Image[] lightImages;
    public Image backImage;
    /**
     * lvPointImage is a 2x2 sheet: the left column is the normal arrow and the right column the
     * pressed one, the top row points up and the bottom row points down.
     */
    public Image lvBackImage, lvPointImage;
    /**
     * Index 0 is the normal carousel pointer and 1 the highlighted one shown while a slide timer
     * runs.
     */
    public Image[] pointImages;
    public Image settingPointImage;
    private Image lockImage, scoreWordImage, songWordImage, lineImage;
    private Image[] menuImages;
    private Image shopImage, crystalImage, goodsNumImage;

    // ---- objects ----
    public MarqueeText titleMarquee, artistMarquee;
    /**
     * Also splits the help text into lines when state 3 is entered.
     */
    public ResourceUtil imageLoader;

    // ---- state ----
    private int state;

    // ---- graphics ----
    private Graphics graphics;

    // ---- menu data ----
    public final String[] menuLabels = {"\u573a\u666f", "\u97f3\u91cf", "\u9707\u52a8", "\u5e2e\u52a9", "\u8fd4\u56de"};
    /**
     * Four names cycled by Globals.effectIndex from the first settings row; the index wraps at
     * both ends.
     */
    public final String[] effectNames = {"\u7d22\u5c14\u6fc0\u514b", "\u65ad\u97f3\u6ce2\u5361", "\u5e0c\u53e4\u96f7\u5c04", "\u968f\u673a"};
    /**
     * Highlighted settings row, 0 to 4: 0 effect, 1 volume, 2 vibration, 3 opens help (state 3), 4
     * returns to MainMenu.
     */
    private int menuIndex;

    // ---- help text scroll ----
    private String[] helpLines;
    /**
     * Pixels the help text has scrolled; line n is drawn at y = n * 14 - lyricScroll, so the
     * starting value -160 puts the first line at y 160.
     */
    private int lyricScroll = 0;

    // ---- song list ----
    public final String[] songTitles = {
        "\u7279\u7acb\u72ec\u884c\u7684\u732b",  // maverick cat
        "\u5496\u5561\u4f34\u4fa3",  // coffee companion
        "melody",
        "\u5c0f\u9152\u7a9d",  // little dimples
        "\u9189\u6e05\u98ce",  // drunk on the breeze
        "\u8bf4\u8c0e",  // lies
        "\u88ab\u98ce\u5439\u8fc7\u7684\u590f\u5929",  // summer blown by wind
        "\u53d1\u73b0\u7231",  // found love
        "\u5b8c\u7f8e\u98ce\u66b4\u5361",  // perfect storm card
        "\u8fde\u51fb\u5929\u738b\u5361"   // combo king card
    };
    /**
     * songCursor is the highlighted shop entry (0 to 9) and songScroll is zero or negative; the
     * entry's visible row is songCursor + songScroll, and row 0 sits at y 90.
     */
    private int songCursor = 0;
    private int songScroll = 0;

    // ---- animation ----
    private int phase;
    /**
     * runIntroSequence reads only frameOffsets[0].length, which is 2, as the phase at which the
     * settings curtain starts drawing.
     */
    public static final int[][][] frameOffsets = {
        {{139, 23}, {193, 0}},
        {{86, 71}, {3, 55}},
        {{111, 104}, {214, 90}},
        {{75, 156}, {-4, 180}},
        {{188, 228}, {235, 279}},
        {{26, 252}, {0, 285}}
    };
    /**
     * Counts drawModeButtons calls; the highlighted mode icon shows frame frameTick % 3.
     */
    private int frameTick;
    /**
     * Set by a key or tap on an arrow and cleared by the next draw of that arrow, so the
     * pressed-arrow frame shows for exactly one frame; downArrowPulse works the same way.
     */
    private boolean upArrowPulse;
    private boolean downArrowPulse;
    /**
     * Zeroed when the difficulty changes and incremented by each drawDifficulty; it drives both
     * the name colour cycle and the growing highlight band in drawSongInfo.
     */
    private int pulseTick = 0;

    // ---- difficulty ----
    public final String[] difficultyNames = {
        "\u7b80\u5355",  // easy
        "\u666e\u901a",  // normal
        "\u56f0\u96be",  // hard
        "\u9b54\u738b"   // demon king
    };
    /**
     * Headers of the score table's three columns, drawn at x 21, 120 and 186.
     */
    public final String[] columnHeaders = {"\u96be\u5ea6", "\u6700\u9ad8\u5206", "\u8bc4\u7ea7"};
    /**
     * Row of the difficulty table, 0 to 3; copied into the song's slot field when play starts.
     */
    private int difficultyIndex;

    // ---- pointer wobble ----
    private int pointWobbleX = 0;
    /**
     * pointWobbleX counts 0, -1, -2 and pointWobbleStep counts 0, 1, 2, each stepping on every
     * second frame, so the two carousel pointers drift apart by up to 2 px and snap back.
     */
    private int pointWobbleStep = 0;
    /**
     * Set to 4 by slideToNextSong; while above zero the right-hand pointer at x 170 uses the
     * highlighted image.
     */
    private int leftTimer = 0;
    /**
     * Set to 4 by slideToPrevSong; while above zero the left-hand pointer at x 61 uses the
     * highlighted image.
     */
    private int rightTimer = 0;

    /**
     * Flips on every drawPointer call, which halves the wobble speed.
     */
    private boolean wobbleToggle;

    // ---- cd fly animation ----
    private boolean slidingNext;  // carousel advancing to the next song
    private boolean slidingPrev;  // carousel going back to the previous song
    /**
     * Index into Globals.songs of the centred disc; shop and ownership checks use selectedIndex -
     * 2 as the store index.
     */
    private int selectedIndex;

    // ---- x positions ----
    public final int[] buttonX = {53, 57, 181};

    // ---- misc ----
    private int tickCount;
    /**
     * Set by the preview thread while it starts playback; both input handlers return at once while
     * this is true.
     */
    private boolean locked;
    /**
     * Rebuilt whenever the mode choice changes or state 2 is entered, so its own state starts
     * fresh for the newly chosen button.
     */
    public BorderBox startButton;
    /**
     * Also decides whether confirmSong opens GameScreen or DanceScreen.
     */
    private int modeIndex; // 0 = GW, 1 = WW

    // ---- tutorial messages ----
    private String[] tutorialMessages = {
        "\u8bf7\u5148\u8fdb\u884c\u6b4c\u738b\u6559\u5b66",  // please do song king tutorial first
        "\u672a\u901a\u8fc7\u6b4c\u738b\u6559\u5b66\u4e0d\u80fd\u8fdb\u5165\u5176\u4ed6\u6e38\u620f",  // can't enter other games without passing song king tutorial
        "\u8bf7\u5148\u8fdb\u884c\u821e\u738b\u6559\u5b66",  // please do dance king tutorial first
        "\u672a\u901a\u8fc7\u821e\u738b\u6559\u5b66\u4e0d\u80fd\u8fdb\u5165\u821e\u738b\u6a21\u5f0f"   // can't enter dance king mode without passing dance king tutorial
    };
    /**
     * While true the tutorial notice box is drawn and the next key or tap is swallowed, which
     * clears it.
     */
    private boolean skipInput;

    // ---- gradient colors ----
    private int[] gradientColors;
    /**
     * Built by buildGradient on entering state 4 and set to null on returning to state 0;
     * drawPanel and drawSongList need it, so they may only run in state 4.
     */
    private Image panelImage;

    /**
     * Starts in state 0 with song 0 and difficulty 0; the start button is a 54x18 box with a 2 px
     * border.
     */
    public SongSelectCanvas() {
        super(0);
        imageLoader = new ResourceUtil();
        startButton = new BorderBox(54, 18, 2, 0xcd7013, 0xffd9b5);
    }

    /**
     * Reopens the screen on a given song and difficulty row; both must be valid indices, since
     * loadResources reads Globals.songs[songIndex] immediately.
     */
    public SongSelectCanvas(int songIndex, int difficulty) {
        this();
        selectedIndex = songIndex;
        difficultyIndex = difficulty;
    }

    /**
     * Loads every image in a fixed order and reports progress 5, 25, 35, ... 100 through
     * updateProgress, pausing 80 ms after each step and 200 ms at the end. Any exception ends
     * loading at that point with no report, leaving later fields null.
     */
    public final void loadResources() {
        try {
            int progress = 0;
            // Carousel arrays are sized to ten, the same count drawCarousel uses to wrap the
            // neighbour discs.
            cdImages = new Image[10];
            cdBackImages = new Image[10];
            lightImages = new Image[3];
            menuImages = new Image[2];
            wwImages = new Image[3];
            gwImages = new Image[3];
            pointImages = new Image[2];
            gradeImages = new Image[2];
            gradeSmallImages = new Image[4];
            progress = 5;
            updateProgress(progress);
            Thread.sleep(80L);

            for (int i = 0; i < cdImages.length; i++) {
                // For i = 3 this builds "/image/song/songback/cd3_.png" for the back image and
                // "/image/song/songback/cd3.png" for the disc.
                cdBackImages[i] = imageLoader.loadImage(new StringBuffer().append("/image/song/songback/cd").append(i).append("_.png").toString());
                cdImages[i] = imageLoader.loadImage(new StringBuffer().append("/image/song/songback/cd").append(i).append(".png").toString());
            }

            progress = 25;
            updateProgress(progress);
            Thread.sleep(80L);
            backImage = imageLoader.loadImage(new StringBuffer().append("/image/song/back.png").toString());
            songWordImage = imageLoader.loadImage(new StringBuffer().append("/image/song/word.png").toString());
            lineImage = imageLoader.loadImage(new StringBuffer().append("/image/song/line.png").toString());
            progress = 35;
            updateProgress(progress);
            Thread.sleep(80L);
            loadBanner();
            nameBackImage = imageLoader.loadImage(new StringBuffer().append("/image/song/songback/nameback.png").toString());
            // Marquees are built for the song chosen in the constructor; animateNextSong and
            // animatePrevSong rebuild them on every song change.
            titleMarquee = new MarqueeText(Globals.songs[selectedIndex].title, 60, 55, 60);
            artistMarquee = new MarqueeText(Globals.songs[selectedIndex].artist, 140, 147, 36);
            progress = 45;
            updateProgress(progress);
            Thread.sleep(80L);
            loadingIcon = imageLoader.loadImage(new StringBuffer().append("/image/loading/icon.png").toString());

            for (int i = 0; i < lightImages.length; i++) {
                lightImages[i] = imageLoader.loadImage(new StringBuffer().append("/image/song/light").append(i).append(".png").toString());
            }
            for (int i = 0; i < menuImages.length; i++) {
                menuImages[i] = imageLoader.loadImage(new StringBuffer().append("/image/song/menu").append(i).append(".png").toString());
            }

            progress = 55;
            updateProgress(progress);
            Thread.sleep(80L);

            for (int i = 0; i < gradeImages.length; i++) {
                // Only songs with a recorded difficulty-0 grade get an image; the others stay null
                // and drawSongInfo skips them by the same noGrade test.
                if (Globals.songs[i].bestGrades[0] != Globals.noGrade) {
                    gradeImages[i] = imageLoader.loadImage(new StringBuffer().append("/image/score/grade").append(Globals.songs[i].bestGrades[0]).append(".png").toString());
                }
            }

            progress = 65;
            updateProgress(progress);
            Thread.sleep(80L);

            for (int i = 0; i < wwImages.length; i++) {
                wwImages[i] = imageLoader.loadImage(new StringBuffer().append("/image/song/ww").append(i).append(".png").toString());
            }
            for (int i = 0; i < gwImages.length; i++) {
                gwImages[i] = imageLoader.loadImage(new StringBuffer().append("/image/song/gw").append(i).append(".png").toString());
            }

            roundIcon = imageLoader.loadImage(new StringBuffer().append("/image/playsong/round.png").toString());
            progress = 75;
            updateProgress(progress);
            Thread.sleep(80L);
            lockImage = imageLoader.loadImage(new StringBuffer().append("/image/song/lock.png").toString());
            scoreWordImage = imageLoader.loadImage(new StringBuffer().append("/image/score/word.png").toString());
            lvBackImage = imageLoader.loadImage(new StringBuffer().append("/image/song/lvBack.png").toString());

            for (int i = 0; i < gradeSmallImages.length; i++) {
                gradeSmallImages[i] = imageLoader.loadImage(new StringBuffer().append("/image/score/gradeSmall").append(i).append(".png").toString());
            }

            progress = 85;
            updateProgress(progress);
            Thread.sleep(80L);
            pointImages[0] = imageLoader.loadImage(new StringBuffer().append("/image/song/point.png").toString());
            pointImages[1] = imageLoader.loadImage(new StringBuffer().append("/image/song/point2.png").toString());
            lvPointImage = imageLoader.loadImage(new StringBuffer().append("/image/song/lvpoint.png").toString());
            settingPointImage = imageLoader.loadImage(new StringBuffer().append("/image/seting/point.png").toString());
            progress = 90;
            updateProgress(progress);
            Thread.sleep(80L);
            shopImage = imageLoader.loadImage(new StringBuffer().append("/image/song/shop.png").toString());
            crystalImage = imageLoader.loadImage(new StringBuffer().append("/image/song/crystal.png").toString());
            goodsNumImage = imageLoader.loadImage(new StringBuffer().append("/image/goods/num.png").toString());
            progress = 100;
            updateProgress(progress);
            Thread.sleep(200L);
        } catch (Exception e) {
        }
    }

    /**
     * Builds the 240x85 strip behind the mode buttons by tiling otherBack.png across it.
     */
    private void loadBanner() {
        bannerImage = Image.createImage(240, 85);
        Image tileImage = imageLoader.loadImage(new StringBuffer().append("/image/song/otherBack.png").toString());
        Graphics g = bannerImage.getGraphics();
        // Integer division, so only whole tiles are drawn: a 64 px tile gives 3 copies covering x
        // 0 to 191.
        int tiles = 240 / tileImage.getWidth();
        for (int i = 0; i < tiles; i++) {
            // Drawing at y -123 into an 85-high image keeps only rows 123 to 207 of the tile.
            g.drawImage(tileImage, i * tileImage.getWidth(), -123, 0);
        }
    }

    /**
     * Stores the Graphics for the helpers, then draws the scene for the current state; a state
     * outside 0 to 4 draws nothing.
     */
    public final void render(Graphics g) {
        graphics = g;
        switch (state) {
            case 0:
                drawSongScene();
                break;
            case 1:
                drawSettingsScene();
                break;
            case 2:
                drawModeScene();
                break;
            case 3:
                drawHelpScene();
                break;
            case 4:
                drawShopScene();
                break;
        }
    }

    /**
     * Draws the five settings rows with the current value of each, called only after the opening
     * curtain has finished.
     */
    private void drawMenu() {
        int[] menuYPositions = {100, 130, 160, 190, 220};
        graphics.setColor(0x222222);
        // Dark bar behind the highlighted row plus a dark column behind the labels; the row image
        // is drawn 8 px above each label's y.
        graphics.fillRect(0, menuYPositions[menuIndex] - 8, 240, menuImages[0].getHeight());
        graphics.fillRect(15, 84, menuImages[0].getWidth() + 4, 152);

        for (int i = 0; i < menuLabels.length; i++) {
            if (menuIndex == i) {
                graphics.drawImage(menuImages[1], 17, menuYPositions[i] - 8, 20);
                graphics.setColor(0xFFFFFF);
            } else {
                graphics.drawImage(menuImages[0], 17, menuYPositions[i] - 8, 20);
                graphics.setColor(0x7E57CA);
            }
            // Labels are centred on the row image using anchor 17.
            Globals.bitmapFont.drawString(graphics, menuLabels[i], 17 + (menuImages[0].getWidth() >> 1), menuYPositions[i], 17);
        }

        // volume bars
        int soundY = menuYPositions[1] - 10;
        // One bar per volume step. Bar i starts at x 115 + 13i with height 10 + i*16/5 and top
        // soundY + 3*(5 - i), so every bar ends at soundY + 25: i = 0 gives top +15 and height 10,
        // i = 4 gives top +3 and height 22.
        for (int i = 0; i < AudioPlayer.getInstance().volume; i++) {
            graphics.setColor(0xFFFFFF);
            graphics.fillRect(115 + i * 13, soundY + 3 * (5 - i),
                              10, 10 + i * 16 / 5);
            graphics.setColor(0x5D4495);
            // The inner fill is inset 1 px on each side, leaving a white outline.
            graphics.fillRect(115 + i * 13 + 1, soundY + 3 * (5 - i) + 1,
                              8, 10 + i * 16 / 5 - 2);
        }

        graphics.setColor(0xFFFFFF);
        if (Globals.vibrationOn) {
            Globals.bitmapFont.drawString(graphics, "\u5f00", 115, menuYPositions[2], 20);
        } else {
            Globals.bitmapFont.drawString(graphics, "\u5173", 115, menuYPositions[2], 20);
        }
        Globals.bitmapFont.drawString(graphics, effectNames[Globals.effectIndex], 115, menuYPositions[0], 20);
        Globals.bitmapFont.drawString(graphics, "\u8fd4\u56de\u4e3b\u83dc\u5355", 115, menuYPositions[menuLabels.length - 1], 20);

        // Left and right arrows are drawn only for the three rows whose value can be changed; the
        // right one uses the transform argument 2, mirroring the left one.
        if (menuIndex < menuLabels.length - 2) {
            graphics.drawImage(settingPointImage, 185, menuYPositions[menuIndex] - 2, 20);
            DrawUtil.drawImageRegion(graphics, settingPointImage, 0, 0, settingPointImage.getWidth(), settingPointImage.getHeight(), 2, 95, menuYPositions[menuIndex] - 2, 20);
        }
    }

    /**
     * Help scene: the song screen underneath, the curtain opening and, once it is fully open, the
     * scrolling help text.
     */
    private void drawHelpScene() {
        drawBackground();
        drawArrows();
        drawCarousel();
        drawDifficulty();
        drawSongInfo();
        boolean done = runOutroSequence();
        if (done) drawLyrics();
        Globals.buttonBar.paintButtons(graphics, -1, -1, 1);
    }

    /**
     * Draws help lines clipped to y 89..230, colouring each character by Globals.helpTextColors,
     * which is indexed by the character's position in the whole text. Lines with y outside 77..235
     * are skipped.
     */
    private void drawLyrics() {
        graphics.setClip(0, 89, 240, 142);
        graphics.setColor(0xaed3e7);
        for (int line = 0; line < helpLines.length; line++) {
            int y;
            if ((y = -lyricScroll + line * 14) >= 77 && y < 236) {
                int lineStart;
                char[] chars = helpLines[line].toCharArray();
                lineStart = 0;
                for (int k = 0; k < line; k++) {
                    lineStart += helpLines[k].length();
                }
                for (int ch = 0; ch < chars.length; ch++) {
                    // Fixed 12 px per character starting at x 5.
                    int px = 5 + ch * 12;
                    // Characters past the end of the colour table are drawn white; inside it codes
                    // 1 to 4 pick a colour, and any other code leaves the character undrawn.
                    if (lineStart + ch >= Globals.helpTextColors.length) {
                        Globals.bitmapFont.drawChar(graphics, chars[ch], px, y, 0xFFFFFF);
                    } else if (Globals.helpTextColors[lineStart + ch] == 1) {
                        Globals.bitmapFont.drawChar(graphics, chars[ch], px, y, 0xFFFFFF);
                    } else if (Globals.helpTextColors[lineStart + ch] == 2) {
                        Globals.bitmapFont.drawChar(graphics, chars[ch], px, y, 0xec9e5d);
                    } else if (Globals.helpTextColors[lineStart + ch] == 3) {
                        Globals.bitmapFont.drawChar(graphics, chars[ch], px, y, 0x0dc8da);
                    } else if (Globals.helpTextColors[lineStart + ch] == 4) {
                        Globals.bitmapFont.drawChar(graphics, chars[ch], px, y, 0x94d179);
                    }
                }
            }
        }
        // Restores the full 240x320 clip so later drawing isn't cut.
        graphics.setClip(0, 0, 240, 320);
    }

    /**
     * Shop scene: the song screen underneath with the gradient panel and scrollable item list on
     * top; panelImage must already be built by setState(4).
     */
    private void drawShopScene() {
        drawBackground();
        drawArrows();
        drawCarousel();
        drawSongInfo();
        drawPanel();
        drawSongList();
        Globals.buttonBar.paintButtons(graphics, -1, 0, 1);
    }

    /**
     * Frames the panel with three 1 px rings, each one pixel inside the last, then draws the
     * gradient, a 5 px top strip and the shop title above it.
     */
    private void drawPanel() {
        graphics.setColor(0xe8883b);
        graphics.fillRect(52, 62, panelImage.getWidth() + 6, panelImage.getHeight() + 6);
        graphics.setColor(0xf5bd68);
        graphics.fillRect(53, 63, panelImage.getWidth() + 4, panelImage.getHeight() + 4);
        graphics.setColor(0x1e2252);
        graphics.fillRect(54, 64, panelImage.getWidth() + 2, panelImage.getHeight() + 2);
        graphics.drawImage(panelImage, 55, 65, 0);
        graphics.setColor(0xf3da5c);
        graphics.fillRect(55, 65, panelImage.getWidth(), 5);
        graphics.drawImage(shopImage, 52, 65 - shopImage.getHeight(), 0);

        // Arrows are centred on the panel; with the 126x176 panel cx is 118 and the down arrow
        // sits at y 231.
        int cx = 55 + (panelImage.getWidth() >> 1);
        int arrowBaseY = 65 + panelImage.getHeight() - 10;
        int halfW = lvPointImage.getWidth() >> 1;
        int halfH = lvPointImage.getHeight() >> 1;

        // Normal frame from the left column of the sheet; when pulsed, the pressed frame from the
        // right column is drawn 2 px further out and the flag is cleared.
        if (!upArrowPulse) {
            DrawUtil.drawImagePart(graphics, lvPointImage, cx, 75, 0, 0, halfW, halfH);
        } else if (upArrowPulse) {
            DrawUtil.drawImagePart(graphics, lvPointImage, cx, 73, halfW, 0, halfW, halfH);
            upArrowPulse = false;
        }

        if (!downArrowPulse) {
            DrawUtil.drawImagePart(graphics, lvPointImage, cx, arrowBaseY, 0, halfH, halfW, halfH);
        } else if (downArrowPulse) {
            DrawUtil.drawImagePart(graphics, lvPointImage, cx, arrowBaseY + 2, halfW, halfH, halfW, halfH);
            downArrowPulse = false;
        }
    }

    /**
     * Draws the ten shop entries as 20 px rows starting at y 90 + songScroll * 20; only rows with
     * y in 90..229, seven at most, are drawn, the others just advance y.
     */
    private void drawSongList() {
        int y = 90 + songScroll * 20;
        int listWidth = panelImage.getWidth() - 10;
        boolean owned = false;

        for (int i = 0; i < songTitles.length; i++) {
            // Entries 0 to 7 are songs whose ownership picks both the text colour and the half of
            // crystalImage drawn (top half not owned, bottom half owned); the last two entries
            // show counts instead.
            if (i < songTitles.length - 2 && GoodsStore.getInstance().isOwned(i)) {
                owned = true;
                graphics.setColor(0x74a8d0);
            } else {
                owned = false;
                graphics.setColor(0x9fadae);
            }

            // With songScroll -3, entry 3 lands at y 90 and is the first drawn; entries 0 to 2 sit
            // above the list.
            if (y >= 90 && y < 230) {
                if (i < songTitles.length - 2) {
                    DrawUtil.drawImagePart(graphics, crystalImage, 65, y, 0,
                                  (crystalImage.getHeight() >> 1) * (owned ? 1 : 0),
                                  crystalImage.getWidth(), crystalImage.getHeight() >> 1);
                } else if (i == songTitles.length - 2) {
                    DrawUtil.drawNumber(graphics, goodsNumImage,
                               GoodsStore.getInstance().bonusCount,
                               65 + (crystalImage.getWidth() >> 1), y + 2, 17);
                } else if (i == songTitles.length - 1) {
                    DrawUtil.drawNumber(graphics, goodsNumImage,
                               GoodsStore.getInstance().hintCount,
                               65 + (crystalImage.getWidth() >> 1), y + 2, 17);
                }

                // The highlighted entry gets three nested outlines and a green title.
                if (i == songCursor) {
                    graphics.setColor(0x5ab9f1);
                    graphics.drawRect(60, y - 4, listWidth, 20);
                    graphics.setColor(0x1A569F);
                    graphics.drawRect(61, y - 3, listWidth - 2, 18);
                    graphics.setColor(0x064070);
                    graphics.drawRect(62, y - 2, listWidth - 4, 16);
                    graphics.setColor(0xa5e35a);
                }
                Globals.bitmapFont.drawString(graphics, songTitles[i], 90, y, 20);
                y += 20;
            } else {
                y += 20;
            }
        }
    }

    /**
     * Settings scene: plays the opening curtain, then the menu. The fire button is drawn only on
     * the help and return rows, the only rows activateMenuItem acts on.
     */
    private void drawSettingsScene() {
        boolean done = drawIntroFrame();
        if (done) drawMenu();

        if (menuIndex < menuLabels.length - 2) {
            Globals.buttonBar.paintButtons(graphics, -1, -1, 1);
        } else {
            Globals.buttonBar.paintButtons(graphics, -1, 0, 1);
        }
    }

    /**
     * Redraws the song screen as the backdrop and advances the curtain by one step; returns true
     * once fully open.
     */
    private boolean drawIntroFrame() {
        drawBackground();
        drawArrows();
        drawCarousel();
        drawDifficulty();
        drawSongInfo();
        return runIntroSequence();
    }

    /**
     * Uses phase as a frame counter: phases 0 and 1 draw nothing, 2 draws half of the line image
     * at y 160, 3 to 5 open the band to heights 5, 69 and 130, and from 6 onwards the full panel y
     * 84..236 is drawn and phase stops increasing.
     */
    private boolean runIntroSequence() {
        if (phase >= frameOffsets[0].length) {
            if (phase == 2) {
                DrawUtil.drawImagePart(graphics, lineImage, 0, 160, 0, 0,
                              lineImage.getWidth(), lineImage.getHeight() >> 1);
            } else if (phase == 3) {
                drawCurtain(5);
            } else if (phase == 4) {
                drawCurtain(69);
            } else if (phase == 5) {
                drawCurtain(130);
            } else {
                graphics.setColor(0);
                graphics.fillRect(0, 84, 240, 152);
                // Anchor 36 is bottom-left, so the line image sits just above the panel's top edge
                // at y 84; the copy drawn with transform 3 is top-anchored at its bottom edge y
                // 236.
                graphics.drawImage(lineImage, 0, 84, 36);
                DrawUtil.drawImageRegion(graphics, lineImage, 0, 0,
                              lineImage.getWidth(), lineImage.getHeight(), 3, 0, 236, 20);
                return true;
            }
        }

        phase++;
        return false;
    }

    /**
     * Fills a black band of the given height centred on y 160, edged by the line image above and
     * its transformed copy below; height 130 covers y 95 to 224.
     */
    private void drawCurtain(int height) {
        graphics.setColor(0);
        graphics.fillRect(0, 160 - (height >> 1), 240, height);
        graphics.drawImage(lineImage, 0, 160 - (height >> 1), 36);
        DrawUtil.drawImageRegion(graphics, lineImage, 0, 0, lineImage.getWidth(), lineImage.getHeight(), 3, 0, 160 + (height >> 1), 20);
    }

    /**
     * Same step sequence as runIntroSequence, used for the help scene.
     */
    private boolean runOutroSequence() {
        if (phase >= 2) {
            if (phase == 2) {
                DrawUtil.drawImagePart(graphics, lineImage, 0, 160, 0, 0,
                              lineImage.getWidth(), lineImage.getHeight() >> 1);
            } else if (phase == 3) {
                drawCurtainShort(5);
            } else if (phase == 4) {
                drawCurtainShort(69);
            } else if (phase == 5) {
                drawCurtainShort(130);
            } else {
                graphics.setColor(0);
                graphics.fillRect(0, 84, 240, 152);
                graphics.drawImage(lineImage, 0, 84, 36);
                DrawUtil.drawImageRegion(graphics, lineImage, 0, 0,
                              lineImage.getWidth(), lineImage.getHeight(), 3, 0, 236, 20);
                return true;
            }
        }

        phase++;
        return false;
    }

    private void drawCurtainShort(int height) {
        graphics.setColor(0);
        graphics.fillRect(0, 160 - (height >> 1), 240, height);
        graphics.drawImage(lineImage, 0, 160 - (height >> 1), 36);
        DrawUtil.drawImageRegion(graphics, lineImage, 0, 0, lineImage.getWidth(), lineImage.getHeight(), 3, 0, 160 + (height >> 1), 20);
    }

    /**
     * Mode scene: carousel and difficulty stay visible while the lower area shows the two mode
     * buttons.
     */
    private void drawModeScene() {
        drawBackground();
        drawArrows();
        drawCarousel();
        drawPointer();
        drawDifficulty();
        drawModeButtons();
        drawUnlockMessage(false);
        Globals.buttonBar.paintButtons(graphics, -1, 4, 1);
    }

    /**
     * Each mode button is roundIcon plus a transformed copy to its right; the chosen mode plays
     * its icon frames and gets the start box under its label.
     */
    private void drawModeButtons() {
        graphics.setColor(0xee8e41);
        Globals.bitmapFont.drawString(graphics, "\u9009\u62e9\u6e38\u620f\u6a21\u5f0f", 5, 197, 0);  // select mode
        graphics.drawLine(0, 209, 240, 209);
        graphics.drawImage(bannerImage, 0, 212, 0);

        // song king mode button
        graphics.drawImage(roundIcon, 48, 228, 0);
        DrawUtil.drawImageRegion(graphics, roundIcon, 0, 0, roundIcon.getWidth(), roundIcon.getHeight(), 2, 53 + roundIcon.getWidth() - 5, 228, 0);

        // dance king mode button
        graphics.drawImage(roundIcon, 148, 228, 0);
        DrawUtil.drawImageRegion(graphics, roundIcon, 0, 0, roundIcon.getWidth(), roundIcon.getHeight(), 2, 153 + roundIcon.getWidth() - 5, 228, 0);

        if (modeIndex == 0) {
            graphics.drawImage(gwImages[frameTick % gwImages.length], 53, 233, 0);
        } else {
            graphics.drawImage(gwImages[0], 53, 233, 0);
        }

        if (modeIndex == 1) {
            graphics.drawImage(wwImages[frameTick % wwImages.length], 153, 233, 0);
        } else {
            graphics.drawImage(wwImages[0], 153, 233, 0);
        }

        graphics.setColor(0xCE97E8);
        Globals.bitmapFont.drawString(graphics, "\u6b4c\u738b\u6a21\u5f0f", 46, 275, 0);   // song king mode
        Globals.bitmapFont.drawString(graphics, "\u821e\u738b\u6a21\u5f0f", 146, 275, 0);  // dance king mode

        if (modeIndex == 0) {
            startButton.paint(graphics, 42, 271);
        } else {
            startButton.paint(graphics, 142, 271);
        }

        // Advanced once per drawn frame, so the chosen icon cycles through its three frames.
        frameTick++;
    }

    /**
     * Song list scene; also shows the gift notice when pendingUnlockIndex has been set.
     */
    private void drawSongScene() {
        drawBackground();
        drawArrows();
        drawCarousel();
        drawPointer();
        drawDifficulty();
        drawSongInfo();
        drawUnlockMessage(true);
        Globals.buttonBar.paintButtons(graphics, 3, 0, 6);
        if (pendingUnlockIndex >= 0) {
            // The notice names song pendingUnlockIndex + 2 because store indices are song indices
            // shifted by two.
            Globals.sceneManager.push(new BorderedPanel(
                "\u606d\u559c\u60a8\u83b7\u5f97\u91d1\u676f\uff0c\u8d60\u9001\u60a8\u7684\u201c"  // congratulations you got a golden cup gifting your "
                + Globals.songs[pendingUnlockIndex + 2].title
                + "\u201d\u6b4c\u66f2\u5df2\u5f00\u542f\u3002",  // song has been unlocked.
                30, 240, 180, 34));
            pendingUnlockIndex = -1;
        }
    }

    /**
     * Draws the difficulty selector; songs 0 and 1 show none.
     */
    private void drawDifficulty() {
        if (selectedIndex < 2) return;
        graphics.drawImage(lvBackImage, 140, 40, 0);
        int[] colors = {0xad7be7, 0xad7be7, 0xd7c679, 0xd7c679};
        // pulseTick % 4 gives two frames purple then two frames gold.
        graphics.setColor(colors[pulseTick % 4]);
        pulseTick++;
        Globals.bitmapFont.drawString(graphics, difficultyNames[difficultyIndex], 154, 55, 33);
        int halfW = lvPointImage.getWidth() >> 1;
        int halfH = lvPointImage.getHeight() >> 1;

        // Same one-frame pressed-arrow scheme as drawPanel, at a fixed spot next to the difficulty
        // name.
        if (!upArrowPulse) {
            DrawUtil.drawImagePart(graphics, lvPointImage, 168, 43, 0, 0, halfW, halfH);
        } else if (upArrowPulse) {
            DrawUtil.drawImagePart(graphics, lvPointImage, 168, 41, halfW, 0, halfW, halfH);
            upArrowPulse = false;
        }

        if (!downArrowPulse) {
            DrawUtil.drawImagePart(graphics, lvPointImage, 168, 49, 0, halfH, halfW, halfH);
        } else if (downArrowPulse) {
            DrawUtil.drawImagePart(graphics, lvPointImage, 168, 51, halfW, halfH, halfW, halfH);
            downArrowPulse = false;
        }
    }

    /**
     * The two tutorial songs show only the score and grade of their first difficulty; other songs
     * get the full four-row table with the selected row highlighted.
     */
    private void drawSongInfo() {
        if (selectedIndex == Globals.songKingTutorialIndex) {
            DrawUtil.drawImagePart(graphics, scoreWordImage, 21, 206, 0, 0,
                          scoreWordImage.getWidth(), scoreWordImage.getHeight() / 2);
            DrawUtil.drawImagePart(graphics, scoreWordImage, 21, 260, 0,
                          scoreWordImage.getHeight() / 2, scoreWordImage.getWidth(), scoreWordImage.getHeight() / 2);
            graphics.setColor(0xb5ef08);
            Globals.bitmapFont.drawString(graphics,
                                    new StringBuffer().append("").append(Globals.songs[selectedIndex].bestScores[0]).toString(),
                                    186, 275, 40);

            if (Globals.songs[selectedIndex].bestGrades[0] != Globals.noGrade) {
                graphics.drawImage(gradeImages[selectedIndex], 150, 223, 3);
            }
            return;
        }

        if (selectedIndex == Globals.danceKingTutorialIndex) {
            DrawUtil.drawImagePart(graphics, scoreWordImage, 21, 206, 0, 0,
                          scoreWordImage.getWidth(), scoreWordImage.getHeight() / 2);
            DrawUtil.drawImagePart(graphics, scoreWordImage, 21, 260, 0,
                          scoreWordImage.getHeight() / 2, scoreWordImage.getWidth(), scoreWordImage.getHeight() / 2);
            graphics.setColor(0xb5ef08);
            Globals.bitmapFont.drawString(graphics,
                                    new StringBuffer().append("").append(Globals.songs[selectedIndex].bestScores[0]).toString(),
                                    186, 275, 40);

            if (Globals.songs[selectedIndex].bestGrades[0] != Globals.noGrade) {
                graphics.drawImage(gradeImages[selectedIndex], 150, 223, 3);
            }
            return;
        }

        graphics.setColor(0x31053c);
        // The highlight band grows one pixel per side each frame after a difficulty change, up to
        // 7, centred 8 px above the row's line: for row 1 it ends as y 228 to 241.
        int blinkOffset = pulseTick < 7 ? pulseTick : 7;
        graphics.fillRect(0, 226 + 17 * difficultyIndex - 8 - blinkOffset,
                          240, blinkOffset * 2);
        graphics.setColor(0xffa5a5);
        Globals.bitmapFont.drawString(graphics, columnHeaders[0], 21, 206, 36);
        Globals.bitmapFont.drawString(graphics, columnHeaders[1], 120, 206, 33);
        Globals.bitmapFont.drawString(graphics, columnHeaders[2], 186, 206, 36);
        graphics.drawLine(0, 208, 240, 208);

        // Rows are 17 px apart with their base line at y 226, 243, 260 and 277; the same spacing
        // is used by the tap test in onPointerSongList.
        for (int i = 0; i < 4; i++) {
            graphics.setColor(0x391800);
            graphics.drawLine(0, 226 + 17 * i, 240, 226 + 17 * i);
            graphics.setColor(0xe7bd6b);
            Globals.bitmapFont.drawString(graphics, difficultyNames[i], 21, 226 + 17 * i - 2, 36);
            graphics.setColor(0xb5ef08);
            Globals.bitmapFont.drawString(graphics,
                                    new StringBuffer().append("").append(Globals.songs[selectedIndex].bestScores[i]).toString(),
                                    150, 226 + 17 * i - 2, 40);

            if (Globals.songs[selectedIndex].bestGrades[i] != Globals.noGrade) {
                graphics.drawImage(gradeSmallImages[Globals.songs[selectedIndex].bestGrades[i]], 190, 226 + 17 * i, 36);
            }
        }
    }

    /**
     * Draws the two carousel pointers with a slow wobble and swaps in the highlighted image while
     * a slide timer runs.
     */
    private void drawPointer() {
        if (wobbleToggle) {
            --pointWobbleX;
            ++pointWobbleStep;
        }
        wobbleToggle = !wobbleToggle;

        // Only one timer counts down per frame, leftTimer first, so each stays on for four frames
        // after a slide starts.
        if (leftTimer > 0) {
            --leftTimer;
        } else if (rightTimer > 0) {
            --rightTimer;
        }

        // Reset points for the wobble: x cycles 0, -1, -2 and the step cycles 0, 1, 2.
        if (pointWobbleX == -3) pointWobbleX = 0;
        if (pointWobbleStep == 3) pointWobbleStep = 0;

        if (rightTimer > 0) {
            graphics.drawImage(pointImages[1], 61 + pointWobbleX, 96, 24);
        } else {
            graphics.drawImage(pointImages[0], 61 + pointWobbleX, 96, 24);
        }

        if (leftTimer > 0) {
            DrawUtil.drawImageRegion(graphics, pointImages[1], 0, 0,
                            pointImages[0].getWidth(), pointImages[0].getHeight(), 2,
                            170 + pointWobbleStep, 96, 0);
        } else {
            DrawUtil.drawImageRegion(graphics, pointImages[0], 0, 0,
                            pointImages[0].getWidth(), pointImages[0].getHeight(), 2,
                            170 + pointWobbleStep, 96, 0);
        }
    }

    /**
     * Clears the screen and draws the backdrop, the icon and the top fifth of songWordImage, which
     * holds five equal rows.
     */
    private void drawBackground() {
        graphics.setColor(0);
        graphics.fillRect(0, 0, 240, 320);
        graphics.drawImage(backImage, 0, 0, 0);
        graphics.drawImage(loadingIcon, -5, 0, 20);
        DrawUtil.drawImagePart(graphics, songWordImage, 60, 10, 0, 0,
                      songWordImage.getWidth(), songWordImage.getHeight() / 5);
    }

    /**
     * Two-frame slide to the next song: the first call shifts the discs 20 px left, the second
     * advances selectedIndex with wrap to 0, rebuilds both marquees, shifts 15 px right, ends the
     * slide and zeroes phase.
     */
    private int animateNextSong() {
        int offsetX = 0;
        if (slidingNext) {
            if (phase == 0) {
                offsetX = -20;
                ++phase;
            } else if (phase == 1) {
                selectedIndex = (selectedIndex + 1 >= Globals.songs.length) ? 0 : selectedIndex + 1;
                titleMarquee = new MarqueeText(Globals.songs[selectedIndex].title, 60, 55, 60);
                artistMarquee = new MarqueeText(Globals.songs[selectedIndex].artist, 140, 147, 36);
                offsetX = 15;
                slidingNext = false;
                phase = 0;
            }
        }
        return offsetX;
    }

    /**
     * Mirror of animateNextSong for the previous song: shift right 20, then step back with wrap to
     * the last song and shift left 15.
     */
    private int animatePrevSong() {
        int offsetX = 0;
        if (slidingPrev) {
            if (phase == 0) {
                offsetX = 20;
                ++phase;
            } else if (phase == 1) {
                selectedIndex = (selectedIndex - 1 < 0) ? Globals.songs.length - 1 : selectedIndex - 1;
                titleMarquee = new MarqueeText(Globals.songs[selectedIndex].title, 60, 55, 60);
                artistMarquee = new MarqueeText(Globals.songs[selectedIndex].artist, 140, 147, 36);
                offsetX = -15;
                slidingPrev = false;
                ++phase;
            }
        }
        return offsetX;
    }

    /**
     * Draws the previous, current and next discs, shifted while a slide is running, plus the
     * artist banner and lock for ordinary songs.
     */
    private void drawCarousel() {
        int offset = 0;
        if (slidingNext) {
            offset = animateNextSong();
        } else if (slidingPrev) {
            offset = animatePrevSong();
        }

        // Neighbours wrap across the ten carousel images: with selectedIndex 0 the left disc is 9
        // and the right disc 1.
        int prev = selectedIndex - 1 < 0 ? cdImages.length - 1 : selectedIndex - 1;
        int next = selectedIndex + 1 >= cdImages.length ? 0 : selectedIndex + 1;

        // Anchor 24 is top-right, so the left disc ends at x 53; the centre and right discs start
        // at x 57 and 181.
        graphics.drawImage(cdImages[prev], buttonX[0] + offset, 58, 24);
        graphics.drawImage(cdBackImages[selectedIndex], buttonX[1] + offset, 58, 20);

        if (selectedIndex != Globals.songKingTutorialIndex && selectedIndex != Globals.danceKingTutorialIndex) {
            drawNameBanner();
        }

        graphics.drawImage(cdImages[next], buttonX[2] + offset, 58, 20);

        // The lock is centred on the current disc when the store doesn't own the item
        // selectedIndex - 2; the two tutorial songs never show it.
        if (selectedIndex != Globals.songKingTutorialIndex && selectedIndex != Globals.danceKingTutorialIndex
                && !GoodsStore.getInstance().isOwned(selectedIndex - 2)) {
            graphics.drawImage(lockImage, buttonX[1] + cdImages[0].getWidth() / 2,
                               58 + cdImages[0].getHeight() / 2, 3);
        }

        graphics.setColor(0xFFFFFF);
        titleMarquee.drawScrolling(graphics);
    }

    /**
     * The artist marquee over its name plate; only drawn for ordinary songs.
     */
    private void drawNameBanner() {
        graphics.drawImage(nameBackImage, 126, 147, 36);
        graphics.setColor(0xaf6b40);
        artistMarquee.drawScrolling(graphics);
    }

    /**
     * Idle glow at y 193, switched to the slide images while the carousel moves; each right-side
     * copy is drawn with transform 2 and anchored at its right edge.
     */
    private void drawArrows() {
        if (!slidingNext && !slidingPrev) {
            graphics.drawImage(lightImages[0], 3, 193, 36);
            DrawUtil.drawImageRegion(graphics, lightImages[0], 0, 0,
                            lightImages[0].getWidth(),
                            lightImages[0].getHeight(), 2,
                            231, 193, 40);
        } else if (phase == 0) {
            graphics.drawImage(lightImages[2], 0, 152, 36);
            DrawUtil.drawImageRegion(graphics, lightImages[2], 0, 0,
                            lightImages[2].getWidth(),
                            lightImages[2].getHeight(), 2,
                            240, 152, 40);
        } else {
            graphics.drawImage(lightImages[1], 0, 167, 36);
            DrawUtil.drawImageRegion(graphics, lightImages[1], 0, 0,
                            lightImages[1].getWidth(),
                            lightImages[1].getHeight(), 2,
                            240, 167, 40);
        }
    }

    /**
     * Key 4/right picks the second mode and 4/left the first; 5/fire starts play and -7 returns to
     * the song list. Key codes 50, 52, 53, 54 and 56 are the MIDP number keys 2, 4, 5, 6 and 8.
     */
    private void onKeyModeScene(int keyCode) {
        switch (keyCode) {
            case -7:
                setState(0);
                break;
            case -5: case 53:
                confirmSong();
                break;
            case -4: case 54:
                modeIndex = 1;
                startButton = new BorderBox(54, 18, 2, 0xcd7013, 0xffd9b5);
                break;
            case -3: case 52:
                modeIndex = 0;
                startButton = new BorderBox(54, 18, 2, 0xcd7013, 0xffd9b5);
                break;
        }
    }

    /**
     * Stores the chosen difficulty in the song's slot, then opens GameScreen for mode 0 or
     * DanceScreen for mode 1 and records which one in normalModeSelected.
     */
    private void confirmSong() {
        Globals.songs[selectedIndex].slot = difficultyIndex;
        GameScreen2.notesRunning = true;
        if (modeIndex == 0) {
            normalModeSelected = true;
            Globals.sceneManager.setScene(new GameScreen(Globals.songs[selectedIndex]));
        } else {
            normalModeSelected = false;
            Globals.sceneManager.setScene(new DanceScreen(Globals.songs[selectedIndex]));
        }
    }

    /**
     * Input is ignored while the preview thread holds the lock, and one key press is spent
     * clearing the notice box; otherwise the key goes to the handler for the current state.
     */
    public final void onKeyPressed(int keyCode) {
        if (locked) return;
        if (skipInput) {
            skipInput = false;
            return;
        }

        switch (state) {
            case 0:
                onKeySongList(keyCode);
                return;
            case 1:
                onKeyMenuScene(keyCode);
                return;
            case 2:
                onKeyModeScene(keyCode);
                return;
            case 3:
                // The help scene reacts only to -7, which goes back to the settings menu.
                if (keyCode == -7) {
                    setState(1);
                }
                break;
            case 4:
                onKeyShopScene(keyCode);
                break;
        }
    }

    /**
     * Keys 2 and 8 move the shop cursor, 5/fire buys or reports the entry, -7 returns to the song
     * list.
     */
    private void onKeyShopScene(int keyCode) {
        switch (keyCode) {
            case -7:
                setState(0);
                break;
            case -5: case 53:
                selectSongItem();
                break;
            case -2: case 56:
                moveCursorDown();
                return;
            case -1: case 50:
                moveCursorUp();
                return;
        }
    }

    /**
     * Moves the cursor up one entry; while the list is scrolled down, the list scrolls with it, so
     * the highlight stays on the same visible row.
     */
    private void moveCursorUp() {
        upArrowPulse = true;
        if (songScroll < 0) {
            songCursor--;
            songScroll++;
        } else if (songCursor > 6) {
            songCursor--;
            songScroll++;
        } else if (songCursor > 0) {
            songCursor--;
        }
    }

    /**
     * Moves the cursor down freely until it reaches visible row 6, the last of seven; after that
     * each step scrolls the list too. From cursor 6 at scroll 0 the next press gives cursor 7 and
     * scroll -1, still visible row 6.
     */
    private void moveCursorDown() {
        downArrowPulse = true;
        if (songCursor + songScroll < 6) {
            songCursor++;
        } else if (songCursor < songTitles.length - 1) {
            songCursor++;
            songScroll--;
        }
    }

    /**
     * The last two entries open SmsSendPanel with BonusAward or BonusPowerup; entries 0 to 7 show
     * a notice if already owned, otherwise open SmsSendPanel with a BitFlagAchievement for that
     * index.
     */
    private void selectSongItem() {
        if (songCursor == songTitles.length - 2) {
            SmsSendPanel.getInstance().open(new BonusAward());
        } else if (songCursor == songTitles.length - 1) {
            SmsSendPanel.getInstance().open(new BonusPowerup());
        } else {
            if (GoodsStore.getInstance().isOwned(songCursor)) {
                Globals.sceneManager.push(new BorderedPanel(
                    "\u5df2\u7ecf\u5f00\u542f\u4e86",  // already unlocked
                    30, 240, 180, 20));
            } else {
                SmsSendPanel.getInstance().open(new BitFlagAchievement(songCursor));
            }
        }
    }

    /**
     * -7 saves through ResourceUtil.saveFlag and returns to the song list; 4 and 6 change the
     * highlighted row's value; 2 and 8 move between rows 0 and 4 without wrapping.
     */
    private void onKeyMenuScene(int keyCode) {
        switch (keyCode) {
            case -7:
                ResourceUtil.saveFlag();
                setState(0);
                break;
            case -5: case 53:
                activateMenuItem();
                break;
            case -4: case 54:
                nextEffect();
                return;
            case -3: case 52:
                previousEffect();
                return;
            case -2: case 56:
                if (menuIndex < menuLabels.length - 1) {
                    menuIndex++;
                    return;
                }
                break;
            case -1: case 50:
                if (menuIndex > 0) {
                    menuIndex--;
                    return;
                }
                break;
        }
    }

    /**
     * Row 0 steps the effect back with wrap (0 becomes 3), row 1 lowers volume, row 2 toggles
     * vibration; rows 3 and 4 do nothing.
     */
    private void previousEffect() {
        if (menuIndex == 0) {
            Globals.effectIndex--;
            if (Globals.effectIndex < 0) {
                Globals.effectIndex = effectNames.length - 1;
            }
        } else if (menuIndex == 1) {
            AudioPlayer.getInstance().volumeDown();
        } else if (menuIndex == 2) {
            Globals.vibrationOn = !Globals.vibrationOn;
        }
    }

    /**
     * Row 0 steps the effect forward with wrap (3 becomes 0), row 1 raises volume, row 2 toggles
     * vibration; rows 3 and 4 do nothing.
     */
    private void nextEffect() {
        if (menuIndex == 0) {
            Globals.effectIndex++;
            if (Globals.effectIndex > effectNames.length - 1) {
                Globals.effectIndex = 0;
            }
        } else if (menuIndex == 1) {
            AudioPlayer.getInstance().volumeUp();
        } else if (menuIndex == 2) {
            Globals.vibrationOn = !Globals.vibrationOn;
        }
    }

    /**
     * Only the last two rows act: row 3 opens help, row 4 turns sound back on and replaces this
     * screen with MainMenu.
     */
    private void activateMenuItem() {
        if (menuIndex == menuLabels.length - 2) {
            setState(3);
        } else if (menuIndex == menuLabels.length - 1) {
            AudioPlayer.getInstance().soundOn = true;
            Globals.sceneManager.setScene(new MainMenu());
        }
    }

    /**
     * -7 opens the shop, -6 the settings, 5/fire selects the song, 4 and 6 slide the carousel, 2
     * and 8 change difficulty.
     */
    private void onKeySongList(int keyCode) {
        switch (keyCode) {
            case -7:
                setState(4);
                break;
            case -6:
                setState(1);
                return;
            case -5: case 53:
                selectCurrentSong();
                return;
            case -4: case 54:
                slideToNextSong();
                return;
            case -3: case 52:
                slideToPrevSong();
                return;
            case -2: case 56:
                nextDifficulty();
                return;
            case -1: case 50:
                previousDifficulty();
                return;
        }
    }

    /**
     * Ignored on the two tutorial songs; otherwise steps up with wrap (row 0 becomes 3) and
     * restarts the highlight animation.
     */
    private void previousDifficulty() {
        if (selectedIndex != Globals.songKingTutorialIndex && selectedIndex != Globals.danceKingTutorialIndex) {
            upArrowPulse = true;
            pulseTick = 0;
            difficultyIndex = (difficultyIndex - 1 < 0) ? difficultyNames.length - 1 : difficultyIndex - 1;
        }
    }

    /**
     * Ignored on the two tutorial songs; otherwise steps down with wrap (row 3 becomes 0) and
     * restarts the highlight animation.
     */
    private void nextDifficulty() {
        if (selectedIndex != Globals.songKingTutorialIndex && selectedIndex != Globals.danceKingTutorialIndex) {
            downArrowPulse = true;
            pulseTick = 0;
            difficultyIndex = (difficultyIndex + 1 >= difficultyNames.length) ? 0 : difficultyIndex + 1;
        }
    }

    /**
     * Starts a slide only when none is running. The preview is stopped and tickCount zeroed, so
     * the new song's preview starts 20 ticks later.
     */
    private void slideToPrevSong() {
        if (!slidingPrev && !slidingNext) {
            slidingPrev = true;
            phase = 0;
            tickCount = 0;
            rightTimer = 4;
            leftTimer = 0;
            AudioPlayer.getInstance().stop();
        }
    }

    private void slideToNextSong() {
        if (!slidingPrev && !slidingNext) {
            slidingNext = true;
            phase = 0;
            tickCount = 0;
            rightTimer = 0;
            leftTimer = 4;
            AudioPlayer.getInstance().stop();
        }
    }

    /**
     * Tutorial songs start GameScreen2 at once on slot 0; an ordinary song that isn't owned opens
     * the shop and its purchase panel, and an owned one goes to mode selection.
     */
    private void selectCurrentSong() {
        if (selectedIndex == Globals.songKingTutorialIndex) {
            Globals.songs[selectedIndex].slot = 0;
            normalModeSelected = true;
            Globals.sceneManager.setScene(new GameScreen2(Globals.songs[selectedIndex], true));
            return;
        }
        if (selectedIndex == Globals.danceKingTutorialIndex) {
            Globals.songs[selectedIndex].slot = 0;
            normalModeSelected = false;
            Globals.sceneManager.setScene(new GameScreen2(Globals.songs[selectedIndex], false));
            return;
        }
        if (!GoodsStore.getInstance().isOwned(selectedIndex - 2)) {
            setState(4);
            SmsSendPanel.getInstance().open(new BitFlagAchievement(selectedIndex - 2));
        } else {
            setState(2);
        }
    }

    /**
     * Performs the entry setup for the new state, then sets state and zeroes phase, which restarts
     * any curtain animation.
     */
    private void setState(int newState) {
        switch (newState) {
            case 0:
                panelImage = null;
                AudioPlayer.getInstance().soundOn = true;
                // tickCount is zeroed only when the player isn't in state 400, so a running
                // preview carries on and no second one is started.
                if (AudioPlayer.getInstance()
                        .getPlayerState() != 400) {
                    tickCount = 0;
                }
                break;
            case 1:
                AudioPlayer.getInstance().stop();
                AudioPlayer.getInstance().soundOn = false;
                break;
            case 2:
                startButton = new BorderBox(54, 18, 2, 0xcd7013, 0xffd9b5);
                modeIndex = 0;
                break;
            case 3:
                // Lines are rebuilt on every entry, and scrolling restarts with the first line at
                // y 160.
                helpLines = imageLoader.splitAndWrap(Globals.helpText, '|', 230);
                lyricScroll = -160;
                break;
            case 4:
                AudioPlayer.getInstance().stop();
                AudioPlayer.getInstance().soundOn = false;
                songCursor = 0;
                songScroll = 0;
                // The shop needs the panel image, so it is rebuilt on every entry to state 4.
                buildGradient();
                break;
        }

        state = newState;
        phase = 0;
    }

    /**
     * Drawn only while skipInput is set; the song scene uses the first pair of messages and the
     * mode scene the second pair.
     */
    private void drawUnlockMessage(boolean showNext) {
        if (!skipInput) return;
        graphics.setColor(0x0000ff);
        graphics.fillRect(16, 203, 208, 40);
        graphics.setColor(0xffff00);
        graphics.drawRect(16, 203, 208, 40);
        if (showNext) {
            Globals.bitmapFont.drawString(graphics, tutorialMessages[0], 120, 209, 17);
            Globals.bitmapFont.drawString(graphics, tutorialMessages[1], 120, 223, 17);
        } else {
            Globals.bitmapFont.drawString(graphics, tutorialMessages[2], 120, 209, 17);
            Globals.bitmapFont.drawString(graphics, tutorialMessages[3], 120, 223, 17);
        }
    }

    /**
     * Per-tick work: states 0 and 2 advance the preview counter, state 3 scrolls the help text.
     */
    public final void onUpdate() {
        switch (state) {
            case 0:
            case 2:
                tickSongPreview();
                return;
            case 3:
                scrollLyrics();
                break;
        }
    }

    /**
     * When the counter reaches exactly 20 the preview starts; after that it keeps counting past
     * 20, so nothing more happens until a reset sets it back to 0.
     */
    private void tickSongPreview() {
        tickCount++;
        if (tickCount != 20) return;

        // The instance initializer locks input and starts the thread as soon as it is created; run
        // unlocks once playback has started.
        new Thread() {
            private final SongSelectCanvas owner;
            {
                this.owner = SongSelectCanvas.this;
                setLocked(owner, true);
                start();
            }

            public final void run() {
                // Songs 2 and 3 play as looped MP3 and every other song as looped MIDI, each file
                // named by its fileBase.
                if (getSelectedIndex(owner) != 2 && getSelectedIndex(owner) != 3) {
                    AudioPlayer.getInstance().playLooped(
                        new StringBuffer().append(Globals.songs[getSelectedIndex(owner)].fileBase).append(".mid").toString(),
                        "audio/midi", -1);
                } else {
                    AudioPlayer.getInstance().playLooped(
                        new StringBuffer().append(Globals.songs[getSelectedIndex(owner)].fileBase).append(".mp3").toString(),
                        "audio/mpeg", -1);
                }
                AudioPlayer.getInstance().resume();
                setLocked(owner, false);
            }
        };
    }

    /**
     * Moves the help text up 2 px per tick and restarts it below the clip once all lines have
     * passed: with 20 lines the limit is 280 - 84 = 196, where the last line is at y 70, above the
     * drawn range.
     */
    private void scrollLyrics() {
        lyricScroll += 2;
        if (lyricScroll >= helpLines.length * 14 - 160 + 76) {
            lyricScroll = -160;
        }
    }

    /**
     * Builds a 126x176 panel shading from black at the top to 0x3245a3 at the bottom, one colour
     * per row.
     */
    private void buildGradient() {
        int[] ends = {0x000000, 0x3245a3};
        panelImage = Image.createImage(126, 176);
        gradientColors = new int[176];
        int i = 0;

        while (i < gradientColors.length) {
            int r0 = (ends[0] >> 16) & 0xFF;
            int g0 = (ends[0] >> 8) & 0xFF;
            int b0 = ends[0] & 0xFF;
            int r1 = (ends[1] >> 16) & 0xFF;
            int g1 = (ends[1] >> 8) & 0xFF;
            int b1 = ends[1] & 0xFF;
            // Linear blend from ends[1] at i = 0 to ends[0] at i = 175; for blue at i = 87, 163 +
            // (-163 * 87) / 175 truncates to 163 - 81 = 82.
            int r = r1 + (r0 - r1) * i / (gradientColors.length - 1);
            int g = g1 + (g0 - g1) * i / (gradientColors.length - 1);
            int b = b1 + (b0 - b1) * i / (gradientColors.length - 1);
            gradientColors[i] = r << 16 | g << 8 | b;
            ++i;
        }

        Graphics g = panelImage.getGraphics();
        for (i = 0; i < gradientColors.length; i++) {
            // Rows read the table backwards, so row 0 gets entry 175 (black) and row 175 gets
            // entry 0.
            g.setColor(gradientColors[gradientColors.length - 1 - i]);
            g.drawLine(0, i, 126, i);
        }
    }

    /**
     * Stops the preview while the app is paused.
     */
    public final void onPause() {
        AudioPlayer.getInstance().stop();
    }

    /**
     * Zeroes the counter so the preview starts again 20 ticks after resuming.
     */
    public final void onResume() {
        tickCount = 0;
    }

    /**
     * Same guards as onKeyPressed, then dispatch by state; the help scene reacts only to button 2,
     * which returns to the settings menu.
     */
    public final void onPointerPressed(int x, int y) {
        if (locked) return;
        if (skipInput) {
            skipInput = false;
            return;
        }

        switch (state) {
            case 0:
                onPointerSongList(x, y);
                break;
            case 1:
                onPointerMenu(x, y);
                break;
            case 2:
                onPointerMode(x, y);
                break;
            case 3:
                if (Globals.buttonBar.getTouchedButton(x, y) == 2) {
                    setState(1);
                }
                break;
            case 4:
                onPointerShopScene(x, y);
                break;
        }
    }

    /**
     * Button 2 saves and goes back, button 1 activates the row; then the two arrow areas change
     * the row's value, and any tap in the list picks a row or, if already highlighted, activates
     * it.
     */
    private void onPointerMenu(int x, int y) {
        // Touch rows start 10 px above the drawn label y values 100..220, so rowY + 8 matches the
        // arrows drawn at label y - 2.
        int[] rowY = {90, 120, 150, 180, 210};

        if (Globals.buttonBar.getTouchedButton(x, y) == 2) {
            ResourceUtil.saveFlag();
            setState(0);
            return;
        }

        if (Globals.buttonBar.getTouchedButton(x, y) == 1) {
            activateMenuItem();
            return;
        }

        if (ResourceUtil.inRect(x, y, 185, rowY[menuIndex] + 8,
                                settingPointImage.getWidth(),
                                settingPointImage.getHeight())) {
            nextEffect();
            return;
        }

        if (ResourceUtil.inRect(x, y, 95, rowY[menuIndex] + 8,
                                settingPointImage.getWidth(),
                                settingPointImage.getHeight())) {
            previousEffect();
            return;
        }

        int row = -1;
        if (ResourceUtil.inRect(x, y, 17, rowY[0], 206, 30 * menuLabels.length)) {
            // 30 px per row: a tap at y 165 gives (165 - 90) / 30 = 2, the vibration row.
            row = (y - rowY[0]) / 30;
            if (row >= menuLabels.length) {
                row = menuLabels.length - 1;
            }
        }

        if (row != -1) {
            if (row == menuIndex) {
                activateMenuItem();
                return;
            }
            menuIndex = row;
        }
    }

    /**
     * Tests areas in order: bottom buttons, the centre disc, left and right discs or pointers, the
     * two difficulty arrows, then the score table rows.
     */
    private void onPointerSongList(int x, int y) {
        int leftArrow = 61 - pointImages[0].getWidth();

        if (Globals.buttonBar.getTouchedButton(x, y) == 2) {
            setState(4);
        } else if (Globals.buttonBar.getTouchedButton(x, y) == 0) {
            setState(1);
        } else if (Globals.buttonBar.getTouchedButton(x, y) == 1
                   || ResourceUtil.inRect(x, y, buttonX[1], 58,
                       cdImages[0].getWidth(), cdImages[0].getHeight())) {
            selectCurrentSong();
        } else if (ResourceUtil.inRect(x, y, 0, 58, buttonX[0],
                                       cdImages[0].getHeight())
                   || ResourceUtil.inRect(x, y, leftArrow - 5, 91,
                                          pointImages[0].getWidth() + 10, pointImages[0].getHeight() + 10)) {
            slideToPrevSong();
        } else if (ResourceUtil.inRect(x, y, buttonX[2], 58,
                                       240 - buttonX[2], cdImages[0].getHeight())
                   || ResourceUtil.inRect(x, y, 165, 91,
                                          pointImages[0].getWidth() + 10, pointImages[0].getHeight() + 10)) {
            slideToNextSong();
        } else if (ResourceUtil.inRect(x, y, 168, 43,
                                       lvPointImage.getWidth() >> 1, lvPointImage.getHeight() >> 1)) {
            previousDifficulty();
        } else if (ResourceUtil.inRect(x, y, 168, 49,
                                       lvPointImage.getWidth() >> 1, lvPointImage.getHeight() >> 1)) {
            nextDifficulty();
        } else {
            int row = -1;
            if (ResourceUtil.inRect(x, y, 0, 210, 240, 68)) {
                // 17 px per table row from y 210: a tap at y 250 gives 40 / 17 = 2, so difficulty
                // row 2 is chosen.
                row = (y - 210) / 17;
                if (row >= 4) row = 3;
            }

            if (row != -1) {
                downArrowPulse = true;
                pulseTick = 0;
                difficultyIndex = row;
            }
        }
    }

    /**
     * Button 2 returns to the song list and button 1 starts play; each mode area is twice the icon
     * width to cover the icon and its copy.
     */
    private void onPointerMode(int x, int y) {
        if (Globals.buttonBar.getTouchedButton(x, y) == 2) {
            setState(0);
            return;
        }
        if (Globals.buttonBar.getTouchedButton(x, y) == 1) {
            confirmSong();
            return;
        }
        if (ResourceUtil.inRect(x, y, 48, 228, roundIcon.getWidth() * 2, roundIcon.getHeight())) {
            modeIndex = 0;
            startButton = new BorderBox(54, 18, 2, 0xcd7013, 0xffd9b5);
        } else if (ResourceUtil.inRect(x, y, 148, 228, roundIcon.getWidth() * 2, roundIcon.getHeight())) {
            modeIndex = 1;
            startButton = new BorderBox(54, 18, 2, 0xcd7013, 0xffd9b5);
        }
    }

    /**
     * Button 2 returns to the song list and button 1 acts on the cursor; the small areas above and
     * below the list scroll it, and tapping a list row moves the cursor there or acts on it if it
     * is already there.
     */
    private void onPointerShopScene(int x, int y) {
        if (Globals.buttonBar.getTouchedButton(x, y) == 2) {
            setState(0);
            return;
        }
        if (Globals.buttonBar.getTouchedButton(x, y) == 1) {
            selectSongItem();
        } else if (ResourceUtil.inRect(x, y, 115, 70, 13, 15)) {
            moveCursorUp();
            return;
        } else if (ResourceUtil.inRect(x, y, 115, 226, 13, 15)) {
            moveCursorDown();
            return;
        }

        int row = -1;
        if (ResourceUtil.inRect(x, y, 60, 90, panelImage.getWidth() - 10, 140)) {
            // 20 px visible rows from y 90, capped at row 6; the entry is row - songScroll, so
            // with songScroll -2 a tap on row 3 picks entry 5.
            row = (y - 90) / 20;
            if (row >= 7) {
                row = 6;
            }
        }

        if (row != -1) {
            if (row - songScroll == songCursor) {
                selectSongItem();
            } else {
                songCursor = row - songScroll;
            }
        }
    }

    /**
     * Static accessor the preview thread uses to set the input lock; returns the value it stored.
     */
    public static boolean setLocked(SongSelectCanvas canvas, boolean locked) {
        canvas.locked = locked;
        return locked;
    }

    /**
     * Static accessor the preview thread uses to read the current song when choosing the file to
     * play.
     */
    public static int getSelectedIndex(SongSelectCanvas canvas) {
        return canvas.selectedIndex;
    }
}
