package unnamed;

import javax.microedition.lcdui.Graphics;

// 舞王长按音符：按住按键，圆球沿路径 extra（1..12）移动，到终点后松开
public final class NoteTarget extends KeyButton {
	// 路径 1..4：直线，上、右、下、左，60 像素
	private static final int[] LINE_X = {0, 1, 0, -1};
	private static final int[] LINE_Y = {-1, 0, 1, 0};
	// 路径 5..12：DanceScreen.circle 上的四分之一圆，5..8 顺时针、9..12 逆时针，自上、右、下、左出发
	private static final int[] ARC_X = {120, 180, 120, 60, 120, 180, 120, 60};
	private static final int[] ARC_DIR = {1, -1, -1, 1, -1, -1, 1, 1};
	private static final boolean[] ARC_LOW = {false, true, true, false, false, false, true, true};

	private WordAnimation owner;
	public boolean pressed;
	public boolean released;
	private int currentTime;

	public NoteTarget(WordAnimation o, int key) {
		super(key);
		this.owner = o;
	}

	public final void update() {
		pressed = false;
		released = false;
		this.visible = true;
	}

	public final boolean paint(Graphics g) {
		if (!visible || start - currentTime > 1000) {
			return false;
		}
		// 路径的点线、起点与终点
		for (int i = 1; i < 12; i++) {
			Point p = getPosition(start + length * i / 12);
			g.drawImage(DanceScreen.keepLineImage, p.x, p.y, Graphics.VCENTER | Graphics.HCENTER);
		}
		Point end = getPosition(start + length);
		g.drawImage(DanceScreen.lineStartImage, anchor.x, anchor.y, Graphics.VCENTER | Graphics.HCENTER);
		g.drawImage(DanceScreen.lineEndImage, end.x, end.y, Graphics.VCENTER | Graphics.HCENTER);

		drawKey(g, currentTime);
		Point p = getPosition(currentTime);
		g.drawImage(DanceScreen.keepRoundImage, p.x, p.y, Graphics.VCENTER | Graphics.HCENTER);
		return true;
	}

	public final boolean handleKey(int t) {
		currentTime = t;
		if (!visible) {
			return false;
		}
		// Updated before the pause check, so autoPlay also places the effect on the ball.
		anchorAlt = getPosition(t);
		if (timer.pauseTicks > 0) {
			autoPlay(t);
			return false;
		}

		if (t > start + length + 200) {
			timer.breakCombo();
			owner.setWordIndex(2);
			timer.recordHit(2);
			visible = false;
			return false;
		} else if (t < start - 200) {
			return false;
		}

		// Only the first press counts. After a let go (released), a new press does nothing.
		if (!pressed && !released && isTouchedAt(t, 200)) {
			judge(owner, t - start <= 100 && t - start >= -100);
			timer.addCombo();
			timer.setEffectsEnabled(false);
			imageOn.setAnimation(2);
			pressed = true;
		} else if (pressed && isLetGoAt(t, 200)) {
			// 到终点后 200ms 内松开
			judge(owner, t - start - length <= 100);
			timer.addCombo();
			timer.setEffectsEnabled(false);
			imageOn.setAnimation(1);
			visible = false;
			released = true;
		} else if (pressed && isHit(t)) {
			//持续*计数
			timer.addCombo();
			timer.recordHit(3);
			timer.setEffectsEnabled(true);
			if (imageOn.isFinished()) {
				imageOn.setAnimation(2);
				owner.setWordIndex(1);
			}
		} else if (pressed && t >= start && t < start + length - 200) {
			// 中途松开或离开路径；最后 200ms 内松开算作到终点松开
			timer.breakCombo();
			pressed = false;
			released = true;
		}
		// The effect follows the ball only while held.
		if (pressed) {
			imageOn.setPosition(anchorAlt.x, anchorAlt.y);
		}
		return true;
	}

	/**
	 * Auto play: press at start, hold ticks until the end, then a perfect release at the end.
	 */
	private void autoPlay(int t) {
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
		imageOn.setPosition(anchorAlt.x, anchorAlt.y);
	}

	public final void tick(int t) {
		currentTime = t;
	}

	// 时刻 t 圆球在路径上的位置：start 前在 anchor，start + length 后在终点
	public final Point getPosition(int t) {
		int d = t - start;
		if (d < 0) d = 0;
		if (d > length) d = length;
		// The path is always 60 px long: length 1000 at start + 500 gives step 30. Length 0 puts
		// the ball at the end at once, with no division by zero.
		int step = length > 0 ? d * 60 / length : 60;
		// extra must be 1..12; other values index outside the tables.
		int p = extra - 1;
		if (p < 4) {
			return new Point(anchor.x + LINE_X[p] * step, anchor.y + LINE_Y[p] * step);
		}
		p -= 4;
		int x = ARC_X[p] + ARC_DIR[p] * step;
		// The y offset is the difference of two edge points, so the arc starts exactly at anchor.
		return new Point(anchor.x + x - ARC_X[p], anchor.y + DanceScreen.circle.getEdge(x, true, ARC_LOW[p])
				- DanceScreen.circle.getEdge(ARC_X[p], true, ARC_LOW[p]));
	}
}
