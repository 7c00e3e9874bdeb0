package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static unnamed.Harness.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.LongSupplier;
import java.util.function.Supplier;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The two tutorials from song select to their results, and the rules of EventScript and its practice steps. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TutorialTest {
    @BeforeClass
    public static void start() {
        startToMenu();
        key(FIRE);
        select();
    }


    private static SongSelectCanvas select() {
        waitFor("song select", () -> scene() instanceof SongSelectCanvas && ((Window) scene()).finished, 20000);
        return (SongSelectCanvas) scene();
    }

    /** Fire on the song in song select; returns the tutorial once its script runs. */
    private static EventScript open(int song) {
        // Right steps the carousel; the sleep lets each move finish.
        while ((Integer) field(select(), "selectedIndex") != song) {
            key(RIGHT);
            sleep(200);
        }
        key(FIRE);
        // Waits for the script and its first step, so the caller gets a running script.
        waitFor("tutorial", () -> scene() instanceof GameScreen2 && field(scene(), "script") != null
                && field(field(scene(), "script"), "step") != null, 20000);
        return (EventScript) field(scene(), "script");
    }

    private static String[] saved(int song) {
        Globals.songs = null;
        new ResourceUtil().loadSongs();
        return new String[] {Arrays.toString(Globals.songs[song].bestScores), Arrays.toString(Globals.songs[song].bestGrades)};
    }

    /**
     * Answers each step as its text asks until the result: fire turns pages, the hold demo is held on its key,
     * the practice is auto-played; at steps named in skipAt (by index) 跳过 is used instead.
     */
    private static List<String> play(EventScript script, Supplier<KeyButton[]> lanes, LongSupplier clock,
            Runnable skip, int... skipAt) {
        GameScreen2 owner = (GameScreen2) scene();
        List<String> steps = new ArrayList<>();
        long end = System.currentTimeMillis() + 120000;
        while (scene() == owner && System.currentTimeMillis() < end) {
            int index = (Integer) field(script, "index");
            Object step = field(script, "step");
            // The index is read twice; if it changed in between, the step may belong to the next
            // index, so the pair is read again.
            if (index != (Integer) field(script, "index")) {
                continue;
            }
            String name = step == null ? "" : step.getClass().getSimpleName();
            // Each step is listed once, by its index and class.
            if (step != null && (steps.isEmpty() || !steps.get(steps.size() - 1).equals(index + name))) {
                steps.add(index + name);
            }
            if (step instanceof MusicLoadingScreen || step instanceof LoadingTrack) {
                assertFalse(script.canSkip());
                // The clock stays far above 100000 until startTime is set, so this also waits for
                // the practice's own start.
                waitFor("practice", () -> GameScreen2.notesRunning && clock.getAsLong() < 100000, 10000);
                autoPlay(lanes.get(), clock);
                waitFor("practice passed", () -> field(script, "step") != step, 60000);
            } else if (step instanceof StageOutroPanel && (Boolean) field(step, "leaving")
                    && (Boolean) field(step, "confirmed")) {
                // 54 is '6', held until the demo marks itself done.
                Globals.canvas.keyPressed(54);
                waitFor("hold demo", () -> (Boolean) field(step, "done"), 5000);
                Globals.canvas.keyReleased(54);
            } else if (step instanceof StageIntroPanel && (Boolean) field(step, "leaving")
                    && !(Boolean) field(step, "confirmed")) {
                // 52 is '4'.
                key(52);
            } else if (step != null && Arrays.binarySearch(skipAt, index) >= 0) {
                assertTrue(script.canSkip());
                skip.run();
                waitFor("skip", () -> field(script, "step") != step, 2000);
            } else {
                key(FIRE);
            }
        }
        return steps;
    }

    /** Checks the result is saved as the best of the tutorial's song, then fires back to song select. */
    private static void result(int song, int[] before) {
        waitFor("result", () -> scene() instanceof ResultScene && ((Window) scene()).finished, 10000);
        int grade = (Integer) field(scene(), "grade");
        assertTrue(GameScreen2.score > 0);
        String[] after = saved(song);
        // The best keeps the higher score and the lower grade number.
        assertEquals(Math.max(GameScreen2.score, before[0]), Globals.songs[song].bestScores[0]);
        assertEquals(Math.min(grade, before[1]), Globals.songs[song].bestGrades[0]);
        while (!(scene() instanceof SongSelectCanvas)) {
            key(FIRE);
        }
        assertEquals(song, (int) field(select(), "selectedIndex"));
        // Going back to song select writes nothing more.
        assertArrayEquals(after, saved(song));
    }

    @Test
    public void a_rightSoftKeyLeavesATutorialAndSavesNothing() {
        String[] before = saved(0);
        open(0);
        key(FIRE);
        // Right soft key leaves the tutorial without a result.
        key(SOFT_RIGHT);
        select();
        assertEquals(0, (int) field(scene(), "selectedIndex"));
        assertArrayEquals(before, saved(0));
    }

    @Test
    public void b_songKingTutorialSkipsTalkPlaysPracticeAndSavesItsResult() {
        int[] before = {Globals.songs[0].bestScores[0], Globals.songs[0].bestGrades[0]};
        EventScript script = open(0);
        GameScreen2 owner = (GameScreen2) scene();
        List<String> steps = play(script, () -> owner.songKingScreen.gameState.notes,
                () -> System.currentTimeMillis() - owner.songKingScreen.startTime,
                () -> key(SOFT_LEFT), 0);
        assertEquals(Arrays.asList("0TextScreen", "8IntroScreen2", "9ResultScreen", "10StageOutroPanel",
                "11TextScreen", "12MusicLoadingScreen", "13TextScreen", "14RandomFlipScene", "15CountdownScene",
                "16MenuScreen"), steps);
        assertTrue(owner.showBackdrop && owner.showTop && owner.showSide && owner.showExtra);
        result(0, before);
    }

    @Test
    public void c_danceKingTutorialPlaysDemosAndPracticeAndSkipsToItsResult() {
        int[] before = {Globals.songs[1].bestScores[0], Globals.songs[1].bestGrades[0]};
        EventScript script = open(1);
        GameScreen2 owner = (GameScreen2) scene();
        List<String> steps = play(script, () -> owner.danceKingScreen.playState.notes,
                () -> System.currentTimeMillis() - owner.danceKingScreen.startTime,
                () -> tap(2, 318), 9, 11);
        assertEquals(Arrays.asList("0TextScreen", "1MessagePanel", "2BlinkScene", "3ProgressMenuItem",
                "4BlinkMenuItem", "5TimedTextScene", "6LevelStep", "7IntroScreen", "8StageIntroPanel", "9TextScreen",
                "10LoadingTrack", "11TextScreen"), steps);
        result(1, before);
    }

    /** A tutorial owner made as song select makes it and loaded as its loading screen does. */
    private static GameScreen2 owner(int song) {
        // song 0 makes the song-king tutorial, song 1 the dance-king one.
        GameScreen2 owner = new GameScreen2(Globals.songs[song], song == 0);
        owner.loadResources();
        // These are static and outlive each owner, so they are reset for every new one.
        GameScreen2.notesRunning = GameScreen2.practiceInterrupted = false;
        GameScreen2.hitCounts = new int[3];
        return owner;
    }

    @Test
    public void d_skipStopsInThePracticeWhichRepeatsUnder70PercentAndPassesAt70() {
        for (int song = 0; song < 2; song++) {
            GameScreen2 owner = owner(song);
            boolean king = song == 0;
            EventScript script = new EventScript(owner, new String[][] {{"TextScreen", "talk"},
                    {king ? "MusicLoadingScreen" : "LoadingTrack", king ? "retry" : "x|retry"}, {"TextScreen", "b"}});
            // Set to 0 so a pass can be seen moving it to 1.
            Globals.songs[song].slot = 0;
            script.update();
            script.skipTalk();
            script.update();
            TextScreen step = (TextScreen) field(script, "step");
            assertEquals(king ? MusicLoadingScreen.class : LoadingTrack.class, step.getClass());
            assertFalse(script.canSkip());
            waitFor("practice loaded", () -> GameScreen2.notesRunning, 5000);
            // A skip stops at the practice and leaves it running.
            script.skipTalk();
            script.update();
            assertSame(step, field(script, "step"));
            PlayStats stats = king ? owner.songKingScreen.gameState : owner.danceKingScreen.playState;
            Graphics g = Image.createImage(240, 320).getGraphics();
            for (int hits = 6; hits <= 7; hits++) {
                if (king) {
                    owner.songKingScreen.startTime = 1;
                    // Time set to the practice's end, so the next update judges it.
                    owner.songKingScreen.elapsedMillis = stats.endTime;
                } else {
                    owner.danceKingScreen.startTime = 1;
                    owner.danceKingScreen.songTime = stats.endTime;
                }
                stats.actionCount = 10;
                // hits - 1 at level 0 plus one at level 1 gives hits of 10: 6 is 60% and repeats,
                // 7 is 70% and passes.
                stats.hitCounts = new int[] {hits - 1, 1, 10 - hits};
                script.update();
                if (hits == 7) {
                    break;
                }
                assertSame(step, field(script, "step"));
                assertEquals(0, Globals.songs[song].slot);
                assertTrue((Boolean) field(step, "promptShown"));
                assertEquals("retry", ((String[]) field(step.pager, "lines"))[0]);
                for (int i = 0; i < 4; i++) {
                    step.draw(g);
                }
                // Answers the retry prompt; the practice runs again.
                GameScreen2.lastKey = FIRE;
                script.update();
                assertTrue(GameScreen2.notesRunning);
                assertSame(step, field(script, "step"));
            }
            assertEquals(2, (int) field(script, "index"));
            assertEquals(1, Globals.songs[song].slot);
        }
    }

    @Test
    public void e_scriptRunsOneStepAfterAnotherAndFinishesOnce() {
        GameScreen2 owner = owner(0);
        GameScreen2.score = 0;
        GameScreen2.maxScore = GameScreen2.moves = 10;
        // The '*' before the second step's name shows the backdrop; counts run 0, 1, 2 and then 0,
        // 1.
        EventScript script = new EventScript(owner, new String[][] {{"CountdownScene", "3"}, {"*CountdownScene", "2"}});
        GameScene songSelect = scene();
        List<Object> steps = new ArrayList<>();
        List<Object> counts = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            script.update();
            steps.add(field(script, "step"));
            counts.add(field(steps.get(i), "count"));
            assertEquals(i >= 3, owner.showBackdrop);
            assertSame(songSelect, scene());
        }
        assertEquals(Arrays.asList(0, 1, 2, 0, 1), counts);
        assertSame(steps.get(0), steps.get(2));
        assertSame(steps.get(3), steps.get(4));
        assertNotSame(steps.get(2), steps.get(3));
        // The first step ends with its count at 3.
        assertEquals(3, (int) field(steps.get(0), "count"));
        script.update();
        waitFor("result", () -> scene() instanceof ResultScene && ((Window) scene()).finished, 10000);
        GameScene result = scene();
        // Further updates after the finish make no second result.
        for (int i = 0; i < 3; i++) {
            script.update();
        }
        assertSame(result, scene());
        while (!(scene() instanceof SongSelectCanvas)) {
            key(FIRE);
        }
    }
}
