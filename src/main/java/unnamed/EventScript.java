package unnamed;

import javax.microedition.lcdui.Graphics;

// Runs a tutorial script for GameScreen2: one step at a time, the next created only when the current one ends.
// An entry is {step class, argument}; a class name starting with '*' turns on the owner's backdrop.
public final class EventScript {
	// Step classes; the first TALK_STEPS are talk that 跳过 may skip, the others need the player
	private static final String[] STEPS = {"TextScreen", "MessagePanel", "BlinkMenuItem", "BlinkScene",
			"ProgressMenuItem", "RandomFlipScene", "CountdownScene", "MenuScreen", "Highlight",
			"IntroScreen2", "StageOutroPanel", "ResultScreen", "TimedTextScene", "IntroScreen",
			"StageIntroPanel", "LevelStep", "MusicLoadingScreen", "LoadingTrack"};
	/**
	 * Order matters: a name's index in STEPS is the kind create switches on, and kinds below
	 * TALK_STEPS count as talk.
	 */
	private static final int TALK_STEPS = 9;

	private GameScreen2 owner;
	private String[][] script;
	private int index = 0;
	private Scene step;
	private boolean talk;
	private boolean skip;
	private boolean finished;

	public EventScript(GameScreen2 owner, String[][] script) {
		this.owner = owner;
		this.script = script;
	}

	private static int kind(String name) {
		if (name.charAt(0) == '*') {
			name = name.substring(1);
		}
		for (int i = 0; i < STEPS.length; ++i) {
			if (STEPS[i].equals(name)) {
				return i;
			}
		}
		return -1;
	}

	private Scene create(String name, String arg) {
		if (name.charAt(0) == '*') {
			owner.showBackdrop = true;
		}
		int kind = kind(name);
		// An unknown name gives kind -1, so it counts as talk and falls to the default TextScreen,
		// as TextScreen (kind 0) does.
		talk = kind < TALK_STEPS;
		switch (kind) {
		case 1: return new MessagePanel(owner, arg);
		case 2: return new BlinkMenuItem(owner, arg);
		case 3: return new BlinkScene(owner, arg);
		case 4: return new ProgressMenuItem(owner, arg);
		case 5: return new RandomFlipScene(owner, arg);
		case 6: return new CountdownScene(arg);
		case 7: return new MenuScreen(arg, 16, 127);
		case 8: return new Highlight(arg);
		case 9: return new IntroScreen2(owner.songKingScreen, arg);
		case 10: return new StageOutroPanel(owner.songKingScreen, arg);
		case 11: return new ResultScreen(owner.songKingScreen, arg);
		case 12: return new TimedTextScene(owner.danceKingScreen, arg);
		case 13: return new IntroScreen(owner.danceKingScreen, arg);
		case 14: return new StageIntroPanel(owner.danceKingScreen, arg);
		case 15: return new LevelStep(owner.danceKingScreen, arg);
		case 16: return new MusicLoadingScreen(owner.songKingScreen, arg);
		case 17: return new LoadingTrack(owner.danceKingScreen, arg);
		default: return new TextScreen(arg);
		}
	}

	// Leaves what a skipped talk step would have left: the backdrop, the HUD parts, the score bar
	private void skipped(int i) {
		String name = script[i][0];
		if (name.charAt(0) == '*') {
			owner.showBackdrop = true;
		}
		int kind = kind(name);
		if (kind == 1 || kind == 3) {
			owner.showTop = true;
		}
		if (kind == 1 || kind == 2) {
			owner.showExtra = true;
		}
		if (kind == 1) {
			owner.showSide = true;
		}
		if (kind == 4) {
			// The argument's first three characters are a percent: "080..." sets the score to 80 %
			// of maxScore. A shorter or non-numeric start throws.
			owner.scoreModel.score = owner.scoreModel.maxScore * Integer.parseInt(script[i][1].substring(0, 3)) / 100;
		}
	}

	public final void update() {
		if (finished) {
			return;
		}
		if (skip && talk) {
			// skip the talk up to the next step that needs the player
			skipped(index);
			// The current step and every talk step after it are skipped. This stops at the first
			// step that needs the player, or at the end, which finishes the script below. In the
			// song-king tutorial a skip from the first entry lands on IntroScreen2.
			while (++index < script.length && kind(script[index][0]) < TALK_STEPS) {
				skipped(index);
			}
			step = null;
			GameScreen2.lastKey = 0;
		}
		// A skip asked for during a step that needs the player is dropped.
		skip = false;
		// The next step is created in this same update, so a step is always current until the
		// script ends.
		if (step != null && step.advance()) {
			step = null;
			++index;
		}
		if (step == null) {
			if (index < script.length) {
				step = create(script[index][0], script[index][1]);
			} else {
				// Set first, so later updates return at once and finish is called only once.
				finished = true;
				owner.finish();
			}
		}
	}

	public final void render(Graphics g) {
		Scene current = step;
		if (current != null) {
			current.draw(g);
		}
	}

	// True on a talk step: 跳过 is shown
	public final boolean canSkip() {
		return step != null && talk;
	}

	// Asks the next update to skip the talk up to the next step that needs the player (never past a practice)
	public final void skipTalk() {
		skip = true;
	}
}
