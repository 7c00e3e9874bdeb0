/*
 * Runs one play session of a dance rhythm song: it loads the chart, animations and images while
 * reporting load progress, then drives a five-state screen (intro, play, pause menu, settings,
 * help) from the host's update, render and input callbacks. Input handlers only write nextState,
 * and onUpdate applies it through setState, which runs the entry action of the new state, so a
 * state change takes effect between frames. During play, drawNotes turns the audio clock into
 * songTime and feeds it to every note and to PlayStats. checkSongEnd then uses songTime to pick an
 * end pose, and finally saves best records and hands over to ResultScene. The public static images
 * and arrowAnim are filled in loadResources and set back to null in onExit.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// 游戏场景

public final class DanceScreen extends Window {

    /**
     * Indexed by key-light number; loadResources fills 8 slots but leaves slot 6 (length - 2)
     * null.
     */
    public static Image[] keyLightImages;

    /**
     * Title slide-in; switches itself to STATE_GAME once frameCount passes 32.
     */
    private final static int STATE_INTRO = 0;
    private final static int STATE_GAME = 1;
    /**
     * Pause menu drawn over the frozen play scene; audio is stopped on entry.
     */
    private final static int STATE_MENU = 2;
    /**
     * Shows a SettingWindow, created on entry and disposed when returning to STATE_MENU.
     */
    private final static int STATE_PAUSE_HELP = 3;
    /**
     * Shows scrolling help text in a ScrollingLyrics window, created on entry and disposed when
     * returning to STATE_MENU.
     */
    private final static int STATE_RANK_HELP = 4;
    /**
     * Audio-clock time that maps to songTime 0; 0 means not yet taken, and drawNotes then fills it
     * on its next frame.
     */
    public long startTime;
    /**
     * Kept equal to startTime; pauseOrResume adds songTime to it to find when the clock stopped.
     */
    private long lastTime;
    public SaveData session;
    public KeyState keyHandler = new KeyState();
    public static Animation arrowAnim;
    public Animation dancer;
    public Animation[] mirrorDancers;
    public Animation effectAnim;
    public WordAnimation word;
    public CroppedComboDisplay comboDisplay;
    public KeyButton[] notes;
    public LevelStep2[] noteLists;
    public SettingWindow pauseScreen;
    public ScrollingLyrics helpWindow;
    public ResourceUtil imageLoader = new ResourceUtil();
    public PlayStats playState = new PlayStats();
    /**
     * Time into the song, recomputed each play frame as AudioPlayer.now() minus startTime; 0 marks
     * a fresh start for pauseOrResume.
     */
    public int songTime;
    public static CircleTable circle;

    private BackdropView sceneEffect;
    private Image scoreImage, roundImage, scoreLineImage, numImage;
    public static Image keyNumImage, keyNumBackImage;
    public static Image keepRoundImage, keepLineImage, lineStartImage,
            lineEndImage, crazyLineImage, crazyKuImage, crazyPointImage;
    private Image goodsBackImage, signImage, goodsNumImage, clockImage, timeImage;
    private Image[] rankImages;
    private Image[] goodImages;

    private Animation[] useAnims;
    private int frameCount;
    private MarqueeText titleBar;
    /**
     * Handlers only set nextState; onUpdate copies it into state through setState.
     */
    private int state, nextState = 0;
    private Graphics currentGraphics;
    public final String[] menuItems = {"\u7ee7\u7eed\u6e38\u620f", "\u6e38\u620f\u8bbe\u7f6e", "\u6e38\u620f\u5e2e\u52a9",
            "\u8fd4\u56de\u9009\u6b4c"};
    /**
     * rank is filled by computeRank at song end; menuIndex is the highlighted row of menuItems,
     * kept within 0..3.
     */
    private int rank, menuIndex;
    /**
     * Set once the end-of-song pose is chosen, so checkSongEnd and drawDancer stop resetting the
     * dancer.
     */
    private boolean endPoseSet = false;

    public DanceScreen(SaveData s) {
        rank = 0;
        session = s;
    }

    /** 读取谱面数据 */
    public final void loadTracks(int level) {
        try {
            // The chart path is the session's fileBase joined with the per-level song file name.
            String fileName = session.fileBase + Globals.songFiles[level];
            DataInputStream d = new DataInputStream(getClass().getResourceAsStream(fileName));
            // The stream starts with a short count, followed by that many records; each record is
            // a step list, a type byte, then the note's own data.
            int count = d.readShort();
            KeyButton[] tracks = new KeyButton[count];
            LevelStep2[] noteLists = new LevelStep2[count];
            for (int i = 0; i < noteLists.length; i++) {
                noteLists[i] = new LevelStep2();
                noteLists[i].readFrom(d);
                // The low nibble of the type byte picks the note class and becomes extra; the high
                // nibble is passed to the constructor. Example: 0x3d has low nibble 13, so it
                // becomes a RingNote built with 3.
                int noteType = d.readByte() & 0xff;

                if (fileName.equals("/sound/fatherhard.fs")) {
                    // For this one chart every type byte is replaced by 0x5d, which gives a
                    // RingNote built with 5.
                    noteType = 0x5d;
                }

                if ((noteType & 0xf) == 0) {
                    tracks[i] = new Actor(word, noteType >> 4 & 0xf);
                } else if ((noteType & 0xf) == 13) {
                    tracks[i] = new RingNote(word, noteType >> 4 & 0xf);
                } else {
                    tracks[i] = new NoteTarget(word, noteType >> 4 & 0xf);
                }
                tracks[i].extra = noteType & 0xf;
                tracks[i].keypad = keyHandler;
                // load runs after extra and keypad are set, and the chart-specific length below is
                // applied after load so that load does not overwrite it.
                tracks[i].load(d);
                if (fileName.equals("/sound/fatherhard.fs")) {
                    tracks[i].length = 3000;
                }
                tracks[i].imageOn = effectAnim;
                tracks[i].imageOff = dancer;
            }
            // Both arrays are published only after the whole file is read, so an exception leaves
            // the previous notes and noteLists in place.
            d.close();
            notes = tracks;
            this.noteLists = noteLists;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** 载入资源并更新载入进度 */
    public final void loadResources() {
        try {
            // Progress rises by 10 per stage, with two 5-point stages, giving 10, 20 … 80, 85, 90,
            // 100; the final call repeats 100.
            int size = 10;
            int progress = 0;
            TileMap at = new TileMap("/image/dance/dancer.ani");
            dancer = new Animation(at);
            // The main dancer stands at index 0 of the position tables; the two mirror copies sit
            // positionX[1] to its left and right at height positionY[1].
            dancer.setPosition(Globals.positionX[0], Globals.positionY[0]);
            updateProgress(progress += size);
            Thread.sleep(80);
            at = new TileMap("/image/dance/dancerF.ani");
            mirrorDancers = new Animation[2];
            mirrorDancers[0] = new Animation(at);
            mirrorDancers[0].setPosition(Globals.positionX[0]
                    - Globals.positionX[1], Globals.positionY[1]);
            mirrorDancers[1] = new Animation(at);
            mirrorDancers[1].setPosition(Globals.positionX[0]
                    + Globals.positionX[1], Globals.positionY[1]);
            updateProgress(progress += size);
            Thread.sleep(80);
            // word and effectAnim must exist before loadTracks below, because every note stores
            // references to word, effectAnim and dancer.
            word = new WordAnimation();
            comboDisplay = new CroppedComboDisplay();
            updateProgress(progress += size);
            Thread.sleep(80);
            at = new TileMap("/image/dance/effect.ani");
            effectAnim = new Animation(at);
            at = new TileMap("/image/dance/arrow.ani");
            arrowAnim = new Animation(at);
            arrowAnim.setAnimation(0);
            updateProgress(progress += size);
            Thread.sleep(80);
            loadTracks(session.slot);
            updateProgress(progress += size);
            Thread.sleep(80);
            // Effect index 3 picks one of the backdrops at random through randomRange(0, 2); any
            // other index is used directly.
            if (Globals.effectIndex == 3) {
                sceneEffect = new BackdropView(imageLoader.randomRange(0, 2), 200);
            } else {
                sceneEffect = new BackdropView(Globals.effectIndex, 200);
            }
            updateProgress(progress += size);
            Thread.sleep(80);
            scoreImage = imageLoader.loadImage("/image/playsong/score.png");
            scoreLineImage = imageLoader.loadImage("/image/playsong/scoreLine.png");
            rankImages = new Image[3];
            for (int i = 0; i < rankImages.length; i++) {
                rankImages[i] = imageLoader.loadImage("/image/song/ww" + i + ".png");
            }
            roundImage = imageLoader.loadImage("/image/playsong/round.png");
            updateProgress(progress += size);
            Thread.sleep(80);
            keyLightImages = new Image[8];
            for (int i = 0; i < keyLightImages.length; i++) {
                if (i != keyLightImages.length - 2) {
                    keyLightImages[i] = imageLoader.loadImage("/image/dance/keyLight" + i + ".png");
                }
            }
            updateProgress(progress += size);
            Thread.sleep(80);
            keepRoundImage = imageLoader.loadImage("/image/dance/keepRound.png");
            keepLineImage = imageLoader.loadImage("/image/dance/keepLine.png");
            lineStartImage = imageLoader.loadImage("/image/dance/lineStart.png");
            lineEndImage = imageLoader.loadImage("/image/dance/lineEnd.png");
            Thread.sleep(80);
            crazyLineImage = imageLoader.loadImage("/image/dance/crazyLine.png");
            crazyKuImage = imageLoader.loadImage("/image/dance/crazyKu.png");
            crazyPointImage = imageLoader.loadImage("/image/dance/crazyPoint.png");
            updateProgress(progress += 5);
            Thread.sleep(80);
            keyNumImage = imageLoader.loadImage("/image/dance/keyNum.png");
            keyNumBackImage = imageLoader.loadImage("/image/dance/keyNumBack.png");
            numImage = imageLoader.loadImage("/image/playsong/num.png");
            updateProgress(progress += 5);
            Thread.sleep(80);
            circle = new CircleTable(120, 160, 60);
            goodsBackImage = imageLoader.loadImage("/image/goods/back.png");
            goodImages = new Image[2];
            for (int i = 0; i < goodImages.length; i++) {
                goodImages[i] = imageLoader.loadImage("/image/goods/good" + i + ".png");
            }
            signImage = imageLoader.loadImage("/image/goods/sign.png");
            goodsNumImage = imageLoader.loadImage("/image/goods/num.png");
            clockImage = imageLoader.loadImage("/image/goods/clock.png");
            timeImage = imageLoader.loadImage("/image/goods/time.png");
            updateProgress(progress += size);
            Thread.sleep(80);
            // The two item-use animations play over the two item slots at x 108 and 133.
            int[] x = {108, 133};
            useAnims = new Animation[2];
            at = new TileMap("/image/goods/use.ani");
            for (int i = 0; i < useAnims.length; i++) {
                useAnims[i] = new Animation(at);
                useAnims[i].setPosition(x[i], 48);
            }
            titleBar = new MarqueeText(session.title, 57, 22, 87);
            // The intro starts the dancer on a random animation from randomRange(30, 32); entering
            // STATE_GAME switches it to animation 0.
            dancer.setAnimation(imageLoader.randomRange(30, 32));
            songTime = 0;
            updateProgress(progress);
        } catch (Exception e) {
        }
    }

    /**
     * Hands the loaded notes and step lists to PlayStats and binds it to this song and slot;
     * restart runs it before every new play.
     */
    private void initPlayState(KeyButton[] d, LevelStep2[] n) {
        playState.setNotes(d);
        playState.setSteps(n);
        playState.effects = comboDisplay;
        playState.setSong(session.playTime, session.slot);
    }

    /**
     * Zeroing startTime makes drawNotes take a new audio-clock origin on its next frame;
     * effectAnim -1 hides any running hit effect.
     */
    public final void restart() {
        endPoseSet = false;
        startTime = lastTime = 0;
        songTime = 0;
        initPlayState(notes, noteLists);
        playState.restart();
        effectAnim.setAnimation(-1);
    }

    /**
     * Dispatches on the applied state, not nextState, so a state requested during input draws from
     * the next frame on.
     */
    public final void render(Graphics g) {
        currentGraphics = g;
        switch (state) {

            case STATE_INTRO:
                drawIntro();
                break;
            case STATE_GAME:
                drawPlaying();
                break;
            case STATE_MENU:
                drawMenuScreen();
                break;
            case STATE_PAUSE_HELP:
                drawSettings();
                break;
            case STATE_RANK_HELP:
                drawHelp();
                break;
        }
    }

    /**
     * Entry actions run only on a real change, and frameCount restarts at 0 for the intro and menu
     * timings.
     */
    private void setState(int newState) {
        if (state == newState) {
            return;
        }
        switch (newState) {
            case STATE_INTRO:
                break;
            case STATE_GAME:
                dancer.setAnimation(0);
                // Play counts 2 and 3 use the mp3 track; all others use the MIDI file with the
                // same base name.
                if (session.playTime == 2 || session.playTime == 3) {
                    AudioPlayer.getInstance().play(session.fileBase + ".mp3", "audio/mpeg");
                } else {
                    AudioPlayer.getInstance().play(session.fileBase + ".mid", "audio/midi");
                }
                // Runs after play() so that a resume from the menu shifts the clock by the time
                // spent paused.
                pauseOrResume();
                break;
            case STATE_MENU:
                if (pauseScreen != null) {
                    pauseScreen.onExit();
                    pauseScreen = null;
                }
                // Both windows are released on the way back to the menu, so the settings and help
                // states must always pass through STATE_MENU.
                if (helpWindow != null) {
                    helpWindow.onExit();
                    helpWindow = null;
                }
                AudioPlayer.getInstance().stop();
                break;
            case STATE_PAUSE_HELP:
                pauseScreen = new SettingWindow(true);
                break;
            case STATE_RANK_HELP:
                helpWindow = new ScrollingLyrics(true,
                        Globals.helpText,
                        Globals.helpTextColors, 2);
                break;
        }
        state = newState;
        frameCount = 0;
    }

    /**
     * With songTime 0 the song starts fresh; otherwise startTime is moved by the paused gap.
     * Example: startTime 1000 and songTime 5000 at pause, so the clock stopped at 6000; resuming
     * at 9000 adds 3000, making startTime 4000, and songTime continues from 9000 - 4000 = 5000.
     */
    private void pauseOrResume() {
        if (songTime == 0) {
            restart();
            AudioPlayer.getInstance().resume();
            return;
        }
        AudioPlayer.getInstance().resume();
        startTime += System.currentTimeMillis() - (lastTime + songTime);
        lastTime = startTime;
    }

    public final void onKeyPressed(int i) {

        switch (state) {
            case STATE_INTRO:
                break;
            case STATE_GAME:
                handlePlayKey(i);
                break;
            case STATE_MENU:
                handleMenuKey(i);
                break;
            case STATE_PAUSE_HELP:
                handlePauseKey(i);
                break;
            case STATE_RANK_HELP:
                // Key -7 leaves help for the menu; any other key is ignored here.
                if (i == -7) {
                    nextState = STATE_MENU;
                }
                break;
        }
    }

    private void handlePauseKey(int i) {
        // Key -7 backs out to the menu; all other keys go to the settings window.
        if (i == -7) {
            nextState = STATE_MENU;
            return;
        }
        pauseScreen.handleCommand(i);
    }

    /**
     * Only gameplay tracks releases; held keys in other states are not recorded.
     */
    public final void onKeyReleased(int i) {
        switch (state) {
            case STATE_GAME:
                releaseKey(i);
        }
    }

    public final void releaseKey(int keyCode) {
        keyHandler.release(keyCode);
    }

    private void handlePlayKey(int i) {
        // Every key is passed to keyHandler before the checks, so the notes also see the menu and
        // item keys.
        keyHandler.press(i);
        if (i == -6) {
            nextState = STATE_MENU;
            return;
        }
        // '*' 键
        if (i == 42) {
            activateBoost();
            return;
        }
        // '#' 键
        if (i == 35) {
            useShield();
        }
    }

    /**
     * Needs a play count above unlockLevel, at least one bonus item, and no timer already running;
     * it then starts a 12 * 15 = 180 tick timer that drawGoods counts down once per frame, and
     * saves the reduced item count at once.
     */
    private void activateBoost() {
        if (session.playTime > Globals.unlockLevel
                && GoodsStore.getInstance().bonusCount > 0
                && playState.pauseTicks <= 0) {
            useAnims[0].setAnimation(0);
            playState.pauseTicks = 12 * 15;
            GoodsStore.getInstance().bonusCount--;
            GoodsStore.getInstance().save();
        }
    }

    /**
     * Unlike activateBoost, this has no running-timer check, so each press with items left spends
     * one hint item and calls addBonus.
     */
    private void useShield() {
        if (session.playTime > Globals.unlockLevel
                && GoodsStore.getInstance().hintCount > 0) {
            useAnims[1].setAnimation(0);
            playState.addBonus();
            GoodsStore.getInstance().hintCount--;
            GoodsStore.getInstance().save();
        }
    }

    public static void drawBackground(Graphics g) {
        DrawUtil.fillScreen(g, 0);
    }

    private void drawIntro() {
        drawBackground(currentGraphics);
        drawSceneEffect(currentGraphics);
        drawStage(currentGraphics);
        drawDancer(currentGraphics);
        drawTitleAnim(currentGraphics);
        Globals.buttonBar.paintButtons(currentGraphics, -1, -1, -1);
        frameCount++;
        if (frameCount > 32) {
            nextState = STATE_GAME;
        }
    }

    /**
     * Text is centred in an 87-px strip starting at x 22, assuming 12 px per character. Example: a
     * 5-letter title is 60 px wide, so (87 - 60) / 2 + 22 = 35; titles of 87 px or more are
     * left-aligned at 22.
     */
    private void drawTitleAnim(Graphics g) {
        int x = (87 - 12 * session.title.length()) / 2 + 22;
        if (12 * session.title.length() >= 87) {
            x = 22;
        }
        // Frames 0–19 slide in, 20, 21 and 24 hold at y 110, 22 and 23 flash white, 25–30 rise 20
        // px per frame, and from 31 on the panel rests at y 0, where drawHud draws it.
        if (frameCount == 20 || frameCount == 21 || frameCount == 24) {
            int y = 110;
            g.drawImage(scoreImage, 35, y + 2, 0);
            g.drawImage(roundImage, 0, y, 0);
            // The round image is drawn a second time just to its right with transform 2, the value
            // of Sprite.TRANS_MIRROR in MIDP.
            DrawUtil.drawImageRegion(g, roundImage, 0, 0,
                    roundImage.getWidth(), roundImage.getHeight(),
                    2,
                    roundImage.getWidth(), y, 0);
            g.drawImage(rankImages[0], 5, y + 5, 0);
            g.setColor(0xb68e51);
            Globals.bitmapFont.drawString(g, session.title, 35 + x, y + 19, 32 | 4);
        } else if (frameCount == 22 || frameCount == 23) {
            int y = 110;
            // 闪白
            g.setColor(0xffffff);
            g.fillArc(roundImage.getWidth(), y + roundImage.getHeight() / 2,
                    roundImage.getHeight() / 2, roundImage.getHeight() / 2, 0, 360);
            g.fillRect(35, y + 5, 125, scoreImage.getHeight() / 2);
            g.fillRect(35, y + 5 + scoreImage.getHeight() / 2, scoreImage.getWidth(), scoreImage.getHeight());
        } else if (frameCount >= 25 && frameCount < 31) {
            // From frame 25 to 30, y goes 110, 90 … 10 and then jumps to 0 at frame 31.
            int y = 110 - 20 * (frameCount - 25);
            int tY = y + 5;
            g.drawImage(scoreImage, 35, tY, 0);
            g.drawImage(roundImage, 0, y, 0);
            DrawUtil.drawImageRegion(g, roundImage, 0, 0,
                    roundImage.getWidth(), roundImage.getHeight(),
                    2,
                    roundImage.getWidth(), y, 0);
            g.drawImage(rankImages[0], 5, y + 5, 0);
            g.setColor(0xb68e51);
            Globals.bitmapFont.drawString(g, session.title, 35 + x, tY + 17, 32 | 4);
        } else if (frameCount >= 31) {
            int y = 0;
            g.drawImage(scoreImage, 35, y + 5, 0);
            g.drawImage(roundImage, 0, y, 0);
            DrawUtil.drawImageRegion(g, roundImage, 0, 0,
                    roundImage.getWidth(), roundImage.getHeight(),
                    2,
                    roundImage.getWidth(), y, 0);
            g.drawImage(rankImages[0], 5, y + 5, 0);
            g.setColor(0xb68e51);
            Globals.bitmapFont.drawString(g, session.title, 35 + x, y + 22, 32 | 4);
        } else {
            // 滑入
            int roundX = 100 - 5 * frameCount;
            // index is the visible width of the score image, growing 10 px per frame. Example:
            // frame 0 shows 20 px at tX 130; frame 19 shows 210 px at tX 35, which matches the
            // resting x.
            int index = 10 * frameCount + 20;
            int tX = 150 + 5 * frameCount - index;
            DrawUtil.drawImagePart(g, scoreImage, tX, 115, scoreImage.getWidth() - index, 0, index, scoreImage.getHeight());
            g.drawImage(roundImage, roundX, 110, 0);
            DrawUtil.drawImageRegion(g, roundImage, 0, 0,
                    roundImage.getWidth(), roundImage.getHeight(),
                    2,
                    roundX + roundImage.getWidth(), 110, 0);
            g.drawImage(rankImages[0], roundX + 5, 115, 0);
            int textWidth = 12 * session.title.length();
            // The title is clipped to the revealed part of the bar, then the clip is restored to
            // the full 240x320 screen.
            g.setClip(tX + x, 115, textWidth, scoreImage.getHeight());
            g.setColor(0xb68e51);
            Globals.bitmapFont.drawString(g, session.title,
                    tX - (scoreImage.getWidth() - index) + x, 132, 32 | 4);
            g.setClip(0, 0, 240, 320);
        }
    }

    public final void drawSceneEffect(Graphics g) {
        // Below a combo of 4 the plain backdrop is drawn; from 4 up the full scene is drawn; the
        // lights are drawn in both cases.
        if (playState.combo < 4) {
            sceneEffect.drawLights(g);
            sceneEffect.drawBackground(g);
        } else {
            sceneEffect.drawLights(g);
            sceneEffect.drawScene(g);
        }
    }

    private void drawPlaying() {
        drawBackground(currentGraphics);
        drawSceneEffect(currentGraphics);
        drawStage(currentGraphics);
        drawDancer(currentGraphics);
        drawHud(currentGraphics);
        drawScoreNumber(currentGraphics);
        drawTitleBar(currentGraphics);
        drawGoods(currentGraphics);
        drawNotes(currentGraphics);
        drawCrowd(currentGraphics);
        Globals.buttonBar.paintButtons(currentGraphics, 3, -1, -1);
    }

    /**
     * frameCount is advanced here as well, so the rank icon cycles through the three rank images
     * each frame; in the menu state frameCount therefore rises twice per frame.
     */
    public final void drawHud(Graphics g) {
        frameCount++;
        g.drawImage(scoreImage, 35, 5, 0);
        // The bar is clipped to score / maxScore of its width. Example: score 300 of 1200 with a
        // 160-px bar shows 40 px; at or above maxScore no clip is set and the full bar shows.
        if (playState.score < playState.maxScore) {
            g.setClip(42, 26, playState.score * scoreLineImage.getWidth() / playState.maxScore, scoreLineImage.getHeight());
        }
        g.drawImage(scoreLineImage, 42, 26, 0);
        g.setClip(0, 0, 240, 320);
        g.drawImage(roundImage, 0, 0, 0);
        DrawUtil.drawImageRegion(g, roundImage, 0, 0, roundImage.getWidth(), roundImage.getHeight(), 2, roundImage.getWidth(), 0, 0);
        g.drawImage(rankImages[frameCount % rankImages.length], 5, 5, 0);
    }

    public final void drawScoreNumber(Graphics g) {
        DrawUtil.drawNumber(g, numImage, playState.score, 201, 8, 3);
    }

    public final void drawTitleBar(Graphics g) {
        g.setColor(0xb68e51);
        titleBar.drawScrolling(g);
    }

    public final void drawNotes(Graphics g) {
        boolean pressDetected = false;
        // While GameScreen2.notesRunning is false, the notes are neither timed nor drawn and
        // songTime stays frozen.
        if (!GameScreen2.notesRunning) {
            return;
        }
        // The first running frame takes the current audio time as the song origin.
        if (startTime == 0) {
            startTime = AudioPlayer.getInstance().now();
            lastTime = startTime;
        }
        songTime = (int) (AudioPlayer.getInstance().now() - startTime);
        for (int i = 0; i < playState.notes.length; i++) {
            // Every note is timed and painted; pressDetected only records whether any note
            // reported true from handleKey.
            if (playState.notes[i].handleKey(songTime)
                    && pressDetected == false) {
                pressDetected = true;
            }
            playState.notes[i].paint(g);
        }
        // When no note reported true from handleKey, the key state is cleared, so a press is not
        // carried into later frames.
        if (pressDetected == false) {
            keyHandler.reset();
        }
        playState.checkSteps(dancer, songTime);
    }

    public final void drawCrowd(Graphics g) {
        if (!GameScreen2.notesRunning) {
            return;
        }
        effectAnim.draw(g);
        // The hit effect plays once; when advanceFrame reports the end, index -1 hides it.
        if (effectAnim.advanceFrame()) {
            effectAnim.setAnimation(-1);
        }
        // From a combo of 5 the combo counter replaces the judgement word at the same point (120,
        // 100).
        if (playState.combo >= 5) {
            comboDisplay.drawCombo(g, playState.combo, 120, 100);
        } else {
            word.paint(g, 120, 100);
        }
    }

    public final void drawDancer(Graphics g) {
        drawMirrorDancers(g);
        dancer.draw(g);
        if (!dancer.isFinished()) {
            dancer.advanceFrame();
            return;
        }
        // A finished animation returns to idle 0 when isAtTarget is true and no end pose is set;
        // otherwise, if isLooping is true, it restarts the same animation.
        if (dancer.isAtTarget() && endPoseSet == false) {
            dancer.setAnimation(0);
        } else if (dancer.isLooping()) {
            dancer.setAnimation(dancer.animIndex);
        }
    }

    private void drawMirrorDancers(Graphics g) {
        // The mirror dancers follow the main dancer's animation index whenever it changes, then
        // advance and reset by the same rules as drawDancer.
        if (mirrorDancers[0].animIndex != dancer.animIndex) {
            mirrorDancers[0].setAnimation(dancer.animIndex);
            mirrorDancers[1].setAnimation(dancer.animIndex);
        }
        for (int i = 0; i < mirrorDancers.length; i++) {
            mirrorDancers[i].draw(g);
            if (!mirrorDancers[i].isFinished()) {
                mirrorDancers[i].advanceFrame();
            } else {
                if (mirrorDancers[i].isAtTarget() && endPoseSet == false) {
                    mirrorDancers[i].setAnimation(0);
                } else if (mirrorDancers[i].isLooping()) {
                    mirrorDancers[i].setAnimation(dancer.animIndex);
                }
            }
        }
    }

    public final void drawStage(Graphics g) {
        // Four x/y pairs are handed to the combo display for its stage lights.
        final int[] x = {1, 17, 28, 36};
        final int[] y = {245, 230, 223, 217};
        comboDisplay.drawLights(g, x, y);
    }

    private void drawGoods(Graphics g) {
        // Slot 0 is anchored top-right at x 120 and slot 1 at one slot width plus 2 further right;
        // handlePlayTouch uses matching tap rectangles.
        int tmp = goodsBackImage.getWidth() + 2;
        int[] cmX = {97, 103, 115, 121, 109};
        int[] s = {0, 0, 0, 0};
        for (int i = 0; i < goodImages.length; i++) {
            g.drawImage(goodsBackImage, 120 + tmp * i, 26 + 10, 24);
            g.drawImage(goodImages[i], 120
                    - (goodsBackImage.getWidth() >> 1) + goodsBackImage.getWidth() * i,
                    26 + 10 + (goodsBackImage.getHeight() >> 1), 3);
            DrawUtil.drawImagePart(g, signImage, 120 - goodsBackImage.getWidth() - 3 + tmp * i, 23 + 10,
                    (signImage.getWidth() >> 1) * i, 0, signImage.getWidth() >> 1, signImage.getHeight());
            // Slot 0 shows the bonus count and slot 1 the hint count.
            DrawUtil.drawNumber(g, goodsNumImage, i == 0
                    ? GoodsStore.getInstance().bonusCount
                    : GoodsStore.getInstance().hintCount,
                    120 + tmp * i - 3, 26 + 10 + goodsBackImage.getHeight() - 3, 40);
        }
        if (playState.pauseTicks > 0) {
            g.drawImage(clockImage, 120 - goodsBackImage.getWidth(), 26 + 10 + goodsBackImage.getHeight(), 24);
            // The timer shows ticks / 12 as two digits, then (ticks % 12) * 5 as two digits.
            // Example: 170 ticks gives 14 and 2 * 5 = 10, drawn as 1, 4, 1, 0 from the 11-cell
            // strip.
            s[0] = playState.pauseTicks / 12 / 10;
            s[1] = playState.pauseTicks / 12 % 10;
            s[2] = playState.pauseTicks % 12 * 5 / 10;
            s[3] = playState.pauseTicks % 12 * 5 % 10;
            for (int i = 0; i < s.length; i++) {
                DrawUtil.drawImagePart(g, timeImage, cmX[i], 5 + 56 + 5, timeImage.getWidth() / 11 * s[i], 0, timeImage.getWidth() / 11, timeImage.getHeight());
            }
            // Cell 10 of the time strip is drawn at x 109, between the two digit pairs.
            DrawUtil.drawImagePart(g, timeImage, cmX[4], 5 + 56 + 5, timeImage.getWidth() * 10 / 11, 0, timeImage.getWidth() / 11, timeImage.getHeight());
            // The countdown is tied to frames, so the timer only runs while drawGoods is called,
            // which happens only in STATE_GAME.
            playState.pauseTicks--;
        }
        for (int i = 0; i < goodImages.length; i++) {
            useAnims[i].draw(g);
            if (useAnims[i].advanceFrame()) {
                useAnims[i].setAnimation(-1);
            }
        }
    }

    /**
     * Draws the play scene without notes, so the song picture stays still under the settings
     * window.
     */
    private void drawSettings() {
        drawBackground(currentGraphics);
        drawSceneEffect(currentGraphics);
        drawStage(currentGraphics);
        drawDancer(currentGraphics);
        drawHud(currentGraphics);
        drawScoreNumber(currentGraphics);
        drawTitleBar(currentGraphics);
        pauseScreen.paint(currentGraphics);
        Globals.buttonBar.paintButtons(currentGraphics, -1, -1, 1);
    }

    private void drawHelp() {
        drawBackground(currentGraphics);
        drawSceneEffect(currentGraphics);
        drawStage(currentGraphics);
        drawDancer(currentGraphics);
        drawHud(currentGraphics);
        drawScoreNumber(currentGraphics);
        drawTitleBar(currentGraphics);
        helpWindow.paint(currentGraphics);
        Globals.buttonBar.paintButtons(currentGraphics, -1, -1, 1);
    }

    private void drawMenuScreen() {
        frameCount++;
        drawBackground(currentGraphics);
        drawSceneEffect(currentGraphics);
        drawStage(currentGraphics);
        drawDancer(currentGraphics);
        drawHud(currentGraphics);
        drawScoreNumber(currentGraphics);
        drawTitleBar(currentGraphics);
        drawMenu(currentGraphics);
        Globals.buttonBar.paintButtons(currentGraphics, -1, 0, -1);
    }

    /**
     * The menu sits in a 62x79 box with two inset borders; rows are 15 px apart from y 227, and
     * the highlight bar follows menuIndex.
     */
    private void drawMenu(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 217, 62, 79);
        g.setColor(0x92A2F3);
        g.fillRect(1, 218, 62 - 2, 79 - 2);
        g.setColor(0x220E54);
        g.fillRect(2, 219, 62 - 4, 79 - 4);
        g.setColor(0x4C3C9F);
        g.fillRect(3, 227 + 15 * menuIndex - 1, 62 - 7, 13);
        for (int i = 0; i < menuItems.length; i++) {
            if (menuIndex == i) {
                g.setColor(0xC69DE0);
            } else {
                g.setColor(0x734A71);
            }
            Globals.bitmapFont.drawString(g, menuItems[i], 30, 227
                    + 15 * i, 16 | 1);
        }
    }

    private void handleMenuKey(int keyCode) {
        // Up (-1 or '2') and down (-2 or '8') stop at the first and last items instead of
        // wrapping; -5 or '5' selects.
        switch (keyCode) {
            case -1:
            case 50:
                if (menuIndex > 0) {
                    menuIndex--;
                }
                break;
            case -2:
            case 56:
                if (menuIndex < menuItems.length - 1) {
                    menuIndex++;
                }
                break;
            case -5:
            case 53:
                selectMenuItem();
                break;
        }
    }

    private void selectMenuItem() {
        switch (menuIndex) {
            case 0:
                nextState = STATE_GAME;
                break;
            case 1:
                nextState = STATE_PAUSE_HELP;
                break;
            case 2:
                nextState = STATE_RANK_HELP;
                break;
            case 3:
                // Leaving for song selection swaps the scene directly instead of going through
                // nextState.
                Globals.sceneManager.setScene(new SongSelectCanvas(session.playTime, session.slot));
                break;
        }
    }

    /**
     * nextState is applied before the per-state update, so the update already sees the state
     * requested during the previous frame.
     */
    public final void onUpdate() {
        setState(nextState);
        switch (state) {
            case STATE_GAME:
                checkSongEnd();
                break;
            case STATE_RANK_HELP:
                helpWindow.onUpdate();
                break;
        }
    }

    private void checkSongEnd() {
        // Once PlayStats reports the song finished, the rank is computed and saved and the scene
        // moves to results; the end-pose checks are skipped on that update.
        if (playState.isFinished(songTime)) {
            rank = playState.computeRank();
            recordScore();
            playState.release();
            Globals.sceneManager.setScene(new ResultScene(session, playState, rank));
            return;
        }
        // The end pose is chosen once after endTime: animation 2 at 60 % of maxScore or more,
        // otherwise 1. Example: maxScore 1000 needs a score of 600.
        if (songTime >= playState.endTime && !endPoseSet
                && playState.score >= playState.maxScore * 60 / 100) {
            dancer.setAnimation(2);
            endPoseSet = true;
            return;
        }
        if (songTime >= playState.endTime && !endPoseSet) {
            dancer.setAnimation(1);
            endPoseSet = true;
            return;
        }
    }

    private void recordScore() {
        boolean rankImproved = false;
        if (Globals.songs[session.playTime].bestScores[session.slot] < playState.score) {
            Globals.songs[session.playTime].bestScores[session.slot] = playState.score;
        }
        // Lower rank values count as better, so a smaller rank replaces the stored grade and marks
        // an improvement.
        if (Globals.songs[session.playTime].bestGrades[session.slot] > rank) {
            rankImproved = true;
            Globals.songs[session.playTime].bestGrades[session.slot] = rank;
        }
        if (Globals.songs[session.playTime].bestCombos[session.slot] < playState.bestCombo) {
            Globals.songs[session.playTime].bestCombos[session.slot] = playState.bestCombo;
        }
        ResourceUtil.saveSongs();
        // 解锁第一个未拥有的物品
        if (session.slot == 3) {
            if (rankImproved && rank == Globals.rankExcellent) {
                if (session.playTime > Globals.unlockLevel) {
                    for (int i = 0; i < 8; i++) {
                        if (!GoodsStore.getInstance().isOwned(i)) {
                            GoodsStore.getInstance().ownedGoods |= 1 << i;
                            GoodsStore.getInstance().save();
                            SongSelectCanvas.pendingUnlockIndex = i;
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Releases the static images and arrowAnim that loadResources created; anything reading them
     * after exit gets null.
     */
    public final void onExit() {
        keyNumImage = null;
        keyNumBackImage = null;
        keyLightImages = null;
        keepRoundImage = null;
        keepLineImage = null;
        lineStartImage = null;
        lineEndImage = null;
        crazyLineImage = null;
        crazyKuImage = null;
        crazyPointImage = null;
        arrowAnim = null;
    }

    /**
     * Audio stops at once, but the switch to the menu waits for onUpdate; setState then plays the
     * track again and resumes the clock when the player continues.
     */
    public final void onPause() {
        AudioPlayer.getInstance().stop();
        if (state == STATE_GAME) {
            nextState = STATE_MENU;
        }
    }

    public final void onResume() {
    }

    public ResourceUtil tempImageLoader = new ResourceUtil();

    public final void onPointerPressed(int x, int y) {
        switch (state) {
            case STATE_INTRO:
                break;
            case STATE_GAME:
                handlePlayTouch(x, y);
                break;
            case STATE_MENU:
                handleMenuTouch(x, y);
                break;
            case STATE_PAUSE_HELP:
                // Button 2 of the button bar backs out to the menu; other taps go to the settings
                // window.
                if (Globals.buttonBar.getTouchedButton(x, y) == 2) {
                    nextState = STATE_MENU;
                    return;
                }
                pauseScreen.handlePointer(x, y);
                break;
            case STATE_RANK_HELP:
                if (Globals.buttonBar.getTouchedButton(x, y) == 2) {
                    nextState = STATE_MENU;
                }
                break;
        }
    }

    public final void onPointerDragged(int x, int y) {
        switch (state) {
            case STATE_GAME:
                // Dragging only moves the shared touch point; the notes read it through KeyState.
                KeyState.touchX = x;
                KeyState.touchY = y;
        }
    }

    public final void onPointerReleased() {
        switch (state) {
            case STATE_GAME:
                keyHandler.reset();
                break;
        }
    }

    /**
     * A tap on button 1 selects the highlighted item. Tapping a row in the 60-px list area
     * highlights it, and tapping the highlighted row selects it. Example: y 250 gives (250 - 225)
     * / 15 = row 1.
     */
    private void handleMenuTouch(int x, int y) {
        int buttonIndex = -1;
        if (Globals.buttonBar.getTouchedButton(x, y) == 1) {
            selectMenuItem();
            return;
        }
        // 点击菜单项
        if (ResourceUtil.inRect(x, y, 3, 225, 62 - 7, 15 * menuItems.length)) {
            buttonIndex = (y - 225) / 15;
            if (buttonIndex >= menuItems.length) {
                buttonIndex = menuItems.length - 1;
            }
        }
        if (buttonIndex == -1) {
            return;
        }
        if (buttonIndex == menuIndex) {
            selectMenuItem();
        } else {
            menuIndex = buttonIndex;
        }
    }

    public final void handlePlayTouch(int x, int y) {
        // Button 0 opens the menu; taps on the two item slots use items; any other tap becomes the
        // touch point for the notes.
        if (Globals.buttonBar.getTouchedButton(x, y) == 0) {
            nextState = STATE_MENU;
            return;
        }
        // 点击物品
        if (ResourceUtil.inRect(x, y, 120 - goodsBackImage.getWidth(), 26 + 10, goodsBackImage.getWidth(),
                goodsBackImage.getHeight())) {
            activateBoost();
            return;
        }
        if (ResourceUtil.inRect(x, y, 120 + 2, 26 + 10, goodsBackImage.getWidth(),
                goodsBackImage.getHeight())) {
            useShield();
            return;
        }
        KeyState.touchX = x;
        KeyState.touchY = y;
    }

}
