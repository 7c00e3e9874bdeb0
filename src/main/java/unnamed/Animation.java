package unnamed;

import javax.microedition.lcdui.Graphics;

// Manages frame-by-frame sprite animations with tick-based timing
public final class Animation {
	// The tile map providing animation and frame data
	private TileMap sheet = null;

	// Current animation index
	public int animIndex = -1;

	// Current frame within the animation
	private int frameIndex = 0;

	// Tick counter within the current frame duration
	private int tickCount = 0;

	// Total number of frames in the current animation
	private int frameCount = 0;

	// Animation frame data for the current animation
	private int[][] frames = null;
	// X drawing position
	private int drawX = 0;
	// Y drawing position
	private int drawY = 0;
	/**
	 * Stays 0 until the first step, so the first advanceFrame call always steps at once instead of
	 * waiting 90 ms.
	 */
	private long lastFrameTime; // 记录上一帧时间
	// Initializes with blank state and waits for setAnimation
	public Animation(TileMap map) {
		sheet = map;
	}

	// Reset animation counters to frame 0
	private void resetCounters() {
		frameIndex = 0;
		tickCount = 0;
		}

	// Sets the animation to play by index
	public final void setAnimation(int index) {
		animIndex = index;
		// getAnimationFrames returns null for a negative index, which is why draw and advanceFrame
		// check animIndex < 0 first. An index past the table end throws here.
		frames = sheet.getAnimationFrames(animIndex);
		frameCount = sheet.getFrameCount(animIndex);
		resetCounters();
	}

	// Sets the drawing position for rendering
	public final void setPosition(int x, int y) {
		drawX = x;
		drawY = y;
	}

	// Draws the current animation frame at the set position
	public final void draw(Graphics g) {
		if (animIndex < 0) {
			return;
		}
		sheet.drawAnimation(g, animIndex, frameIndex, drawX, drawY);
	}

	// Returns whether the current animation has reached its last frame
	public final boolean isFinished() {
		if (animIndex < 0) {
			return true;
		}
		// This is true while the last frame is showing, before any wrap. An animation with no
		// frames also reports finished.
		if (frameIndex >= frameCount - 1) {
			return true;
			}
		return false;
	}

	// Advances the animation by one tick; returns true when it wraps to the first frame
public final boolean advanceFrame() {
		if (animIndex < 0) {
			return true;
		}
		// 每 90 毫秒最多前进一次
		if (lastFrameTime == 0 || System.currentTimeMillis() - lastFrameTime >= 90) {
			// The next step is timed from this moment.
			lastFrameTime = System.currentTimeMillis();
			tickCount++;
			// Duration counts 90 ms steps, so a duration of 3 holds the frame at least 270 ms. A
			// duration of 0 or 1 moves on every step.
			int duration = frames[frameIndex][0];
			if (tickCount >= duration) {
				tickCount = 0;
				frameIndex++;
				if (frameIndex >= frameCount) {
					frameIndex = 0;
					return true;
				}
			}
		return false;
			}return false;

	
}

	// Returns whether the animation index is 0 or 3
	public final boolean isLooping() {
		return animIndex == 0 || animIndex == 3;
	}

	// Returns whether this animation is the target pose
	public final boolean isAtTarget() {
		if (animIndex == Globals.targetAnim) {
			return true;
		}
		return false;
		}
}
