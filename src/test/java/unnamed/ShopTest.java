package unnamed;

import static org.junit.Assert.*;
import static unnamed.Harness.*;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collections;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.cldc.sms.Connection;

/** The shop and the SMS purchase from song select: unpaid through the real Connector, paid through the tests' own SMS service. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ShopTest {
    private static SmsSendPanel panel;
    private static GoodsStore goods;

    @BeforeClass
    public static void start() {
        startToMenu();
        panel = SmsSendPanel.getInstance();
        goods = GoodsStore.getInstance();
        // Also run first, because the record stores keep what earlier runs saved.
        reset();
        // Fire on menu item 0 opens song select.
        key(FIRE);
        waitFor("song select", () -> scene() instanceof SongSelectCanvas && ((Window) scene()).finished, 20000);
    }

    /** The first-run state (the record stores outlive a run). */
    @AfterClass
    public static void reset() {
        goods.ownedGoods = goods.bonusCount = goods.hintCount = 0;
        goods.save();
        Arrays.fill(panel.counts, (byte) 0);
        panel.saveCounts();
    }

    private static int state(Object owner) {
        return field(owner, "state");
    }

    private static String text() {
        return String.join("", panel.lines);
    }

    private static byte[] record(String name) throws Exception {
        return RecordStore.openRecordStore(name, true).getRecord(1);
    }

    private static String prop(String name) {
        return Globals.midlet.getAppProperty(name);
    }

    /** The body buildMessage should give for an item of the given segments, code and number. */
    private static String body(int segments, String code, String item) {
        // Field order of the SMS body; the literal fields are the values buildMessage is expected
        // to put in.
        return String.join(" ", prop("SmsCode" + segments), "123", "003", "Z600", prop("DeviceId"),
                System.getProperty("microedition.platform"), prop("OperatorCode"), prop("ChannelCode"),
                prop("ProductCode"), code, item, "Z600");
    }

    /** Pixels of a shop row's mark (its crystal or card count), rendered while the game loop is paused. */
    private static int[] mark(int row) {
        // Rendered straight into a 240x320 image while paused, so each capture shows the same
        // frame.
        Image img = Image.createImage(240, 320);
        scene().render(img.getGraphics());
        int[] px = new int[24 * 14];
        // A 24x14 box at x 64; rows are 20 px apart from y 90.
        img.getRGB(px, 0, 24, 64, 90 + 20 * row, 24, 14);
        return px;
    }

    /** Fire on the shop's item and 发送; waits for the send's end, returns the panel's state. */
    private static int buy() throws Exception {
        key(FIRE);
        assertEquals(0, state(panel));
        // Cleared after fire opened the panel and before the send, so only this purchase's
        // messages are counted.
        Connection.sent.clear();
        key(SOFT_LEFT);
        // Ends on either result text, and only once sending has stopped.
        waitFor("send done", () -> !panel.sending && (text().startsWith("发送成功") || text().startsWith("短信发送失败")), 5000);
        return state(panel);
    }

    @Test
    public void a_shopListMovesAndUnpaidSendUnlocksNothing() throws Exception {
        SongSelectCanvas shop = (SongSelectCanvas) scene();
        key(SOFT_RIGHT);
        // State 4 is the shop.
        assertEquals(4, state(shop));
        // Nine downs reach item 9; the list has scrolled by 3 to keep the cursor in view.
        for (int i = 0; i < 9; i++) {
            key(DOWN);
        }
        assertEquals(9, (int) field(shop, "songCursor"));
        assertEquals(-3, (int) field(shop, "songScroll"));
        // Paused so the game loop does not draw between the captures.
        Globals.canvas.hideNotify();
        waitFor("paused", () -> Globals.canvas.pauseScreenShown, 2000);
        int[] song5 = mark(0), bonus = mark(5), hint = mark(6);
        // Rows 0, 5 and 6 show items 3, 8 and 9 here; owning item 3 and five cards must change
        // rows 0 and 5 but not the hint row 6.
        goods.ownedGoods = 1 << 3;
        goods.bonusCount = 5;
        assertFalse("owned mark", Arrays.equals(song5, mark(0)));
        assertFalse("card count", Arrays.equals(bonus, mark(5)));
        assertArrayEquals(hint, mark(6));
        // Cleared before the send below, which must start with nothing owned.
        goods.ownedGoods = goods.bonusCount = 0;
        key(FIRE);
        waitFor("resumed", () -> Globals.canvas.foreground, 2000);
        key(UP);
        assertEquals(8, (int) field(shop, "songCursor"));
        assertEquals(-2, (int) field(shop, "songScroll"));
        // Scrolled by 2, so screen row 2 is item 4.
        tap(100, 90 + 20 * 2 + 5);
        assertEquals(4, (int) field(shop, "songCursor"));

        // Kept to show that a failed send writes neither record store.
        byte[] goodsRecord = record("newgoods"), countRecord = record("rmsCount");
        // Without Connection.paid the real Connector fails, leaving state 3.
        assertEquals(3, buy());
        assertTrue(text(), text().startsWith("短信发送失败"));
        assertEquals(0, goods.ownedGoods);
        assertArrayEquals(goodsRecord, record("newgoods"));
        assertArrayEquals(countRecord, record("rmsCount"));
        key(FIRE);
        assertFalse((boolean) field(panel, "active"));

        key(FIRE);
        // The item's text is part 4 of fee.fs; the panel leaves out its first character.
        String name = ResourceUtil.splitString(new ResourceUtil().readVerifiedString("/fee.fs"), '&')[4].trim();
        assertEquals(name.substring(1), text());
        key(SOFT_RIGHT);
        assertFalse((boolean) field(panel, "active"));
        assertEquals(4, state(shop));

        goods.ownedGoods = 1 << 4;
        key(FIRE);
        // An owned item shows this panel instead of the SMS panel.
        assertEquals("已经开启了", ((BorderedPanel) scene()).lines[0]);
        key(FIRE);
        assertSame(shop, scene());
        goods.ownedGoods = 0;
    }

    @Test
    public void b_paidSendUnlocksSongAndCardSavedAndReadBack() throws Exception {
        // From here on sends go through the tests' SMS service and succeed.
        Connection.paid = true;
        key(SOFT_RIGHT);
        key(SOFT_RIGHT);
        key(DOWN);
        key(DOWN);
        assertEquals(2, buy());
        assertEquals("发送成功！", text());
        // A song costs one SMS, to the first number.
        assertEquals(Collections.singletonList("sms://" + prop("SmsNumber1") + " " + body(1, "01", "03")), Connection.sent);
        key(FIRE);
        assertTrue(goods.isOwned(2));

        for (int i = 0; i < 6; i++) {
            key(DOWN);
        }
        assertEquals(2, buy());
        String card = "sms://" + prop("SmsNumber2") + " " + body(2, "03", "09");
        // A card pack costs two SMS with the same body, to the second number.
        assertEquals(Arrays.asList(card, card), Connection.sent);
        key(FIRE);
        assertEquals(5, goods.bonusCount);

        goods.ownedGoods = goods.bonusCount = 0;
        // load is private; calling it reads the record store back, proving the purchase was saved.
        Method load = GoodsStore.class.getDeclaredMethod("load");
        load.setAccessible(true);
        load.invoke(goods);
        assertEquals(1 << 2, goods.ownedGoods);
        assertEquals(5, goods.bonusCount);
    }

    @Test
    public void c_sendStoppedMidwayUnlocksNothingAndTheNextSendsTheRest() throws Exception {
        key(DOWN);
        // The game is hidden after the first of two SMS, so the purchase stops midway.
        Connection.hideOnSend = true;
        assertEquals(3, buy());
        assertEquals(1, Connection.sent.size());
        assertTrue(text().startsWith("短信发送失败"));
        assertEquals(0, goods.hintCount);
        waitFor("paused", () -> Globals.canvas.pauseScreenShown, 2000);
        key(FIRE);
        waitFor("resumed", () -> Globals.canvas.foreground, 2000);
        key(FIRE);

        // Nulled so getCount reads the counts back from rmsCount: item 9 has one SMS stored as
        // sent.
        panel.counts = null;
        assertEquals(1, panel.getCount(9));
        assertEquals(0, panel.getCount(8));
        assertEquals(2, buy());
        // Only the one SMS left is sent.
        assertEquals(1, Connection.sent.size());
        assertEquals(5, goods.hintCount);
        key(FIRE);
        panel.counts = null;
        // Once the purchase completes, its stored count is back to 0.
        assertEquals(0, panel.getCount(9));
    }

    @Test
    public void d_boughtSongPlaysAndCardsWorkInPlay() throws Exception {
        SongSelectCanvas select = (SongSelectCanvas) scene();
        key(SOFT_RIGHT);
        for (int i = 1; i <= 4; i++) {
            key(RIGHT);
            int song = i;
            // Waits for each step of the carousel before the next key.
            waitFor("song " + i, () -> SongSelectCanvas.getSelectedIndex(select) == song, 2000);
        }
        key(FIRE);
        assertEquals(2, state(select));
        key(FIRE);
        waitFor("playing", () -> scene() instanceof GameScreen && state(scene()) == 1, 20000);
        GameScreen game = (GameScreen) scene();
        // 42 is '*': a bonus card adds pause ticks and uses one card.
        key(42);
        assertTrue(game.gameState.pauseTicks > 150);
        assertEquals(4, goods.bonusCount);
        // 35 is '#': it uses a hint card.
        key(35);
        assertEquals(4, goods.hintCount);
        // The card use is written to the record at once: byte 11 reads 4.
        assertEquals(4, record("newgoods")[11]);
    }
}
