package unnamed;

import javax.microedition.lcdui.Graphics;

// 舞王点击音符：圆圈收拢到按键上时按下数字键或点击按键
public final class Actor extends KeyButton {
	private WordAnimation owner;
	private int currentTime;

	public Actor(WordAnimation o, int key) {
		super(key);
		this.owner = o;
	}

	public final void update() {
		this.visible = true;
	}

	public final boolean paint(Graphics g) {
		if (!visible || start - currentTime > 1000) {
			return false;
		}
		// 收拢的圆圈，到 start 时与按键重合
		int r = (start - currentTime) / 100 * 3 + 14;
		if (r > 14) {
			g.setColor(0xFFFFFF);
			g.drawArc(anchor.x - r, anchor.y - r, 2 * r, 2 * r, 0, 360);
		}
		drawKey(g, currentTime);
		return true;
	}

	public final boolean handleKey(int t) {
		currentTime = t;
		if (!visible) {
			return false;
		}
		// While the item timer runs, the note hits itself perfectly at start and keys are ignored.
		if (timer.pauseTicks > 0) {
			autoPlay(t);
			return false;
		}

		// More than 200 ms past its end is a miss. The note is hidden, so later calls return
		// false.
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

		if (isTouchedAt(t, 200)) {
			// Perfect within 100 ms of start, good for the rest of the 200 ms touch window.
			judge(owner, t - start <= 100 && t - start >= -100);
			hit();
		}
		return true;
	}

	// 道具计时中：到时自动完美命中
	private void autoPlay(int t) {
		if (t >= start) {
			owner.setWordIndex(0);
			timer.recordHit(0);
			hit();
		}
	}

	private void hit() {
		timer.addCombo();
		timer.setEffectsEnabled(false);
		imageOn.setAnimation(0);
		imageOn.setPosition(anchor.x, anchor.y);
		visible = false;
	}

	public final void tick(int t) {
		currentTime = t;
	}

	public final Point getPosition(int index) {
		return anchor;
	}
}
