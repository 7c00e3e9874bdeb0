package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// SKELETON - to be replaced
public final class ProgressState {
	private static ProgressState instance = new ProgressState();
	public Image image;
	public boolean ready;
	public static ProgressState getInstance() { return instance; }
	public final int getWidth() { return 200; }
	public final int getHeight() { return 60; }
	public final void reset() {}
	public final boolean isVisible(Graphics g, int x, int y) { return true; }
}
