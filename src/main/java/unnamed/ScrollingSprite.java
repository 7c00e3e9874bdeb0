package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// A sprite that scrolls across the screen and respawns at the opposite edge
public final class ScrollingSprite {
	// Current X position
	private int posX;

	// Current Y position
	private int posY;

	// Whether the sprite scrolls left (true) or down (false)
	private boolean scrollsLeft;

	// Scroll speed in pixels per frame
	private int speed;

	// Image index; sprites using image 0 respawn near the bottom of the area
	private int imageIndex;

	// The image to draw for this sprite
	private Image image;
public ScrollingSprite(int x, int y, int speed, int imgIdx, Image[] images, boolean horizontal) {
		posX = x;
		posY = y;
		this.speed = speed;
		imageIndex = imgIdx;
		image = images[imgIdx];
		scrollsLeft = horizontal;
	}

	// Draws the sprite at its current position
public final void draw(Graphics g) {
		g.drawImage(image, posX, posY, 0);
		}

	// Returns a random value between min and max inclusive
private static int randomInRange(Random rng, int min, int max) {
		// Requires max >= min. For 10..14, the value mod 5 plus 10 gives 10..14.
		return Math.abs(rng.nextInt()) % (max - min + 1) + min;
	}

	// Scrolls left/down and respawns at the opposite edge when out of bounds
  public final void update(int left, int top, int width, int height, Random rng) {
		if (scrollsLeft) {
			posX -= speed;
			// 达到左边界之外，重置到右边界
			if (posX + image.getWidth() < left && imageIndex == 0) {
				posX = left + width;
				posY = randomInRange(rng, height - 16, height - 4);
			} else if (posX + image.getWidth() < left) {
				posX = left + width;
				posY = randomInRange(rng, top, top + height);
			}
		} else {
			posY += speed;
			// Speed applies per update call.
			if (posY > top + height) {
				posX = randomInRange(rng, left, left + width);
				// Re-enters just above y = 0, not above top.
				posY = -image.getHeight();
			}
		}
	}
}
