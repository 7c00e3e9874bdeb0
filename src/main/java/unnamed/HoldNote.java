/*
 * A note that is pressed and then held on one of keys 4 to 6. load stores its key and end time in
 * GameScreen's static fields, which later hold notes and TimingBar.load read to avoid the same
 * key. handleKey grades the press and the release through timer and owner, and switches to
 * missTimeout while timer.pauseTicks is positive. paint draws the trail and the head from
 * currentTime.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

public final class HoldNote extends KeyButton {
   private Rect3DModel renderer;
   private WordAnimation owner;

   public boolean pressed;
   public boolean released;


   private int currentTime;

	public HoldNote(Rect3DModel imgSrc, WordAnimation o, int keyIndex) {
      super(keyIndex);
      this.renderer = imgSrc;
      this.owner = o;
	}

   @Override
	public final void load(DataInputStream in) {
		super.load(in);

		// do not generate overlapping hold notes
		keyIndex = (keyIndex % 3 + 4);
		// Keys map as keyIndex % 3 + 4, so 7 becomes 5. If that matches the previous hold's key it
		// moves up one, and 6 wraps to 4.
		if (keyIndex == GameScreen.lastHoldKey) {
			keyIndex += 1;
			if (keyIndex > 6) {
				keyIndex = 4;
			}
		}
		GameScreen.lastHoldKey = keyIndex;
		GameScreen.lastHoldEnd = start + length;
	}

   @Override
	public final boolean handleKey(int t) {
		// paint reads this value, so handleKey sets it 150 ms behind t, while tick stores t as is.
		currentTime = t - 150;

		if (!visible) {
			return false;
		}
		if (timer.pauseTicks > 0) {
			missTimeout(t);
			return false;
		}

		// The note is judged from 200 ms before start until 200 ms after start plus length. Past
		// that window it is a grade-2 miss that breaks the combo.
		if (t > start + length + 200) {
			timer.breakCombo();
			owner.setWordIndex(2);
			timer.recordHit(2);
			visible = false;
			return false;
		} else if (t < start - 200) {
			return false;
		}

		if (!pressed && !released && isPressedAt(t, 200)) {
			imageOn.setAnimation(2);
			// A press within 100 ms either side of start is grade 0, otherwise grade 1. For
			// example, start 1000 and t 1150 gives grade 1.
			if (t-start <= 100 && t-start >= -100) {
				timer.recordHit(0);
				owner.setWordIndex(0);
			} else {
				timer.recordHit(1);
				owner.setWordIndex(1);
			}
			timer.addCombo();
			timer.setEffectsEnabled(false);
			pressed = true;
		} else if (pressed && isReleasedAt(t, 200)) {
			imageOn.setAnimation(1);
			if (t-start-length <= 100 && t-start-length >= -100) {
				timer.recordHit(0);
				owner.setWordIndex(0);
			} else {
				timer.recordHit(1);
				owner.setWordIndex(1);
			}
			timer.addCombo();
			timer.setEffectsEnabled(false);
			visible = false;
			released = true;
		} else if (pressed && !keypad.isDirectionHeld(keyIndex)) {
			timer.breakCombo();
			pressed = false;
			released = true;
		} else if (pressed && t <= start + length) {
			//持续*计数
			timer.addCombo();
			timer.recordHit(3);
			timer.setEffectsEnabled(true);

			if (imageOn.isFinished()) {
				imageOn.setAnimation(2);
				owner.setWordIndex(1);
         }
		}
		return true;
	}

	/**
	 * Automatic play grades the start as 0 once t reaches start, then adds combo on each call
	 * during the hold, then grades the end as 0.
	 */
	private void missTimeout(int t) {
		if (!pressed && t >= start) {
			imageOn.setAnimation(2);
			owner.setWordIndex(0);
			timer.recordHit(0);
			timer.addCombo();
			timer.setEffectsEnabled(false);
			pressed = true;
		} else if (pressed && t >= start && t < start + length) {
			timer.addCombo();
			timer.recordHit(3);
			timer.setEffectsEnabled(true);
			if (imageOn.isFinished()) {
				imageOn.setAnimation(2);
				owner.setWordIndex(1);
			}
		} else if (pressed && t >= start + length) {
			imageOn.setAnimation(1);
			timer.recordHit(0);
			owner.setWordIndex(0);
			timer.addCombo();
			timer.setEffectsEnabled(false);
			visible = false;
		}
	}

   @Override
	public final void tick(int t) {
		currentTime = t;
	}

   @Override
	public final void update() {
		pressed = false;
		released = false;
		this.visible = true;
	}

	public final boolean paint(final Graphics g) {

      g.setColor(0xEB69FF);
		if (!visible) {
			return false;
		}
		//距离目标点的距离
		if (visible && start - currentTime > 1600) {
			return false;
		}
		int index;
		// The step count to start is clamped at 0 and flipped, so 16 is the head at the target.
		// With 500 ms to go, index is 11.
		if ((index=(start - currentTime)/100) < 0) index = 0;
		//越靠近中点下标越大
		index = 17 - index - 1;
		int lastIndex;
		// The tail moves back one step per 100 ms of hold left. With 500 ms to start and length
		// 800 it is 11 - 13, clamped to 0, so trail segments 0 to 10 are drawn.
		if(index==16)lastIndex=17-(start + length - currentTime)/100-1;
		else lastIndex=index-(start + length - currentTime)/100;
		if (lastIndex<0) lastIndex = 0;
		switch (keyIndex) {
		case 6:
			for(int i=lastIndex;i<index;i++)
				renderer.drawSegment(g, i, renderer.middleInnerHigh, renderer.rightInner);
			renderer.drawSegment(g, index, renderer.middleEdges, renderer.rightEdges);
			break;
		case 5:
			for(int i=lastIndex;i<index;i++)
				renderer.drawSegment(g, i, renderer.bottomInner, renderer.middleInnerLow);
			renderer.drawSegment(g, index, renderer.topEdges, renderer.middleEdges);
			break;
		case 4:
			for(int i=lastIndex;i<index;i++)
				renderer.drawSegment(g, i, renderer.leftInner, renderer.topInner);
			renderer.drawSegment(g, index, renderer.leftEdges, renderer.topEdges);
			break;
		default:
			break;
		}
		return true;
	}

   @Override
	public final Point getPosition(int i) {
		return anchorAlt;
	}
}
