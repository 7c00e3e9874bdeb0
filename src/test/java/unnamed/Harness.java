package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.LongSupplier;

import org.microemu.app.Headless;

/** Starts the game once per JVM in MicroEmulator headless, as the start command does, and sends input to its canvas. */
public final class Harness {
    /**
     * Negative codes for arrows, fire and soft keys; digit keys use their character codes, 48 + k.
     */
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

    private Harness() {
    }

    /** The scenes seen on the way to the main menu, in order, each with the time it was first seen. */
    public static final List<Object[]> seen = new ArrayList<>();

    /** Starts the MIDlet and waits for the main menu (logos and the loading screen come first). */
    public static void startToMenu() {
        // Runs in its own thread so this method can poll. The memory record store keeps saves only
        // while this JVM runs.
        new Thread(() -> Headless.main(new String[] {"--appclassloader", "system", "--rms", "memory", "--propertiesjad", "game.jad",
                "unnamed.GameMidlet"})).start();
        waitFor("main menu", () -> {
            GameScene now = scene();
            // Compared by identity, so each scene is recorded once, when it appears.
            if (now != null && (seen.isEmpty() || seen.get(seen.size() - 1)[0] != now)) {
                seen.add(new Object[] {now, System.currentTimeMillis()});
            }
            return now instanceof MainMenu && ((MainMenu) now).finished;
        }, 60000);
    }

    public static GameScene scene() {
        return Globals.sceneManager == null ? null : Globals.sceneManager.current;
    }

    public static void waitFor(String what, BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        // Checked before the first sleep, so a condition that is already true returns at once;
        // then polled every 20 ms.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what + ", scene " + scene());
            }
            sleep(20);
        }
    }

    /** Presses and releases a key, a frame or two apart, as a player would (who waits while song select is busy). */
    public static void key(int code) {
        GameScene now = scene();
        if (now instanceof SongSelectCanvas) {
            // A lock still set after 5 s fails the test.
            waitFor("song select to take keys", () -> !Harness.<Boolean>field(now, "locked"), 5000);
        }
        Globals.canvas.keyPressed(code);
        sleep(80);
        Globals.canvas.keyReleased(code);
        sleep(150);
    }

    public static void tap(int x, int y) {
        Globals.canvas.pointerPressed(x, y);
        sleep(80);
        Globals.canvas.pointerReleased(x, y);
        sleep(150);
    }

    /**
     * Plays notes as a player would, on the note's digit key: a press at each note's start held to its end,
     * taps all through a ring note. Notes whose index is in skip are left alone (missed).
     */
    public static Thread autoPlay(KeyButton[] notes, LongSupplier songTime, int... skip) {
        Thread player = new Thread(() -> {
            boolean[] done = new boolean[notes.length];
            boolean[] held = new boolean[notes.length];
            // Skipped notes start as done and are not counted in left. A duplicate index in skip
            // would end play early.
            for (int i : skip) {
                done[i] = true;
            }
            int left = notes.length - skip.length;
            // Also stops when the canvas stops running, so the thread ends with the game.
            while (left > 0 && Globals.canvas.running) {
                long t = songTime.getAsLong();
                for (int i = 0; i < notes.length; i++) {
                    KeyButton n = notes[i];
                    if (done[i] || t < n.start) {
                        continue;
                    }
                    // Character code of the note's digit: keyIndex 1 gives 49, '1'.
                    int code = 48 + n.keyIndex;
                    // Tapped for 60 ms each pass until song time passes the note's end.
                    if (n instanceof RingNote) {
                        Globals.canvas.keyPressed(code);
                        sleep(60);
                        Globals.canvas.keyReleased(code);
                        done[i] = songTime.getAsLong() > n.start + n.length;
                    } else if (t >= n.start + Math.max(n.length, 100)) {
                        Globals.canvas.keyReleased(code);
                        done[i] = true;
                    } else if (!held[i]) {
                        Globals.canvas.keyPressed(code);
                        held[i] = true;
                        // continue leaves left unchanged.
                        continue;
                    } else {
                        continue;
                    }
                    left -= done[i] ? 1 : 0;
                }
                sleep(10);
            }
        });
        player.start();
        return player;
    }

    /** Reads a field of the game's own classes (or of their superclasses) that has no accessor. */
    @SuppressWarnings("unchecked")
    public static <T> T field(Object owner, String name) {
        // Walks up through superclasses; a field found nowhere fails the test.
        for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
            try {
                java.lang.reflect.Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return (T) f.get(owner);
            } catch (ReflectiveOperationException e) {
                // declared in a superclass
            }
        }
        throw new AssertionError("no field " + name);
    }

    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // An interruption fails the test instead of being ignored.
            throw new AssertionError(e);
        }
    }
}
