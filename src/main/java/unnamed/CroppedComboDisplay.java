package unnamed;

import javax.microedition.lcdui.Graphics;

// SKELETON - to be replaced
public final class CroppedComboDisplay {
	public int comboStage;
	public CroppedComboDisplay() {}
	public final void reset() {}
	public final void onBeat(boolean held) {}
	public final void drawCombo(Graphics g, int combo, int cx, int cy) {}
	public final void drawLights(Graphics g, int[] xs, int[] ys) {}
}
