/*
 * A ring note that is scored by pressing repeatedly between start and start plus length. collected
 * grows by Globals.scoreValues[timer.level] on each accepted press and by 200 in tick when the
 * last key matches. finish grades it against length. While timer.pauseTicks is positive, autoPlay
 * scores on every call instead. paint draws a progress bar, shrinking rings, the key marker and
 * the shared arrow animation.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

public final class RingNote extends KeyButton {
   private WordAnimation owner;
   private int collected;       // score collected so far
   private int currentTime;     // current game time (ms)

	public RingNote(final WordAnimation o, int index) {
      super(index);
      this.collected = 0;
		this.owner = o;
	}

   @Override
	public final void load(DataInputStream in) {
		super.load(in);

		anchor.x = anchor.x + Globals.offsetXs[0];
		anchor.y = anchor.y + Globals.offsetYs[0] + 20;
		anchorAlt = anchor;
	}

   @Override
	public final void update() {
		// initialize values
		this.visible = true;
		this.collected = 0;
	}

   @Override
	public final boolean paint(final Graphics g) {
		if (!visible) {
			return false;
		}
		// The ring appears only from 100 ms before start onward.
		if (visible && start - currentTime > 100) {
			return false;
		}

		// position arrow animation, then draw the ring
		DanceScreen.arrowAnim.setPosition(anchor.x, anchor.y);
		paintRing(g);
		return true;
	}

   @Override
	public final boolean handleKey(int t) {
		currentTime = t;
		if (!visible) {
			return false;
		}
		if (timer.pauseTicks > 0) {
			autoPlay(t);
			return false;
		}

		// Presses count from 300 ms before start until 300 ms after start plus length. After that
		// the note is graded by finish and hidden.
		if (t > start + length + 300) {
			visible = false;
			finish();
			return false;
		} else if (t < start - 300) {
			return false;
		}

		if (tryPress(t)) {
         // set arrow animation (if need to)
			if (imageOn.animIndex == -1) {
				imageOn.setAnimation(0 + timer.spawnIndex % 2);
				timer.spawnIndex += 1;
			}
			imageOn.setPosition(anchor.x, anchor.y);

			collected += Globals.scoreValues[timer.level];
			timer.addCombo();
			timer.setEffectsEnabled(false);
			if (collected > length) {
				timer.recordHit(0);
			}
		}
		return true;
	}

	private void autoPlay(final int t) {
		if (t >= start + length) {
			visible = false;
			owner.setWordIndex(0);
			timer.recordHit(0);
		} else if (t >= start) {
			if (imageOn.animIndex == -1) {
				imageOn.setAnimation(0 + timer.spawnIndex % 2);
				timer.spawnIndex += 1;
			}
			imageOn.setPosition(anchor.x, anchor.y);

			collected += Globals.scoreValues[timer.level];
			timer.addCombo();
			timer.setEffectsEnabled(false);

 	      if (collected > length) {
				timer.recordHit(0);
			}
		}
	}

   @Override
	public final void tick(int t) {
		currentTime = t;
      // The last key is compared as a character, so keyIndex 5 matches '5'.
      if (GameScreen2.lastKey == '0'+keyIndex) {
			collected += 200;
		}
	}

	private void finish() {
		// For example, with length 1000, collected 1000 or more is grade 0. 600 to 999 is grade 1.
		// Less than that plays the miss sound and breaks the combo.
		if (collected >= length) {
			owner.setWordIndex(0);
			timer.recordHit(0);
		} else if (collected >= length * 60 / 100) {
			owner.setWordIndex(1);
			timer.recordHit(1);
		} else {
			owner.setWordIndex(2);
			timer.recordHit(2);
			GameCanvas.playSound(Globals.missSound);
			timer.breakCombo();
		}
	}

	private void paintRing(final Graphics g) {
		drawProgress(g);
		drawRings(g);
		drawKeyMarker(g);
		drawArrow(g);
	}

	private void drawRings(final Graphics g) {
		// The radius shrinks by 3 px per 100 ms left and is rounded down to even. With 1000 ms
		// left, R is 44 and three circles of radius 44 to 46 are drawn. With under 100 ms left, R
		// is 14 and nothing is drawn.
		final int R = (start + length - currentTime) / 100 * 3 + 14;
		final int rr = (R>>1)<<1;		//转为偶数
		if (rr <= 14) return;

		g.setColor(0xFFFFFF);

		g.drawArc(anchor.x - rr - 2, anchor.y - rr - 2, 2*rr + 4, 2*rr + 4, 0, 360);
		g.drawArc(anchor.x - rr - 1, anchor.y - rr - 1, 2*rr + 2, 2*rr + 2, 0, 360);
		g.drawArc(anchor.x - rr, anchor.y - rr, 2*rr, 2*rr, 0, 360);

	}

	private void drawKeyMarker(Graphics g) {
		// Each cell is the image width divided by one less than the number of light images.
		// keyIndex 8 uses cell 6, the same as keyIndex 7. Up to 300 ms before start the number
		// cell is drawn, and after that the lit image.
		int w = DanceScreen.keyNumImage.getWidth()/(DanceScreen.keyLightImages.length-1);
		int h = DanceScreen.keyNumImage.getHeight();
		int index = keyIndex-1;
		if (index == 7) index = 6;
		if (start - currentTime > 300) {
			DrawUtil.drawImagePart(g, DanceScreen.keyNumImage, anchor.x-w/2, anchor.y-h/2, index*w, 0, w, h);
			g.drawImage(DanceScreen.keyNumBackImage, anchor.x, anchor.y+14, Graphics.BOTTOM | Graphics.HCENTER);
		} else {
			g.drawImage(DanceScreen.keyLightImages[keyIndex-1], anchor.x, anchor.y+14+1, Graphics.BOTTOM | Graphics.HCENTER);
		}
	}

	private void drawProgress(final Graphics iGraphics) {

		// The fill is the fraction of length collected, capped at the full height. With height 80,
		// length 1000 and collected 250, it is 20, so the bottom 20 rows are drawn with the marker
		// at their top.
		int offset = (collected * DanceScreen.crazyLineImage.getHeight() / length);
		if(offset >= DanceScreen.crazyLineImage.getHeight()){
			offset = DanceScreen.crazyLineImage.getHeight();
		}

		//进度条
      int count = DanceScreen.crazyLineImage.getWidth();
      iGraphics.drawImage(DanceScreen.crazyKuImage, anchor.x+36, anchor.y-40, 0);
      DrawUtil.drawImagePart(iGraphics, DanceScreen.crazyLineImage, anchor.x+36+3, (anchor.y-40+3) + DanceScreen.crazyLineImage.getHeight()-offset, 0, DanceScreen.crazyLineImage.getHeight()-offset, count, offset);
		iGraphics.drawImage(DanceScreen.crazyPointImage, anchor.x+36+3+DanceScreen.crazyLineImage.getWidth(), (anchor.y-40+3) + DanceScreen.crazyLineImage.getHeight()-offset-(DanceScreen.crazyPointImage.getHeight()>>1), 0);
	}

	private static void drawArrow(final Graphics g) {
		DanceScreen.arrowAnim.draw(g);
      if (DanceScreen.arrowAnim.isFinished()) {
			DanceScreen.arrowAnim.setAnimation(0);
		}
	}

	public final Point getPosition(int index) {
		return anchorAlt;
	}
}
