package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.security.MessageDigest;

import org.junit.Test;

/** The rules the start rests on: the .fs cipher and signature, and the text splitting. */
public class ResourceUtilTest {

    /** Writes a verified string file as the game's tools do: lengths, cipher blocks, swapped MD5 hex. */
    private static String write(String name, String text, boolean tamper) throws Exception {
        byte[] data = text.getBytes("UTF-8");
        // The text is zero-padded to whole 8-byte blocks: 1 byte gives 8, 9 bytes give 16.
        ByteBuffer plain = ByteBuffer.allocate((data.length + 7) / 8 * 8).put(data);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Header: padded length plus 2 in two big-endian bytes, then the text length low byte
        // first. For "8": 00 0A 01 00.
        out.write((plain.capacity() + 2) >> 8);
        out.write(plain.capacity() + 2);
        // write() keeps only the low 8 bits, so text lengths above 65535 do not fit.
        out.write(data.length);
        out.write(data.length >> 8);
        ByteBuffer cipher = ByteBuffer.allocate(plain.capacity());
        for (int i = 0; i < plain.capacity(); i += 8) {
            // Within each block the second word is also XORed with the first cipher word, so a
            // block's words depend on each other.
            int c1 = plain.getInt(i) ^ 0x76F74372;
            cipher.putInt(c1).putInt(plain.getInt(i + 4) ^ 0x1244FD19 ^ c1);
        }
        out.write(cipher.array());
        // %032x keeps leading zeros, so the hex is always 32 characters; it hashes the unpadded
        // text.
        char[] md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data))).toCharArray();
        char first = md5[0];
        md5[0] = md5[31];
        // The first and last hex characters are swapped; with tamper the last becomes a different
        // letter, so the signature no longer matches.
        md5[31] = tamper ? (char) (first == 'a' ? 'b' : 'a') : first;
        out.write(new String(md5).getBytes("UTF-8"));
        // Written to the root of the test classes so the game reads it as the resource "/" + name.
        File file = new File(new File(ResourceUtilTest.class.getResource("/").toURI()), name);
        try (FileOutputStream f = new FileOutputStream(file)) {
            f.write(out.toByteArray());
        }
        return "/" + name;
    }

    @Test
    public void verifiedStringIsDecryptedWhenItsSignatureMatches() throws Exception {
        String text = "logo1.png;logo2.png;QQ game;x";
        assertEquals(text, new ResourceUtil().readVerifiedString(write("good.fs", text, false)));
        // A one-byte text still fills a whole 8-byte block.
        assertEquals("8", new ResourceUtil().readVerifiedString(write("short.fs", "8", false)));
    }

    @Test
    public void verifiedStringWithAWrongSignatureIsRefused() throws Exception {
        assertNull(new ResourceUtil().readVerifiedString(write("bad.fs", "2sky&2summer", true)));
        // A missing file gives null, as a bad signature does.
        assertNull(new ResourceUtil().readVerifiedString("/missing.fs"));
    }

    @Test
    public void shippedStringsVerify() {
        ResourceUtil util = new ResourceUtil();
        assertEquals(10, ResourceUtil.splitString(util.readVerifiedString("/fee.fs"), '&').length);
        assertEquals(2, ResourceUtil.splitString(util.readVerifiedString("info.fs"), '&').length);
        String[] logos = ResourceUtil.splitString(util.readVerifiedString("/logos.fs"), ';');
        assertEquals(true, logos.length >= 3);
    }

    @Test
    public void ideaDecryptsEachBlockOnceAndDropsItsPadding() {
        IdeaCipher idea = new IdeaCipher();
        idea.setKey("\0\1\0\2\0\3\0\4\0\5\0\6\0\7\0\b");
        // IDEA's published vector: key words 1..8 take 0000000100020003 to 11fbed2b01986de5; a last byte 3 is padding
        assertEquals("\0\0\0\1\0", idea.decrypt("11fbed2b01986de5"));
    }

    @Test
    public void splitStringTrimsPartsAndIgnoresATrailingSeparator() {
        // Parts are trimmed, the empty part between "||" is kept, and the trailing separator adds
        // none.
        assertArrayEquals(new String[] {"a", "b c", ""}, ResourceUtil.splitString(" a |b c||", '|'));
        assertArrayEquals(new String[] {"one"}, ResourceUtil.splitString("one", '|'));
        // A leading separator gives an empty first part.
        assertArrayEquals(new String[] {"", "x"}, ResourceUtil.splitString("|x", '|'));
    }

    @Test
    public void wrapTextBreaksAtTwelvePixelsACharacter() {
        assertArrayEquals(new String[] {"abc"}, ResourceUtil.wrapText("abc", 36));
        // 36 px at 12 px a character holds 3, so 8 characters wrap as 3, 3, 2.
        assertArrayEquals(new String[] {"abc", "def", "gh"}, ResourceUtil.wrapText("abcdefgh", 36));
    }

    @Test
    public void splitAndWrapBreaksEachPart() {
        // 24 px holds 2 characters; each part wraps on its own, so "de" is not joined to "cd".
        assertArrayEquals(new String[] {"ab", "cd", "de"}, new ResourceUtil().splitAndWrap("abcd|de", '|', 24));
    }
}
