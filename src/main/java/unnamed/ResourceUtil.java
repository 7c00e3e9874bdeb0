/*
 * Resource helpers shared by the scenes. Images come from ".fs" files that are decrypted in 8-byte
 * blocks. Text can be split and wrapped into lines, and signed text is checked against an MD5 hex
 * string. The song list and a one-byte music flag are kept in the record store "newmusic", with
 * record 1 holding the songs and record 2 the flag. loadSongs either seeds that store from a
 * bundled listing or reads it back, and the seeding path calls saveSongs before saveFlag so that
 * the records get ids 1 and 2.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class ResourceUtil {
    private Random random = new Random();

    /**
     * The image bytes come from the ".fs" file matching name; returns null when reading or
     * decoding fails.
     */
    public final Image loadImage(String name) {
        try {
            System.gc();
            byte[] data = this.loadEncryptedBytes(name);
            return Image.createImage(data, 0, data.length);
        } catch (Exception e) {
            System.out.println("路径=" + name + "错误");
            return null;
        }
    }

    /**
     * Splits on separator, wraps each part to maxWidth and flattens the lines in order; with '|'
     * the text "ab|cd" gives the lines of "ab" followed by those of "cd".
     */
    public final String[] splitAndWrap(String text, char separator, int maxWidth) {
        ObjectList lines = new ObjectList();
        String[] parts = splitString(text, separator);

        for (int i = 0; i < parts.length; ++i) {
            String[] wrapped = wrapText(parts[i], maxWidth);

            for (int j = 0; j < wrapped.length; ++j) {
                lines.add(wrapped[j]);
            }
        }

        String[] result = new String[lines.size];

        for (int i = 0; i < lines.size; ++i) {
            result[i] = (String) lines.get(i);
        }

        return result;
    }

    // Breaks text into lines, assuming every character is 12 pixels wide
    public static String[] wrapText(String text, int maxWidth) {
        Vector lines = new Vector();
        int start = 0;
        if (text.length() * 12 <= maxWidth) {
            lines.addElement(text);
        } else {
            // end grows one character at a time; once the candidate line is too wide, the line
            // closes one character earlier and the next line starts at that point.
            for (int end = 0; end < text.length(); ++end) {
                if (text.substring(start, end).length() * 12 > maxWidth) {
                    --end;
                    lines.addElement(text.substring(start, end));
                    start = end;
                }
            }

            lines.addElement(text.substring(start, text.length()));
        }

        int count = lines.size();
        String[] result = new String[count];

        for (int i = 0; i < count; ++i) {
            result[i] = (String) lines.elementAt(i);
        }

        lines.removeAllElements();
        return result;
    }

    /**
     * Count = number of separators, plus one unless the text ends in a separator, so "a|b|" gives
     * "a","b" and "a||b" gives "a","","b"; each part is trimmed.
     */
    public static String[] splitString(String text, char separator) {
        char[] chars;
        int length = (chars = text.toCharArray()).length;
        int count = 0;

        int pos;
        for (pos = 0; pos < length; ++pos) {
            if (separator == chars[pos]) {
                ++count;
            }
        }

        if (chars[length - 1] != separator) {
            ++count;
        }

        if (count == 0) {
            String[] single;
            (single = new String[1])[0] = text;
            return single;
        } else {
            pos = -1;
            String[] parts = new String[count];

            for (count = 0; count < parts.length; ++count) {
                int start = pos + 1;
                if ((pos = text.indexOf(separator, pos + 1)) != -1) {
                    parts[count] = text.substring(start, pos).trim();
                } else {
                    parts[count] = text.substring(start).trim();
                }
            }

            return parts;
        }
    }

    /**
     * Takes whatever a single read delivers into a 10240-byte buffer and returns exactly that many
     * bytes; returns null on failure.
     */
    private byte[] readResource(String path) {
        try {
            InputStream in = this.getClass().getResourceAsStream(path);
            byte[] buffer = new byte[10240];
            int read;
            byte[] data = new byte[read = in.read(buffer)];
            System.arraycopy(buffer, 0, data, 0, read);
            in.close();
            return data;
        } catch (Exception e) {
            return null;
        }
    }

    // Reads the ".fs" file that replaces the given path: a little-endian 16-bit length followed by encrypted data
    private byte[] loadEncryptedBytes(String path) {
        // Drops the last four characters and appends ".fs", so "/image/a.png" is read from
        // "/image/a.fs".
        String substr = path.substring(0, path.length() - 4);
        String fsPath = substr + ".fs";
        System.out.println("str=" + fsPath);
        try {
            InputStream in = this.getClass().getResourceAsStream(fsPath);
            // The length is 16 bits, low byte first; bytes 0x10 then 0x02 give 0x0210, that is
            // 528.
            int length = in.read() & 255 | in.read() << 8;
            byte[] encrypted = new byte[length];
            // decrypt works on whole 8-byte blocks, so the buffer is rounded up (13 becomes 16);
            // only the first length decrypted bytes are returned.
            if (length % 8 != 0) {
                encrypted = new byte[length + (8 - length % 8)];
            }

            in.read(encrypted);
            in.close();
            byte[] decrypted = this.decrypt(encrypted);
            byte[] data = new byte[length];
            System.arraycopy(decrypted, 0, data, 0, length);
            return data;
        } catch (Exception e) {
            System.out.println("解密错误");
            return null;
        }
    }

    /**
     * Each 8-byte block is read as two big-endian ints A and B; the output is A XOR a fixed
     * constant, followed by (A XOR B) XOR a second fixed constant. If an exception occurs, the
     * bytes produced so far are returned and index gives the offset of the failing block.
     */
    private byte[] decrypt(byte[] data) {
        byte[] result = new byte[data.length];
        int index = 0;

        try {
            for (int offset = 0; offset < data.length; offset += 8) {
                index = offset;
                int first = bytesToInt(data, offset);
                int second = bytesToInt(data, offset + 4);
                int mixed = second ^ first;
                int plainFirst = first ^ 0x76f74372;
                int plainSecond = mixed ^ 0x1244fd19;
                byte[] src;
                System.arraycopy(src = intToBytes(plainFirst), 0, result, offset, src.length);
                System.arraycopy(src = intToBytes(plainSecond), 0, result, offset + 4, src.length);
            }
        } catch (Exception e) {
            System.out.println("错误出现在arrayIndex=" + index);
        }

        return result;
    }

    public final void loadSongs() {
        // Returns at once when the songs are already in memory.
        if (Globals.songs != null) {
            return;
        }
        try {
            RecordStore store;
            if ((store = RecordStore.openRecordStore("newmusic", true)).getNumRecords() == 0) {
                // The store is closed before parsing, since saveSongs and saveFlag open it again.
                store.closeRecordStore();
                // The bundled listing is UTF-8 text with entries separated by '|'; each entry
                // holds title, artist and fileBase separated by '%'.
                String[] entries = splitString(new String(this.readResource("/sound/sound.png"), "UTF-8"), '|');

                for (int i = 0; i < entries.length; ++i) {
                    System.out.println("songName[" + i + "]=" + entries[i]);
                }

                Globals.songs = new SaveData[entries.length];

                for (int i = 0; i < Globals.songs.length; ++i) {
                    String[] fields = splitString(entries[i], '%');
                    Globals.songs[i] = new SaveData();
                    // playTime receives the entry's index.
                    Globals.songs[i].playTime = i;
                    Globals.songs[i].title = fields[0];
                    Globals.songs[i].artist = fields[1];
                    Globals.songs[i].fileBase = fields[2];
                    Globals.songs[i].reset();
                }

                saveSongs();
                saveFlag();
            } else {
                // Record 1 holds an int count followed by each song in order, read back with
                // readFrom in the same order saveSongs wrote them.
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
                store.closeRecordStore();
                Globals.songs = new SaveData[in.readInt()];

                for (int i = 0; i < Globals.songs.length; ++i) {
                    Globals.songs[i] = new SaveData();
                    Globals.songs[i].readFrom(in);
                }

                loadFlag();
            }
        } catch (Exception e) {
            return;
        }
    }

    /**
     * Writes the song count, then each song's toBytes, as record 1; on an empty store addRecord
     * creates record 1, and setRecord then writes the same bytes again.
     */
    public static void saveSongs() {
        try {
            RecordStore store;
            store = RecordStore.openRecordStore("newmusic", true);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            int i = 0;
            out.writeInt(Globals.songs.length);

            while (true) {
                if (i >= Globals.songs.length) {
                    byte[] data = bytes.toByteArray();
                    if (store.getNumRecords() == 0) {
                        store.addRecord(data, 0, data.length);
                    }

                    store.setRecord(1, data, 0, data.length);
                    store.closeRecordStore();
                    return;
                }

                byte[] songBytes = Globals.songs[i].toBytes();
                out.write(songBytes, 0, songBytes.length);
                ++i;
            }
        } catch (Exception e) {
            return;
        }
    }

    /**
     * Stores the low 8 bits of musicFlag as record 2; the addRecord branch yields id 2 only when
     * record 1 already exists, which is why loadSongs saves the songs first.
     */
    public static void saveFlag() {
        try {
            RecordStore store;
            store = RecordStore.openRecordStore("newmusic", true);
            byte[] data;
            (data = new byte[1])[0] = (byte) Globals.musicFlag;
            if (store.getNumRecords() < 2) {
                store.addRecord(data, 0, data.length);
            }

            store.setRecord(2, data, 0, data.length);
            store.closeRecordStore();
            return;
        } catch (Exception e) {
            return;
        }
    }

    private static void loadFlag() {
        try {
            RecordStore store;
            // Any failure, such as a missing record 2, leaves musicFlag unchanged.
            Globals.musicFlag = (store = RecordStore.openRecordStore("newmusic", true)).getRecord(2)[0];
            store.closeRecordStore();
            return;
        } catch (Exception e) {
            return;
        }
    }

    /**
     * Big-endian: 0x01020304 gives {1,2,3,4}; bytesToInt reverses it.
     */
    private static byte[] intToBytes(int value) {
        byte[] bytes;
        (bytes = new byte[4])[0] = (byte) (value >> 24 & 255);
        bytes[1] = (byte) (value >> 16 & 255);
        bytes[2] = (byte) (value >> 8 & 255);
        bytes[3] = (byte) (value >> 0 & 255);
        return bytes;
    }

    private static int bytesToInt(byte[] data, int offset) {
        return (data[offset] & 255) << 24 | (data[offset + 1] & 255) << 16 | (data[offset + 2] & 255) << 8 | data[offset + 3] & 255;
    }

    public final int randomRange(int min, int max) {
        // Modulo (max - min + 1) plus min, so a non-negative value from FixedMath.abs lands in
        // min..max inclusive; with min 3 and max 5 the result is 3, 4 or 5.
        return FixedMath.abs(this.random.nextInt()) % (max - min + 1) + min;
    }

    // Reads an encrypted string followed by a 32-byte signature whose first and last characters are swapped
    public final String readVerifiedString(String path) {
        try {
            InputStream in = this.getClass().getResourceAsStream(path);
            // The header mixes byte orders: the block length is read high byte first, then the
            // data length low byte first.
            int blockLength = in.read() << 8 | in.read() & 255;
            int dataLength = in.read() & 255 | (in.read() & 255) << 8;
            byte[] encrypted;
            // The buffer is blockLength - 2 bytes; when that is not a multiple of 8, it becomes
            // blockLength rounded up to the next multiple of 8 (12 gives 16).
            if ((encrypted = new byte[blockLength - 2]).length % 8 != 0) {
                encrypted = new byte[blockLength + (8 - blockLength % 8)];
            }

            in.read(encrypted);
            byte[] data = new byte[dataLength];
            byte[] decrypted = this.decrypt(encrypted);
            System.arraycopy(decrypted, 0, data, 0, dataLength);
            byte[] signatureBytes = new byte[32];
            in.read(signatureBytes);
            in.close();
            // The 32 signature bytes follow the ciphertext; undoing the swap and comparing with
            // the MD5 hex of the decoded text decides between returning the text and null.
            char[] chars = new String(signatureBytes, "UTF-8").toCharArray();
            char first = chars[0];
            chars[0] = chars[chars.length - 1];
            chars[chars.length - 1] = first;
            String signature = new String(chars);
            System.out.println("str=" + new String(data, "UTF-8"));
            if (!signature.equals(new Md5Hasher().md5Hex(new String(data, "UTF-8")))) {
                return null;
            }
            return new String(data, "UTF-8");
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean inRect(int px, int py, int x, int y, int width, int height) {
        // The comparisons are strict, so edge points are outside: with x = 0 and width = 10, only
        // px 1..9 pass.
        if (px > x && px < x + width && py > y && py < y + height) {
            return true;
        }
        return false;
    }
}
