package unnamed;

import static org.junit.Assert.*;
import static unnamed.Harness.*;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.device.Device;
import org.microemu.device.DeviceFactory;

/** Dance-king mode (舞王): a song played to its result, then the rules of its three note kinds. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class DanceKingTest {
    /**
     * Shared by all notes in b..d; graded reads the word of the latest judgement.
     */
    private static WordAnimation word;
    private static TileMap effect;

    @BeforeClass
    public static void start() {
        startToMenu();
        word = new WordAnimation();
        effect = new TileMap("/image/dance/effect.ani");
    }


    @Test
    public void a_danceSongPlayedToItsResultIsSaved() throws Exception {
        GoodsStore.getInstance().ownedGoods |= 1;
        // Cleared so the best saved afterwards is this play's.
        Globals.songs[2].reset();
        key(FIRE);
        waitFor("song select", () -> scene() instanceof SongSelectCanvas && ((Window) scene()).finished, 20000);
        SongSelectCanvas select = (SongSelectCanvas) scene();
        key(RIGHT);
        waitFor("song 1", () -> SongSelectCanvas.getSelectedIndex(select) == 1, 3000);
        key(RIGHT);
        waitFor("song 2", () -> SongSelectCanvas.getSelectedIndex(select) == 2, 3000);
        key(FIRE);
        assertEquals(2, (int) field(select, "state"));
        key(RIGHT);
        key(FIRE);
        waitFor("dance", () -> scene() instanceof DanceScreen && ((DanceScreen) scene()).finished
                && (int) field(scene(), "state") == 1 && ((DanceScreen) scene()).songTime > 0, 20000);
        DanceScreen dance = (DanceScreen) scene();
        Set<Class<?>> kinds = new HashSet<>();
        int ring = -1;
        // Walks backwards, so ring ends as the first ring note's index; that note is skipped
        // below.
        for (int i = dance.notes.length - 1; i >= 0; i--) {
            kinds.add(dance.notes[i].getClass());
            ring = dance.notes[i] instanceof RingNote ? i : ring;
        }
        // The chosen song must contain all three note kinds.
        assertEquals(new HashSet<>(Arrays.asList(Actor.class, RingNote.class, NoteTarget.class)), kinds);

        // a tap released during play does not pause, nor does a tap end the song; the host hiding the game does pause
        Globals.canvas.pointerReleased(120, 300);
        tap(236, 316);
        assertTrue(scene() == dance && (int) field(dance, "state") == 1);
        Globals.canvas.hideNotify();
        waitFor("paused", () -> Globals.canvas.pauseScreenShown, 2000);
        key(FIRE);
        waitFor("pause menu", () -> Globals.canvas.foreground && (int) field(dance, "state") == 2, 2000);
        key(FIRE);
        waitFor("playing again", () -> (int) field(dance, "state") == 1, 2000);

        // Plays every note except that ring note, so exactly one miss is expected.
        autoPlay(dance.notes, () -> AudioPlayer.now() - dance.startTime, ring);
        Set<Integer> moves = new HashSet<>();
        waitFor("result", () -> {
            moves.add(dance.dancer.animIndex);
            return scene() instanceof ResultScene;
        }, 60000);
        int steps = 0;
        // The dancer must have shown more than one of the chart's step moves.
        for (LevelStep2 step : dance.noteLists) {
            steps += moves.contains(step.animIndex) ? 1 : 0;
        }
        assertTrue("dancer moves " + moves, steps > 1);
        PlayStats stats = dance.playState;
        assertEquals("only the skipped ring note missed", 1, stats.hitCounts[2]);
        int grade = (int) field(dance, "rank");
        assertTrue(stats.bestCombo > 0);
        String best = Arrays.toString(new int[] {stats.score, grade, stats.bestCombo});
        // On the first play of a reset song, this play's result is saved as the best.
        assertEquals(best, saved());

        ResultScene result = (ResultScene) scene();
        waitFor("result shown", () -> (int) field(result, "state") == 3, 20000);
        key(FIRE); // the shop hint, if shown, then the result
        if (scene() == result) {
            key(FIRE);
        }
        waitFor("song select", () -> scene() instanceof SongSelectCanvas && ((Window) scene()).finished, 20000);
        assertEquals(2, SongSelectCanvas.getSelectedIndex((SongSelectCanvas) scene()));
        // Reloads from the record store to prove the best was written, not just kept in memory.
        Globals.songs = null;
        new ResourceUtil().loadSongs();
        assertEquals(best, saved());
    }

    /** Song 2 easy's best score, grade and combo. */
    private static String saved() {
        SaveData s = Globals.songs[2];
        return Arrays.toString(new int[] {s.bestScores[0], s.bestGrades[0], s.bestCombos[0]});
    }

    /** A note at 1000 ms on key 1 at (50, 95), alone in a fresh PlayStats (level 0: a ring tap fills 300). */
    private static <T extends KeyButton> T note(T n, int length) {
        // Start at 1000 ms; extra 1 makes a NoteTarget's path go straight up.
        n.start = 1000;
        n.length = length;
        n.extra = 1;
        n.anchor = n.anchorAlt = new Point(50, 95);
        n.keypad = new KeyState();
        // -1 clears any touch left by an earlier test.
        KeyState.touchX = KeyState.touchY = -1;
        n.imageOn = n.imageOff = new Animation(effect);
        PlayStats stats = new PlayStats();
        stats.setNotes(new KeyButton[] {n});
        stats.effects = new CroppedComboDisplay();
        stats.setSong(2, 0);
        stats.restart();
        return n;
    }

    /** One hit of the grade (0 perfect, 1 good, 2 miss), its word shown and its score alone. */
    private static void graded(KeyButton n, int grade) {
        assertEquals(1, n.timer.hitCounts[grade]);
        assertEquals(grade, word.wordIndex);
        // Perfect scores 300, good 100, miss 0.
        assertEquals(new int[] {300, 100, 0}[grade], n.timer.score);
    }

    @Test
    public void b_actorHitWindowsAndVibration() throws Exception {
        // For a note at 1000: 800 and 1200 are the edges of the 200 ms window (good), 900 and 1100
        // the edges of perfect.
        int[][] hits = {{800, 1}, {899, 1}, {900, 0}, {1100, 0}, {1101, 1}, {1200, 1}};
        for (int[] h : hits) {
            Actor a = note(new Actor(word, 1), 0);
            a.keypad.press(49);
            assertTrue(a.handleKey(h[0]));
            graded(a, h[1]);
            assertTrue(a.timer.combo == 1 && !a.visible);
        }
        Actor a = note(new Actor(word, 1), 0);
        // 50 is '2', not this note's '1' (49).
        a.keypad.press(50); // another key
        assertTrue(a.handleKey(1000));
        a.keypad.press(49);
        // Before the window nothing is judged and the note stays.
        assertFalse(a.handleKey(799));
        assertEquals(0, a.timer.actionCount);
        a.timer.combo = 7;
        // 1201 is past end + 200: a miss that resets the combo of 7.
        assertFalse(a.handleKey(1201));
        graded(a, 2);
        assertTrue(a.timer.combo == 0 && !a.visible);

        // a tap within 14 px of the key hits too; each hit vibrates 50 ms only while vibration is on
        Field device = DeviceFactory.class.getDeclaredField("device");
        device.setAccessible(true);
        Device real = DeviceFactory.getDevice();
        List<Object> buzz = new ArrayList<>();
        device.set(null, Proxy.newProxyInstance(Device.class.getClassLoader(), new Class<?>[] {Device.class},
                (p, m, args) -> m.getName().equals("vibrate") && buzz.add(args[0]) ? false : m.invoke(real, args)));
        boolean vibration = Globals.vibrationOn;
        try {
            for (boolean on : new boolean[] {true, false}) {
                Globals.vibrationOn = on;
                a = note(new Actor(word, 1), 0);
                // 14 px right of and 14 px above the key at (50, 95).
                KeyState.touchX = 64;
                KeyState.touchY = 81;
                a.handleKey(1000);
                graded(a, 0);
            }
        } finally {
            device.set(null, real);
            Globals.vibrationOn = vibration;
            KeyState.touchX = KeyState.touchY = -1;
        }
        // One 50 ms vibration: only the pass with vibration on buzzed.
        assertEquals(Arrays.asList(50), buzz);
    }

    @Test
    public void c_noteTargetPressHoldReleaseAndMiss() {
        // pressed and held from the start, let go at the end: perfect within 100 ms, good within 200
        int[][] releases = {{2000, 0}, {2100, 0}, {2101, 1}, {2200, 1}};
        for (int[] r : releases) {
            NoteTarget n = note(new NoteTarget(word, 1), 1000);
            n.keypad.press(49);
            n.handleKey(1000);
            graded(n, 0);
            n.handleKey(1500);
            n.handleKey(2000 - 1);
            // 300 for the press, 40 for the two hold ticks at 1500 and 1999.
            assertEquals("two hold ticks", 340, n.timer.score);
            assertEquals(1, n.timer.effects.comboStage);
            n.keypad.release(49);
            n.handleKey(r[0]);
            assertEquals(340 + (r[1] == 0 ? 300 : 100), n.timer.score);
            // Press, two ticks and release make a combo of 4.
            assertTrue(n.timer.combo == 4 && !n.visible);
        }
        // a late press is good; let go in the last 200 ms counts as let go at the end
        NoteTarget n = note(new NoteTarget(word, 1), 1000);
        n.keypad.press(49);
        n.handleKey(1101);
        graded(n, 1);
        n.keypad.release(49);
        // 1800 is end - 200, so it is not an early let go and nothing is judged yet.
        n.handleKey(1800);
        assertEquals(1, n.timer.actionCount);
        n.handleKey(2000);
        // 100 for the late press, 300 for the release at the end.
        assertEquals(400, n.timer.score);
        // let go earlier: the combo breaks, pressing again does nothing, and the note misses
        n = note(new NoteTarget(word, 1), 1000);
        n.keypad.press(49);
        n.handleKey(900);
        n.keypad.release(49);
        // 1799 is short of end - 200, so the combo breaks.
        n.handleKey(1799);
        assertEquals(0, n.timer.combo);
        n.keypad.press(49);
        n.handleKey(1900);
        n.keypad.release(49);
        // 2200 (end + 200) is still in play; 2201 misses.
        assertTrue(n.handleKey(2200));
        assertEquals(1, n.timer.actionCount);
        assertFalse(n.handleKey(2201));
        assertTrue(n.timer.hitCounts[2] == 1 && !n.visible);
    }

    @Test
    public void d_ringNoteGradedByHowFullTheRingIs() {
        // two taps fill 600: full ring perfect, 60 % good, less a miss that breaks the combo
        int[][] cases = {{600, 0}, {1000, 1}, {1100, 2}};
        for (int[] c : cases) {
            RingNote r = note(new RingNote(word, 1), c[0]);
            for (int t = 1000; t <= 1100; t += 100) {
                r.keypad.press(49);
                assertTrue(r.handleKey(t));
            }
            r.handleKey(1200); // each tap clears the keys: no new press, no fill
            assertEquals(2, r.timer.combo);
            // A ring note stays in play 300 ms past its end, 100 ms longer than the other kinds.
            assertTrue(r.handleKey(1000 + c[0] + 300));
            assertEquals(0, r.timer.actionCount);
            assertFalse(r.handleKey(1000 + c[0] + 301));
            graded(r, c[1]);
            assertTrue(r.timer.combo == (c[1] == 2 ? 0 : 2) && !r.visible);
        }
    }
}
