/*
 * A single-tap note on one of keys 4 to 6, graded once within 200 ms of its start. load reads the
 * last hold key and end time that HoldNote.load leaves in GameScreen's static fields. handleKey
 * grades the press, or grades it automatically in missTimeout while timer.pauseTicks is positive.
 * paint draws one segment that moves toward the target as currentTime nears start.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

public final class TimingBar extends KeyButton {
   private Rect3DModel renderer;
   private WordAnimation owner;
   private int currentTime;

	public TimingBar(Rect3DModel imgSrc, WordAnimation o, int index) {
      super(index);
      this.renderer = imgSrc;
      this.owner = o;
	}

   @Override
	public final void load(DataInputStream in) {
		super.load(in);

		// map onto keys 4..6
		keyIndex = (keyIndex % 3 + 4);

    	//按键4,5,6，开始时防止在同一按键上重叠
    	if (start <= GameScreen.lastHoldEnd && keyIndex == GameScreen.lastHoldKey) {
			keyIndex--;
			if (keyIndex < 4) {
				keyIndex = 6;
			}
		}
	}

   @Override
	public final boolean handleKey(int t) {
		// paint reads currentTime, which here lags t by 200 ms, while tick stores t unchanged.
		currentTime = t - 200;

		if (!visible) {
			return false;
		}
		if (timer.pauseTicks > 0) {
			missTimeout(t);
			return false;
		}

		if (t > start + length + 200) {
			// missed
			timer.breakCombo();
			owner.setWordIndex(2);
			timer.recordHit(2);
			visible = false;
			return false;
		} else if (t < start - 200) {
			return false;
		}

		if (isPressedAt(t, 200)) {
			// A press within 100 ms either side of start is grade 0, and up to 200 ms is grade 1.
			// Any graded press hides the bar.
			if (t-start <= 100 && t-start >= -100) {
				timer.recordHit(0);
				owner.setWordIndex(0);
			} else {
				timer.recordHit(1);
				owner.setWordIndex(1);
			}
			timer.addCombo();
			timer.setEffectsEnabled(false);
	    	imageOn.setAnimation(0);
			visible = false;
		}
		return true;
	}

	private void missTimeout(int t) {
		if (t >= start) {
			owner.setWordIndex(0);
			timer.recordHit(0);
			timer.addCombo();
			timer.setEffectsEnabled(false);
	    	imageOn.setAnimation(0);
			visible = false;
		}
	}

   @Override
	public final void tick(int t) {
		currentTime = t;
	}

   @Override
	public final void update() {
		this.visible = true;
	}

	public final boolean paint(final Graphics g) {

      g.setColor(0xEB69FF);
	   if (!visible) {
			return false;
		}
		if (visible && start - currentTime > 1600) {
			return false;
		}

		int index;
		// The segment index is 16 minus the 100 ms steps left, with steps clamped at 0. With 750
		// ms to start it draws segment 9, and at start it draws segment 16.
		if ((index=(start - currentTime)/100) < 0) index = 0;
		//越靠近中点下标越大
		index = 17 - index - 1;
		switch (keyIndex) {
		case 6:
			renderer.drawSegment(g, index, renderer.middleEdges, renderer.rightEdges);
			break;
		case 5:
			renderer.drawSegment(g, index, renderer.topEdges, renderer.middleEdges);
			break;
		case 4:
			renderer.drawSegment(g, index, renderer.leftEdges, renderer.topEdges);
			break;
		default:
			break;
		}
		return true;
	}

   @Override
   public final Point getPosition(int index) {
		return anchorAlt;
	}
}
