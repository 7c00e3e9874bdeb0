package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;

/**
 * Renders text based on a font described in a bitmap font file.
 * Each glyph is a character together with a 16x16 one-bit bitmap.
 */
public final class BitmapFont {
	/**
	 * glyphChars and glyphBitmaps are parallel arrays. searchGlyph needs glyphChars sorted in
	 * ascending order.
	 */
	private char[] glyphChars;
	private byte[][] glyphBitmaps;

	/**
	 * Creates a new BitmapFont using data from the given resource URL.
	 *
	 * @param url Binary resource containing data for this font.
	 */
	public BitmapFont(final String url) {
		glyphChars = null;
		glyphBitmaps = null;
		// Load failures are only printed. The font may then be empty or partly filled, and any
		// character without a bitmap falls back to the device font.
		try {
			loadFont(url);
		} catch (final Exception ex) {
			ex.printStackTrace();
		}
	}

	private void loadFont(final String url) throws IOException {
		final InputStream is = this.getClass().getResourceAsStream(url);
		final DataInputStream in = new DataInputStream(is);

		// The whole block is read into memory first, so the resource stream can be closed before
		// parsing. The length is a signed short, so a value above 32767 reads as negative and the
		// array allocation throws.
		final int length = in.readShort();
		final byte[] data = new byte[length];
		in.readFully(data);
		is.close();

		final ByteArrayInputStream bais = new ByteArrayInputStream(data);
		final DataInputStream dis = new DataInputStream(bais);

		// The layout is a glyph count, then for each glyph a 2-byte char and 32 bitmap bytes. For
		// example, 10 glyphs take 2 + 10 * 34 = 342 bytes.
		final short count = dis.readShort();
		glyphChars = new char[count];
		glyphBitmaps = new byte[count][];
		for (int i = 0; i < count; ++i) {
			glyphChars[i] = dis.readChar();
			// 32 bytes are 16 rows of 2 bytes, one bit per pixel, 16 pixels wide.
			final byte[] bitmap = new byte[32];
			dis.readFully(bitmap);
			glyphBitmaps[i] = bitmap;
		}
	}

	// 用二分法递归地从地址空间找到对应的像素点阵图
	private byte[] findGlyph(final char ch) {
		if (glyphChars == null) {
			return null;  // hasn't been loaded yet
		}
		return searchGlyph(ch, 0, glyphChars.length - 1);
	}

	/**
	 * This is a recursive binary search over the inclusive range min..max. Both ends are tested
	 * before the middle.
	 */
	private byte[] searchGlyph(final char ch, final int min, final int max) {
		// empty range
		if (min > max) {
			return null;
		}
		// check both ends first
		if (glyphChars[min] == ch) {
			return glyphBitmaps[min];
		}
		if (glyphChars[max] == ch) {
			return glyphBitmaps[max];
		}
		// If min == max then we've already checked that single node
		if (min >= max) {
			return null;
		}

		final int index = (min + max) >> 1;  // search middle next
		if (glyphChars[index] == ch) {
			return glyphBitmaps[index];  // found it
		}
		if (glyphChars[index] > ch) {     // search lower half
			return searchGlyph(ch, min, index - 1);
		} else {                          // search upper half
			return searchGlyph(ch, index + 1, max);
		}
	}

	/**
	 * Draws a string in this font at the given coordinates.  Supports TOP
	 * combined with HCENTER or RIGHT, and BOTTOM combined with LEFT, HCENTER
	 * or RIGHT; any other anchor is treated as TOP|LEFT.
	 *
	 * @param g The graphics context to paint the string into
	 * @param s The string to paint
	 * @param x The x coordinate of the desired alignment anchor
	 * @param y The y coordinate of the desired alignment anchor
	 * @param anchor Specifies desired alignment constants (see Graphics.java)
	 */
	public final void drawString(final Graphics g, final String s, int x, int y, int anchor) {
		// Every character advances a fixed 12 px, whatever its glyph. With HCENTER, "abc" shifts x
		// left by 12 * 3 / 2 = 18.
		final int w = 12;
		final int h = 12;

		switch(anchor) {
			case Graphics.TOP| Graphics.HCENTER:
				x -= w * s.length() / 2;
				break;
			case Graphics.TOP| Graphics.RIGHT:
				x -= w * s.length();
				break;
			case Graphics.BOTTOM| Graphics.HCENTER:
				x -= w * s.length() / 2;
				y -= h;
				break;
			case Graphics.BOTTOM| Graphics.LEFT:
				y -= h;
				break;
			case Graphics.BOTTOM| Graphics.RIGHT:
				x -= w * s.length();
				y -= h;
				break;
			default:
				break;
		}

		final char[] chars = s.toCharArray();

		for (int i = 0; i < chars.length; i++) {
			final byte[] bitmap;
			if ((bitmap = findGlyph(chars[i])) != null) {
				drawGlyph(g, bitmap, x + i * w, y);
			} else {
				// The fallback draws in the device font at the same 12-px cell and keeps the
				// current color.
				g.drawChar(chars[i], x + i * w, y, Graphics.TOP| Graphics.LEFT);
			}
		}
	}

	//绘制锯齿字符
	private static void drawGlyph(final Graphics g, final byte[] bitmap, final int x, final int y) {
		for (int line = 0; line < 32; line += 2) {
			short runs = 0, bit = 15;
			int start = -1;
			runs = (short)(((bitmap[line] & 0xFF) << 8) | (bitmap[line + 1] & 0xFF));
			while (bit >= 0) {
				if (((runs >> bit) & 1) == 1)
					start = start == -1 ? 15 - bit : start;
				else if (start != -1) {
					g.drawLine(x + start, y + (line-0) / 2,
							x + (15 - bit - 1), y + (line-0) / 2);
					start = -1;
				}
				bit--;
			}
			// A run that reaches the last column has no clear bit to end it, so it is closed here
			// at x+15.
			if (start != -1)
				g.drawLine(x + start, y + line / 2, x + 15, y + line / 2);
		}
	}

	/**
	 * Draws a character into the provided graphics context using the specified
	 * coordinates.
	 *
	 * @param g The graphics context to paint the character into
	 * @param c The character to draw
	 * @param x The x coordinate of the upper left corner of the drawn character
	 * @param y The y coordinate of the upper left corner of the drawn character
	 * @param color RGB color value
	 */
	public final void drawChar(final Graphics g, final char c, final int x, final int y, final int color) {
		// Only drawChar sets the color; drawString uses whatever color is already set.
		g.setColor(color);
		final byte[] bitmap;
		if ((bitmap = findGlyph(c)) != null) {
			drawGlyph(g, bitmap, x, y);
		} else {
			g.drawChar(c, x, y, Graphics.TOP| Graphics.LEFT);
		}
	}
}
