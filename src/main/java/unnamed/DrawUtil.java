package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Static utility methods for image region drawing, number rendering, and screen fill
public final class DrawUtil {
	// Draws a number string aligned around the given position using a digit image sprite
	public static void drawNumber(Graphics g, Image digitImg, int number, int x, int y, int anchor) {
		String s = "" + number;
		int numDigits = s.length();
		// The digit image is one strip of ten equal glyphs. Digit d starts at d * digitWidth.
		int digitWidth = digitImg.getWidth() / 10;
		int digitHeight = digitImg.getHeight();
		int drawX = x;
		int drawY = y;
		if (anchor == (Graphics.VCENTER | Graphics.HCENTER)) {
			// Each digit takes digitWidth + 1 pixels, including a 1 px gap. Three digits of width
			// 9 take 30 px, so centring moves drawX 15 px left.
			drawX = x - numDigits * (digitWidth + 1) / 2;
			drawY = y - digitHeight / 2;
		} else if (anchor == (Graphics.BOTTOM | Graphics.HCENTER)) {
			drawX = x - numDigits * (digitWidth + 1) / 2;
			drawY = y - digitHeight;
		} else if (anchor == (Graphics.TOP | Graphics.HCENTER)) {
			drawX = x - numDigits * (digitWidth + 1) / 2;
			drawY = y;
		} else if (anchor == (Graphics.BOTTOM | Graphics.RIGHT)) {
			drawX = x - numDigits * (digitWidth + 1);
			drawY = y - digitHeight;
		} else if (anchor == (Graphics.TOP | Graphics.RIGHT)) {
			drawX = x - numDigits * (digitWidth + 1);
			drawY = y;
			}
		for (int i = 0; i < numDigits; i++) {
			// Digits are taken arithmetically from the left. For 472 with i = 0: 472 / 100 % 10 =
			// 4.
			int digit = number / power(10, numDigits - i - 1) % 10;
			drawImagePart(g, digitImg, drawX + (digitWidth + 1) * i, drawY,
				digitWidth * digit, 0, digitWidth, digitHeight);
		}
	}

	// Integer power helper
	private static int power(int base, int exp) {
		if (exp == 0) {
			return 1;
		}
		int result = 1;
		for (int i = 0; i < exp; i++) {
			result *= base;
		}
		return result;
	}
	// Draws visible region of an image by adjusting anchor position for source offsets
	public static final void drawImagePart(Graphics g, Image img, int destX, int destY, int srcX, int srcY,
		int width, int height) {
		g.setClip(destX, destY, width, height);
		// The whole image is shifted so (srcX, srcY) lands on the destination, and the clip keeps
		// only the width by height area.
		g.drawImage(img, destX - srcX, destY - srcY, 0);
		// The clip returns to the full 240x320 screen, not to whatever clip the caller had set.
		g.setClip(0, 0, 240, 320);
	}

	// Draws a rectangular region from an image with optional flipping and rotation
	public static final void drawImageRegion(Graphics g, Image img, int srcX, int srcY, int width,
		int height, int transform, int destX, int destY, int anchor) {
		g.drawRegion(img, srcX, srcY, width, height, transform, destX, destY, anchor);
			}

	// Fills the entire screen with a solid color
	public static final void fillScreen(Graphics g, int color) {
		g.setColor(color);
		g.fillRect(0, 0, 240, 320);
	}

	// Packs RGB components into a single integer
	public static final int rgb(int r, int g, int b) {
	int color = 0;
		// Each component is cut to 8 bits. For example, (255, 128, 0) packs to 0xFF8000.
		color = (r & 0xff) << 16 | (g & 0xff) << 8 | b & 0xff;
		return color;
		}
}
