/*
 * Draws the combo number with a short upward bounce and a row of stage lights mirrored on both
 * sides. onBeat lights every lamp and, unless held, restarts the bounce. drawLights runs once per
 * frame, stepping both the light chase and the bounce counter, so drawCombo's offset only settles
 * if drawLights keeps being called.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// 连击显示：连击数字的弹跳与舞台两侧的灯
public final class CroppedComboDisplay {
	// 1 = 命中后的弹跳中（灯全亮），0 = 平时
	public int comboStage;
	private int popFrame = 4;
	private int lightFrame;
	private Image numImage;
	private Image wordImage;
	private Image lightImage;

	public CroppedComboDisplay() {
		ResourceUtil loader = new ResourceUtil();
		numImage = loader.loadImage("/image/playsong/comboNum.png");
		wordImage = loader.loadImage("/image/playsong/comboWord.png");
		lightImage = loader.loadImage("/image/playsong/light.png");
	}

	public final void reset() {
		comboStage = 0;
		popFrame = 4;
	}

	// 每次命中；held 为长按计数，只保持灯亮，不再弹跳
	public final void onBeat(boolean held) {
		comboStage = 1;
		if (!held) {
			popFrame = 0;
		}
	}

	public final void drawCombo(Graphics g, int combo, int cx, int cy) {
		if (combo < 5) {
			return;
		}
		// The offset traces -4 at popFrame 0, -2 at 1, then 0.
		int dy = popFrame < 2 ? -4 + popFrame * 2 : 0;
		DrawUtil.drawNumber(g, numImage, combo, cx, cy + dy, Graphics.BOTTOM | Graphics.HCENTER);
		g.drawImage(wordImage, cx, cy + dy, Graphics.TOP | Graphics.HCENTER);
	}

	// 舞台左侧的灯，右侧对称；平时一盏灯依次走动，命中时全亮
	public final void drawLights(Graphics g, int[] xs, int[] ys) {
		// The image holds two equal frames side by side: the left half is off, the right half is
		// lit.
		int w = lightImage.getWidth() >> 1;
		int h = lightImage.getHeight();
		lightFrame++;
		for (int i = 0; i < xs.length; i++) {
			int on = (comboStage == 1 || lightFrame % xs.length == i) ? w : 0;
			DrawUtil.drawImagePart(g, lightImage, xs[i], ys[i], on, 0, w, h);
			// Mirrors each light across a 240-pixel-wide screen.
			DrawUtil.drawImagePart(g, lightImage, 240 - xs[i] - w, ys[i], on, 0, w, h);
		}
		// 弹跳四帧后回到平时
		if (++popFrame >= 4) {
			popFrame = 4;
			comboStage = 0;
		}
	}
}
