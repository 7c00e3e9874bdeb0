package unnamed;

import javax.microedition.lcdui.Graphics;

// Loading screen that synchronizes music and score transfer
public final class MusicLoadingScreen extends TextScreen implements Runnable {
	// Whether the prompt text is shown and awaiting confirmation
	private boolean promptShown;

	// The game screen providing note positions and timing info
	private GameScreen game;

	// Per-level timer and scoring state
public PlayStats levelStats;
public MusicLoadingScreen(GameScreen game, String text) {
		super(text);
		// The KeyState created here is not kept.
		new KeyState();
		levelStats = new PlayStats();
		this.game = game;
		// Loading starts right away on its own thread. run() replaces levelStats with the game's
		// own stats object.
		new Thread(this).start();
		}

	// Adds this level's hit counts to the totals; returns their sum excluding index 2
	private int tallyHits() {
		int hits = 0;
		for (int i = 0; i < levelStats.hitCounts.length; i++) {
			GameScreen2.hitCounts[i] += levelStats.hitCounts[i];
			// Count index 2 is added to the totals but not to the pass count.
			if (i != 2) {
				hits += levelStats.hitCounts[i];
			}
		}
		GameScreen2.moves += levelStats.actionCount;
		return hits;
	}

	// Returns true once the level ends with at least 70% hits; otherwise shows the prompt and restarts
	public final boolean advance() {
		if (!GameScreen2.notesRunning) {
			// After a failed attempt, confirming the prompt restarts the same chart with looping
			// music.
			if (promptShown && super.advance()) {
				game.effectView.hide();
				game.reset();
				levelStats.maxScore = GameScreen2.maxScore;
				levelStats.score = GameScreen2.score;
				AudioPlayer.getInstance().playLooped( Globals.songs[Globals.songIndex].fileBase + ".mid", "audio/midi", -1);
				AudioPlayer.getInstance().resume();
				promptShown = false;
				GameScreen2.notesRunning = true;
				GameScreen2.practiceInterrupted = false;
				
			}
			return false;
		}
		if (GameScreen2.practiceInterrupted) {
			GameScreen2.notesRunning = false;
			promptShown = true;
			return false;
		}
		int hits = 0;
		// The pass mark is integer 70%. With 23 actions, 23 * 70 / 100 = 16 hits are needed.
		// tallyHits runs only once level time is reached, and it adds to the totals each time it
		// runs.
		if (game.startTime != 0L && game.elapsedMillis >= levelStats.endTime && (hits = tallyHits()) < levelStats.actionCount * 70 / 100) {
			GameScreen2.notesRunning = false;
			promptShown = true;
			return false;
		}
		// hits comes from the tallyHits call in the test above, which ran under the same two time
		// conditions, so the totals are not added twice.
		if (game.startTime != 0L && game.elapsedMillis >= levelStats.endTime && hits >= levelStats.actionCount * 70 / 100) {
			GameScreen2.notesRunning = false;
			GameScreen2.score = levelStats.score;
			// Moves the song on to its next slot after a pass.
			game.songData.slot++;
			AudioPlayer.getInstance().playLooped(Globals.songs[Globals.songIndex].fileBase + ".mid", "audio/midi", -1);
			AudioPlayer.getInstance().resume();
			return true;
		}
		return false;
		
	}

	// Draws the text only while the prompt is shown
	public final void draw(Graphics g) {
		if (promptShown) {
			super.draw(g);
		}
	}

	// Loads the song data and starts music in a background thread
	public final void run() {
		game.effectView.hide();
		game.notes = game.loadChart(game.songData.slot);
		levelStats = game.gameState;
		game.reset();
		levelStats.maxScore = GameScreen2.maxScore;
		levelStats.score = GameScreen2.score;
		AudioPlayer.getInstance().play( Globals.songs[Globals.songIndex].fileBase + ".mid", "audio/midi");
		AudioPlayer.getInstance().resume();
		promptShown = false;
		GameScreen2.notesRunning = true;
		
	}
}
