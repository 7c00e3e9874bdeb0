package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static unnamed.Harness.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.app.ui.Message;

/** The start and the main menu's jobs, in one run of the game (the exit comes last). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MainMenuTest {
    /**
     * Filled by the Message listener with every text the emulator reports; f_ looks for the
     * platform request's URL here.
     */
    private static final List<String> messages = new ArrayList<>();

    @BeforeClass
    public static void start() {
        // Registered before the start so that no message of the run is missed.
        Message.addListener((level, title, text, error) -> messages.add(text));
        startToMenu();
    }

    private static MainMenu menu() {
        return (MainMenu) scene();
    }

    /** Opens the item at index (the QQ item is listed) with up/down and fire. */
    private static void open(int index) {
        // Down wraps from the last item to the first (see b_), so any listed index is reached; an
        // index the menu passes over would loop forever.
        while (menu().selectedIndex != index) {
            key(DOWN);
        }
        key(FIRE);
        // Gives the opened screen time to run before the test reads it.
        sleep(300);
    }

    private static void back() throws Exception {
        key(SOFT_RIGHT);
        // menuState 0 is the plain main menu, with no sub-screen or popup open.
        waitFor("main menu", () -> (Integer) field(menu(), "menuState") == 0, 5000);
    }

    @Test
    public void a_startShowsEachLogoThenLoadingThenMenu() {
        assertTrue(seen.get(0)[0] instanceof SplashScreen);
        // The last two entries are not shown as logos; the one before last names the QQ centre
        // (see j_). With 4 entries, 2 logos show for 3000 ms each.
        int logos = LogoStrings.logos.length - 2;
        // Each seen entry is a scene and the time it appeared, so the gap between the first two is
        // how long the splash lasted.
        long splash = (Long) seen.get(1)[1] - (Long) seen.get(0)[1];
        // Allows 200 ms early and up to one logo's time late: with 2 logos, 5800 to 8999 ms.
        assertTrue("splash lasted " + splash, splash >= 3000L * logos - 200 && splash < 3000L * logos + 3000);
        boolean loading = false;
        for (Object[] s : seen) {
            loading |= s[0] instanceof LoadingScreen;
        }
        assertTrue(loading);
        assertEquals(6, menu().itemImages.length);
        assertEquals(10, Globals.songs.length);
    }

    @Test
    public void b_upDownAndTapMove() {
        // Tests run in name order on one game, so the cursor starts on item 0 here.
        key(DOWN);
        assertEquals(1, menu().selectedIndex);
        key(UP);
        // Up from item 0 wraps to the last item, 5.
        key(UP);
        assertEquals(5, menu().selectedIndex);
        // Rows are 20 px apart from y 181; the extra 5 px lands inside row 3.
        tap(120, 181 + 20 * 3 + 5);
        assertEquals(3, menu().selectedIndex);
        // 3, 4, 5, then a wrap to 0, which later tests' open() starts from.
        key(DOWN);
        key(DOWN);
        key(DOWN);
        assertEquals(0, menu().selectedIndex);
    }

    @Test
    public void c_settingsChangeVolumeAndVibration() throws Exception {
        open(1);
        assertNotNull(menu().subScreen);
        AudioPlayer audio = AudioPlayer.getInstance();
        int volume = audio.volume;
        key(RIGHT);
        // Volume runs 0 to 5, and right from 5 wraps to 0.
        assertEquals((volume + 1) % 6, audio.volume);
        key(LEFT);
        assertEquals(volume, audio.volume);
        boolean vibration = Globals.vibrationOn;
        // The second settings row is vibration; right and left each flip it.
        key(DOWN);
        key(RIGHT);
        assertEquals(!vibration, Globals.vibrationOn);
        key(LEFT);
        assertEquals(vibration, Globals.vibrationOn);
        back();
        assertNull(menu().subScreen);
    }

    @Test
    public void d_helpScrolls() throws Exception {
        open(3);
        ScrollingLyrics help = menu().popup;
        assertEquals(Globals.helpTextColors, Harness.<int[]>field(help, "charColors"));
        int top = (Integer) field(help, "scrollY");
        sleep(500);
        assertTrue((Integer) field(help, "scrollY") > top);
        back();
        assertNull(menu().popup);
    }

    @Test
    public void e_aboutShowsInfoText() throws Exception {
        open(4);
        // info.fs holds two '&' parts; the second is the about text.
        String about = ResourceUtil.splitString(new ResourceUtil().readVerifiedString("info.fs"), '&')[1];
        String[] lines = field(menu().popup, "lines");
        // Only the first wrapped line is compared, as far as its own length.
        assertEquals(about.substring(0, lines[0].length()), lines[0]);
        int top = (Integer) field(menu().popup, "scrollY");
        sleep(500);
        assertTrue((Integer) field(menu().popup, "scrollY") > top);
        back();
    }

    @Test
    public void f_qqCentreOpensTheUrl() throws Exception {
        // This test needs the QQ item shown; j_ hides it later.
        assertFalse("null".equals(LogoStrings.logos[LogoStrings.logos.length - 2]));
        open(2);
        // Cleared after opening, so only messages caused by the soft key count.
        messages.clear();
        key(SOFT_LEFT);
        String url = Globals.midlet.getAppProperty("QQGameUrl");
        // A loopback URL, so the platform request made below stays on the local machine.
        assertTrue(url.startsWith("http://127.0.0.1"));
        // The emulator reports the platform request through Message, so the URL appears in
        // messages.
        waitFor("platformRequest", () -> String.valueOf(messages).contains(url), 3000);
        back();
    }

    @Test
    public void g_pauseAndResume() {
        // Called as the platform does when the application is hidden.
        Globals.canvas.hideNotify();
        waitFor("paused screen", () -> Globals.canvas.pauseScreenShown, 2000);
        assertFalse(Globals.canvas.foreground);
        assertTrue(AudioPlayer.getInstance().getPlayerState() != 400);
        key(FIRE);
        waitFor("resumed", () -> Globals.canvas.foreground, 2000);
        assertTrue(scene() instanceof MainMenu);
    }

    @Test
    public void h_startGameOpensSongSelect() {
        open(0);
        waitFor("song select", () -> scene() instanceof SongSelectCanvas && ((Window) scene()).finished, 20000);
        // Opens song select's menu; its fifth row leads back to the main menu.
        key(SOFT_LEFT);
        key(DOWN);
        key(DOWN);
        key(DOWN);
        key(DOWN);
        key(FIRE);
        waitFor("main menu", () -> scene() instanceof MainMenu && ((Window) scene()).finished, 20000);
    }

    @Test
    public void i_songsComeFromSoundPngFirstThenFromTheRecordStore() {
        assertEquals("/sound/father", Globals.songs[4].fileBase);
        assertEquals(Globals.noGrade, Globals.songs[4].bestGrades[3]);
        // A score no play has given, so the reload below can only get it from the record store.
        Globals.songs[4].bestScores[3] = 4321;
        ResourceUtil.saveSongs();
        // Dropped so loadSongs builds the list afresh: file bases from the bundled data, bests
        // from the record store.
        Globals.songs = null;
        new ResourceUtil().loadSongs();
        assertEquals(4321, Globals.songs[4].bestScores[3]);
        assertEquals("/sound/father", Globals.songs[4].fileBase);
    }

    @Test
    public void j_qqCentreHiddenWhenLogosSayNull() {
        String[] logos = LogoStrings.logos;
        String centre = logos[logos.length - 2];
        // The text "null", not a Java null, hides the QQ item; only a new MainMenu reads it.
        logos[logos.length - 2] = "null";
        Globals.sceneManager.setScene(new MainMenu());
        waitFor("main menu", () -> scene() instanceof MainMenu && ((MainMenu) scene()).finished, 20000);
        key(DOWN);
        key(DOWN);
        // From item 1, one down goes to 3, past the hidden item 2.
        assertEquals("the QQ item is passed over", 3, menu().selectedIndex);
        key(UP);
        assertEquals(1, menu().selectedIndex);
        // Restored and the menu rebuilt so that z_ sees all six items, with exit at index 5.
        logos[logos.length - 2] = centre;
        Globals.sceneManager.setScene(new MainMenu());
        waitFor("main menu", () -> scene() instanceof MainMenu && ((MainMenu) scene()).finished, 20000);
    }

    @Test
    public void z_exitEndsTheProgram() {
        // Named to run last, since it ends the game all the tests share.
        open(5);
        waitFor("canvas stopped", () -> !Globals.canvas.running, 2000);
        // Once destroyed, the emulator's current MIDlet is no longer the game's.
        waitFor("midlet destroyed", () -> org.microemu.MIDletBridge.getCurrentMIDlet() != Globals.midlet, 3000);
    }
}
