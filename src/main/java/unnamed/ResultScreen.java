/*
 * Result screen that plays a key animation chosen by its config next to the word animation. It
 * swallows key input until that animation finishes.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ResultScreen extends Scene {
	private GameScreen game;
	private int level;
	private int animIndex;
   private KeyButton animation;

	public ResultScreen(GameScreen game, String cfg) {
		this.game = game;
		level = Integer.parseInt(cfg.substring(0, 1));
		animIndex = Integer.parseInt(cfg.substring(1, 2));
      animation = new TimingBar(game.backdrop, game.effectView,  level);
		// animIndex ends up as all text after the first character. For example, "312" gives level
		// 3 and animation 12.
		animIndex = Integer.parseInt(cfg.substring(1));
		animation.imageOn = game.keyAnims[(animation.keyIndex % 3)];
		animation.imageOn.setAnimation(animIndex);
		game.effectView.setWordIndex(0);
	}

	@Override
	public final boolean advance() {
		// discard key input
		GameScreen2.lastKey = 0;

		// end the screen once the key animation is done
      if (animation.imageOn.isFinished()) {
			return true;
		}
		return false;
	}

	@Override
	public final void draw(final Graphics g) {
      animation.imageOn.draw(g);
      animation.imageOn.advanceFrame();

		// paint the word animation
		game.effectView.paint(g, 240-120, 120-60);
	}
}
