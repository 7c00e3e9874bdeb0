package unnamed;

import javax.microedition.lcdui.Graphics;

// Stage intro: animates the stage number ring note, shows the story text, then a caption
public final class IntroScreen extends TextScreen {
	// Whether the first second has passed and the story text is shown
	private boolean timerStarted;

	// Whether the ring note animation has run to its end
	private boolean timeExpired;

	// Whether the story text has been dismissed
	private boolean textFinished;

	// Draw call counter; 0 until the start time is recorded
		private int frameCount = 0;
	// The ring note displaying the stage number
	private KeyButton numberSprite;

	// Game timer for the stage intro number animation
	public PlayStats levelStats = new PlayStats();

	// Text shown after the story text is dismissed
	private String caption;

	// Stage number for ring note display
	private int stageNumber;

	// Reference time of the intro animation, in milliseconds
	private int prevSystemTime;

	// Initializes the intro with ring note and caption text
	public IntroScreen(DanceScreen screen, String info) {
		// info is one stage digit, then the story text, '|' and the caption. "3Story|Go" gives
		// stage 3, text "Story", caption "Go". Without '|' the substring call throws.
		super(info.substring(1).substring(0, info.substring(1).indexOf("|")));
		caption = info.substring(1).substring(info.substring(1).indexOf("|") + 1);
		// Only one digit is read, and keyPositions is indexed by stageNumber - 1, so the stage
		// must be 1..9.
		stageNumber = Integer.parseInt(info.substring(0, 1));
		numberSprite = new RingNote(screen.word, stageNumber);
		numberSprite.anchor = new Point(Globals.keyPositions[stageNumber - 1][0],
				Globals.keyPositions[stageNumber- 1][1]);
		// The ring note plays from elapsed 1000 ms to 4000 ms.
		numberSprite.start = 1000;
		numberSprite.length = 3000;
		numberSprite.timer = levelStats;
		}

	// Handles state transitions between intro phases
	// Phase 1: story text until it is dismissed, then the caption is set
	// Phase 2: wait for the ring note animation to end, then advance the caption
	public final boolean advance() {
		// Nothing advances during the first second.
		if (!timerStarted) {
			return false;
		}
		if (timerStarted && !textFinished) {
			// 显示剧情文本，直到其结束
			textFinished = super.advance();
			if (textFinished) {
				// Stores the digit's character code, for example 51 for stage 3.
				GameScreen2.lastKey = '0' + stageNumber;
				// 置入caption提示文本
				super.pager.setText(caption);
				}
			return false;
		}
		if (!timeExpired) {
			GameScreen2.lastKey = '0' + stageNumber;
			return false;
		}
		return super.advance();
	}
	public final void draw(Graphics graphics) {
			// 第一次调用：记录起始时间
		if (frameCount == 0) {
			// Truncating to int still gives correct differences, because int subtraction wraps.
			prevSystemTime = (int) System.currentTimeMillis();
			frameCount++;
			} else {
			// 距起始时间的毫秒数
			int elapsed = 0;
			if ((elapsed = (int) System.currentTimeMillis() - prevSystemTime) >= 1000 && !timerStarted) {
				// 补偿延迟，避免卡顿
				prevSystemTime += elapsed - 1000;
				elapsed = 1000;
			// 剧情文本开始显示
				timerStarted = true;
			} else if (timerStarted && !textFinished) {
				// 剧情文本显示中：时间卡在 1000，补偿延迟
				prevSystemTime += elapsed - 1000;
				elapsed = 1000;
			} else if (elapsed >= 1000 + numberSprite.length) {
				// Clamped at 4000 ms; timeExpired then lets advance() continue.
				elapsed = 1000 + numberSprite.length;
				timeExpired = true;
				}
			numberSprite.tick(elapsed);
			numberSprite.paint(graphics);
			}
			// 只有剧情文本正在显示 或 动画全部结束，才画文本
		if (timerStarted  && !textFinished|| timeExpired) {
			super.draw(graphics);
		}
	}
	}
