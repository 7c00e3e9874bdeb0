package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static unnamed.Harness.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Song select, mode select and song-king play, in one run of the game; then the rules they rest on. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SongKingTest {

    @BeforeClass
    public static void start() {
        startToMenu();
        GoodsStore.getInstance().ownedGoods |= 3; // songs 2 and 3, as if bought
        key(FIRE);
        waitForSongSelect();
    }

    private static void waitForSongSelect() {
        waitFor("song select", () -> scene() instanceof SongSelectCanvas && ((Window) scene()).finished, 20000);
    }

    private static SongSelectCanvas select() {
        return (SongSelectCanvas) scene();
    }

    private static int state(Object scene) {
        return (Integer) field(scene, "state");
    }

    /** From song select on song 2: mode select, fire, and wait until the notes run. */
    private static GameScreen startSongKing() {
        key(FIRE);
        assertEquals(2, state(select()));
        key(FIRE);
        // startTime is set only once the notes run.
        waitFor("song king playing", () -> scene() instanceof GameScreen && ((GameScreen) scene()).startTime != 0, 20000);
        return (GameScreen) scene();
    }

    private static ResultScene waitForResult() {
        waitFor("result", () -> scene() instanceof ResultScene && ((Window) scene()).finished, 90000);
        return (ResultScene) scene();
    }

    /** Fire through the result's tally and its shop hint, back to song select. */
    private static void leaveResult() {
        // Fires on every poll until song select or its loading screen is current.
        waitFor("song select", () -> {
            if (scene() instanceof LoadingScreen || scene() instanceof SongSelectCanvas) {
                return true;
            }
            key(FIRE);
            return false;
        }, 20000);
    }

    @Test
    public void a_carouselAndDifficulty() {
        key(DOWN);
        // Up from 0 wraps to 3 and down from 3 back to 0, so there are four difficulties.
        assertEquals(0, (int) field(select(), "difficultyIndex"));
        key(RIGHT);
        key(RIGHT);
        assertEquals(2, (int) field(select(), "selectedIndex"));
        key(UP);
        assertEquals(3, (int) field(select(), "difficultyIndex"));
        key(DOWN);
        assertEquals(0, (int) field(select(), "difficultyIndex"));
        key(RIGHT);
        key(RIGHT);
        key(FIRE);
        // Only songs 2 and 3 were marked owned in start(), so song 4 is locked.
        assertEquals("song 4 is locked: the shop opens", 4, state(select()));
        assertTrue(Harness.<Boolean>field(SmsSendPanel.getInstance(), "active"));
        key(SOFT_RIGHT);
        // Two soft keys close the SMS panel and the shop; two lefts return to song 2.
        key(SOFT_RIGHT);
        key(LEFT);
        key(LEFT);
        assertEquals(0, state(select()));
        assertEquals(2, (int) field(select(), "selectedIndex"));
    }

    @Test
    public void b_songSelectMenu() {
        key(SOFT_LEFT);
        assertEquals(1, state(select()));
        int effect = Globals.effectIndex;
        key(RIGHT);
        // Effects wrap over four values.
        assertEquals((effect + 1) % 4, Globals.effectIndex);
        key(DOWN);
        int volume = AudioPlayer.getInstance().volume;
        key(LEFT);
        // Left lowers the volume with a wrap: 0 becomes 5.
        assertEquals((volume + 5) % 6, AudioPlayer.getInstance().volume);
        key(DOWN);
        boolean vibration = Globals.vibrationOn;
        key(RIGHT);
        assertEquals(!vibration, Globals.vibrationOn);
        key(DOWN);
        key(FIRE);
        assertEquals(3, state(select()));
        // The help lines are the help text with its '|' breaks removed.
        assertEquals(Globals.helpText.replace("|", ""), String.join("", Harness.<String[]>field(select(), "helpLines")));
        key(SOFT_RIGHT);
        key(SOFT_RIGHT);
        assertEquals(0, state(select()));
        // Set after the menu has closed; the song's backdrop must take this effect.
        Globals.effectIndex = 2;
        GameScreen game = startSongKing();
        Object backdrop = field(game, "sceneEffect");
        assertEquals(2, (int) field(backdrop, "mode"));
        waitFor("the rope moves", () -> (int) field(backdrop, "ropeStep") != 0, 3000);
    }

    @Test
    public void c_pauseMenu() {
        GameScreen game = (GameScreen) scene();
        // the unlabelled right soft-key area ends no song
        assertEquals(2, Globals.buttonBar.getTouchedButton(236, 316));
        tap(236, 316);
        // The tap neither ends the song nor opens the pause menu.
        assertTrue(scene() == game && state(game) == 1);
        key(SOFT_LEFT);
        assertEquals(2, state(game));
        key(DOWN);
        key(FIRE);
        assertNotNull(game.settingsScreen);
        key(SOFT_RIGHT);
        key(DOWN);
        key(FIRE);
        assertNotNull(game.helpScreen);
        key(SOFT_RIGHT);
        waitFor("pause menu", () -> state(game) == 2, 3000);
        // Two ups from the help row reach the resume row.
        key(UP);
        key(UP);
        key(FIRE);
        waitFor("playing again", () -> state(game) == 1, 3000);
        Globals.canvas.hideNotify();
        waitFor("paused", () -> Globals.canvas.pauseScreenShown, 2000);
        key(FIRE);
        waitFor("pause menu", () -> Globals.canvas.foreground && state(game) == 2, 2000);
        // The fourth row leaves to song select, which keeps song 2 selected.
        key(DOWN);
        key(DOWN);
        key(DOWN);
        key(FIRE);
        waitForSongSelect();
        assertEquals(2, (int) field(select(), "selectedIndex"));
    }

    @Test
    public void d_playToResultAndBestSaved() {
        GameScreen game = startSongKing();
        // Difficulty 0, left by a_, plays slot 0.
        assertEquals(0, game.songData.slot);
        KeyButton[] notes = game.gameState.notes;
        autoPlay(notes, () -> System.currentTimeMillis() - game.startTime);
        PlayStats stats = game.gameState;
        ResultScene result = waitForResult();
        // Auto-play misses no note; hitCounts[2] counts misses.
        assertEquals(0, stats.hitCounts[2]);
        assertTrue(stats.bestCombo >= notes.length);
        int grade = field(result, "grade");
        leaveResult();
        waitForSongSelect();
        SaveData song = Globals.songs[2];
        assertEquals(stats.score, song.bestScores[0]);
        assertEquals(grade, song.bestGrades[0]);
        assertEquals(stats.bestCombo, song.bestCombos[0]);
        // Dropped and reloaded so the best must come from the record store.
        Globals.songs = null;
        new ResourceUtil().loadSongs();
        assertEquals(stats.score, Globals.songs[2].bestScores[0]);
    }

    @Test
    public void e_cardsAndGoldCupOnDevil() {
        GoodsStore goods = GoodsStore.getInstance();
        goods.bonusCount = 1;
        goods.hintCount = 3;
        // Up from difficulty 0 wraps to 3, which plays slot 3.
        key(UP);
        GameScreen game = startSongKing();
        assertEquals(3, game.songData.slot);
        key('*');
        // The only bonus card is used.
        assertTrue(game.gameState.pauseTicks > 170);
        assertEquals(0, goods.bonusCount);
        int score = game.gameState.score;
        key('#');
        // Each '#' adds 30000 points and uses one hint card; three uses empty the count.
        assertEquals(score + 30000, game.gameState.score);
        key('#');
        key('#');
        assertEquals(0, goods.hintCount);
        autoPlay(game.gameState.notes, () -> System.currentTimeMillis() - game.startTime);
        ResultScene result = waitForResult();
        assertEquals(Globals.rankExcellent, (int) field(result, "grade"));
        assertTrue("the first song not owned (4) is unlocked", goods.isOwned(2));
        assertFalse(goods.isOwned(3));
        leaveResult();
        waitFor("gold cup message", () -> scene() instanceof BorderedPanel, 20000);
        assertTrue(((BorderedPanel) scene()).lines[0].startsWith("恭喜您获得金杯"));
        // Cleared to -1 once the unlock message is shown.
        assertEquals(-1, SongSelectCanvas.pendingUnlockIndex);
    }

    private static PlayStats stats(KeyButton... lanes) {
        PlayStats stats = new PlayStats();
        stats.effects = new CroppedComboDisplay();
        stats.setNotes(lanes);
        stats.setSteps(new LevelStep2[0]);
        // Called last, after the notes and steps are set, so the counters start from zero.
        stats.restart();
        return stats;
    }

    private static <T extends KeyButton> T note(T note, int start, int length) {
        note.start = start;
        note.length = length;
        // The note's key is 5, so pressing '5' on its fresh keypad hits it.
        note.keyIndex = 5;
        note.keypad = new KeyState();
        note.imageOn = new Animation(new TileMap("/image/playsong/key.ani"));
        return note;
    }

    @Test
    public void f_scoringComboBonusAndRankBounds() {
        PlayStats stats = stats(note(new TimingBar(null, new WordAnimation(), 0), 0, 0));
        stats.recordHit(0);
        stats.recordHit(1);
        stats.recordHit(2);
        stats.recordHit(3);
        assertEquals(420, stats.score);
        assertEquals(2, stats.hitCounts[0]);
        assertEquals(1, stats.hitCounts[2]);
        for (int i = 0; i < 6; i++) {
            stats.addCombo();
        }
        assertEquals("the sixth hit in a row on level 0 adds 300 + 100", 820, stats.score);
        assertEquals(6, stats.bestCombo);
        stats.breakCombo();
        assertEquals(0, stats.combo);
        assertEquals(6, stats.bestCombo);
        // Against maxScore 1000: below 600 gives rank 3, 600 to 999 rank 2, 1000 to 1499 rank 1,
        // 1500 and up rank 0.
        int[][] bounds = {{599, 3}, {600, 2}, {999, 2}, {1000, 1}, {1499, 1}, {1500, 0}};
        for (int[] b : bounds) {
            stats.maxScore = 1000;
            stats.score = b[0];
            assertEquals("score " + b[0], b[1], stats.computeRank());
        }
    }

    @Test
    public void g_tapAndHoldWindows() {
        // Against a note at 1000: within 100 ms is level 0 and 101 to 200 ms level 1; 799 is too
        // early to count and 1201 is a miss.
        int[][] taps = {{800, 1}, {899, 1}, {900, 0}, {1100, 0}, {1101, 1}, {1200, 1}};
        for (int[] tap : taps) {
            TimingBar bar = note(new TimingBar(null, new WordAnimation(), 0), 1000, 0);
            PlayStats stats = stats(bar);
            assertFalse(bar.handleKey(799));
            bar.keypad.press('5');
            assertTrue(bar.handleKey(tap[0]));
            assertEquals("tap at " + tap[0], 1, stats.hitCounts[tap[1]]);
            assertFalse(bar.visible);
        }
        TimingBar missed = note(new TimingBar(null, new WordAnimation(), 0), 1000, 0);
        PlayStats stats = stats(missed);
        stats.combo = 7;
        missed.handleKey(1201);
        assertEquals(1, stats.hitCounts[2]);
        assertEquals(0, stats.combo);

        HoldNote hold = note(new HoldNote(null, new WordAnimation(), 0), 1000, 1000);
        stats = stats(hold);
        hold.keypad.press('5');
        hold.handleKey(1000);
        hold.handleKey(1500);
        // Pressed on time and held half way gives 320.
        assertEquals(320, stats.score);
        hold.keypad.release('5');
        hold.handleKey(2100);
        // Released at 2100, 100 ms after the note ends at 2000, adds 300.
        assertEquals("released on time: perfect", 620, stats.score);
        assertFalse(hold.visible);

        HoldNote early = note(new HoldNote(null, new WordAnimation(), 0), 1000, 1000);
        stats = stats(early);
        early.keypad.press('5');
        // Pressed 150 ms late, so level 1.
        early.handleKey(1150);
        assertEquals(1, stats.hitCounts[1]);
        early.keypad.release('5');
        early.handleKey(1500);
        assertEquals("let go early: the combo breaks", 0, stats.combo);
        // 201 ms past the note's end counts as a miss.
        early.handleKey(2201);
        assertEquals(1, stats.hitCounts[2]);
    }

    @Test
    public void h_bestKeptUnlessImproved() throws Exception {
        SaveData song = Globals.songs[2];
        int best = song.bestScores[0];
        int grade = song.bestGrades[0];
        GameScreen game = new GameScreen(song);
        // Slot 0, so saveResult compares with bestScores[0].
        game.songData.slot = 0;
        game.gameState.score = best - 1;
        game.gameState.bestCombo = 0;
        java.lang.reflect.Field result = GameScreen.class.getDeclaredField("resultScore");
        result.setAccessible(true);
        // A grade one worse and a score one lower: neither best is replaced.
        result.set(game, grade + 1);
        java.lang.reflect.Method save = GameScreen.class.getDeclaredMethod("saveResult");
        save.setAccessible(true);
        int owned = GoodsStore.getInstance().ownedGoods;
        save.invoke(game);
        assertEquals(best, song.bestScores[0]);
        assertEquals(grade, song.bestGrades[0]);
        game.gameState.score = best + 1;
        save.invoke(game);
        assertEquals(best + 1, song.bestScores[0]);
        // Saving a result unlocks no goods here.
        assertEquals(owned, GoodsStore.getInstance().ownedGoods);
    }
}
