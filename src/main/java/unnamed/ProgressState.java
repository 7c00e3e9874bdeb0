package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Text box of the tutorials: opens from its middle line over a few frames, then the text may be drawn
public final class ProgressState {
	/**
	 * Made when the class loads, so next.png is loaded then.
	 */
	private static ProgressState instance = new ProgressState();

	// Blinking "next" mark at the bottom of the box
	public Image image;

	// True once the box is fully open
	public boolean ready;

	// Frames the box has been opening, up to OPEN_FRAMES
	private int opening;
	private static final int OPEN_FRAMES = 4;

	private ProgressState() {
		image = new ResourceUtil().loadImage("/image/teach/next.png");
	}

	public static ProgressState getInstance() {
		return instance;
	}

	public final int getWidth() {
		return 208;
	}

	public final int getHeight() {
		return 66;
	}

	// Restarts the opening of the box (a new text)
	public final void reset() {
		opening = 0;
		ready = false;
	}

	// Draws the box at (x, y) and advances its opening; true when the text may be drawn
	public final boolean drawBox(Graphics g, int x, int y) {
		// Must be called every frame for the box to open: its height goes 16, 33, 49, 66 over the
		// first four calls.
		if (opening < OPEN_FRAMES) {
			++opening;
		}
		int h = getHeight() * opening / OPEN_FRAMES;
		// Keeps the box centred on its middle line: opening 1 puts the top 25 px below y.
		int top = y + (getHeight() - h) / 2;
		g.setColor(0xffffff);
		g.fillRect(x, top, getWidth(), h);
		g.setColor(0x24307c);
		// Leaves a 1 px white border.
		g.fillRect(x + 1, top + 1, getWidth() - 2, h - 2);
		ready = opening == OPEN_FRAMES;
		return ready;
	}
}
