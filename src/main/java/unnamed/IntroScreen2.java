/*
 * Intro screen that plays one TimingBar animation on a paused clock. Time waits until 2250 ms and
 * is then held there while the first text is shown. After that text is dismissed, the second text
 * is shown and time runs on to 2900, after which advance lets the screen end.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class IntroScreen2 extends TextScreen {
	private boolean started;
	private boolean dismissed;
	private boolean finished;
	private int frameCount = 0;
   private KeyButton animation;
   private String nextText;
	private int startTime;

	public IntroScreen2(final GameScreen screen, final String cfg) {
		// The config is a one-digit key index, then the first text, then "|" and the next text.
		// For example, "2Hi|Go" gives index 2, "Hi" and "Go".
		super(cfg.substring(1).substring(0, cfg.substring(1).indexOf("|")));
        new PlayStats();

		nextText = cfg.substring(1).substring(cfg.substring(1).indexOf("|") + 1);
		final int index = Integer.parseInt(cfg.substring(0, 1));
		animation = new TimingBar(screen.backdrop, screen.effectView, index);
		animation.start = 3000;
	}

	@Override
	public final boolean advance() {
		if (!started) {
			return false;
		}
		if (started && !dismissed) {
			if (dismissed = super.advance()) {
				pager.setText(nextText);
			}
			return false;
		}
		if (!finished) {
			GameScreen2.lastKey = 0;
			return false;
		}
		return super.advance();
	}

	@Override
	public final void draw(final Graphics g) {
		if (frameCount == 0) {
			startTime = (int)System.currentTimeMillis();
			frameCount++;
		} else {
			int t = (int)System.currentTimeMillis() - startTime;

			if (t >= 2250 && !started) {
				// start everything
				startTime += t - 2250;
				t = 2250;
				started = true;
			} else if (started && !dismissed) {
				// hold the animation at 2250 until the text is dismissed
				startTime += t - 2250;
				t = 2250;
			} else if (t >= 2900) {
				// animation finished
				t = 2900;
				finished = true;
			}
			animation.tick(t);
			animation.paint(g);
		}

		// draw text while it is shown or once finished
		if ((started && !dismissed) || finished) {
			super.draw(g);
		}
	}
}
