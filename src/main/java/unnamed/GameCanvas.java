package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

// Main game canvas handling input, rendering, and the game loop
public final class GameCanvas extends Canvas implements Runnable
{
    public boolean running;

	// The scene manager controlling the current screen
	public SceneManager scene = null;

public GameCanvas() {
    	running = true;
		
// These are set before the loop thread starts below, because run() reads them on its first pass.
foreground = true;
	pauseScreenShown = false;
    	setFullScreenMode(true);
    	scene = new SceneManager();
    	Globals.sceneManager = scene;
    	(new Thread( this )).start();
    	}

	// Whether the game is in the foreground
	public boolean foreground;
	public boolean pauseScreenShown;

	// Forwards key events to the scene, or resumes on unpause
	public final void keyPressed(int keyCode) {
		// In the background, any nonzero key resumes on a separate thread, so this callback
		// returns without waiting for scene.resume(). The key itself is not passed on.
		if (!foreground && pauseScreenShown && keyCode != 0) {
			new Thread() {
				private final GameCanvas canvas;
				{
					canvas = GameCanvas.this;
					start();
					}
				public final void run() {
					canvas.resume();
				}
			};
			return;
		}
		// The SMS panel sees keys first. A key it consumes never reaches the scene.
		if (SmsSendPanel.getInstance().handleKey(keyCode)) {
			return;
		}
		scene.keyPressed(keyCode);
	}

	// Forwards key release events to the scene
	public final void keyReleased(int keyCode) {
		scene.keyReleased(keyCode);
	}

	// Creates the splash screen, font and button bar, sets the initial scene
	public final void loadResources() {
    	SplashScreen splash = new SplashScreen();
		Globals.bitmapFont = new BitmapFont("/1.font");
    	Globals.buttonBar = new ButtonBar();
    	scene.setScene(splash);
    }

	// Sets the default font and paints the scene and SMS panel overlay
	public final void paint(Graphics g) {
		g.setFont(Fonts.defaultFont);
		// In the background, only the pause screen is drawn. Once it is shown, run() stops
		// repainting until resume.
		if (foreground) {
			scene.paint(g);
			SmsSendPanel.getInstance().render(g);
			return;
		} else {
			drawPausedScreen(g);
			return;
		}
		
	}

	// Paints the "Paused" text overlay
	private void drawPausedScreen(Graphics g) {
			g.setColor(0);
			g.fillRect(0, 0, 240, 320);
			g.setColor(0xffffff);
			g.drawString("\u6682\u505C", 120, 160,
					Graphics.BOTTOM | Graphics.HCENTER);
			g.drawString("\u6309\u4efb\u610f\u952e\u7ee7\u7eed", 120,
					160, Graphics.TOP | Graphics.HCENTER);
			// Setting this stops run() from repainting while in the background.
			pauseScreenShown = true;
		}
	private void refresh() {
			repaint();
			// serviceRepaints waits until paint has finished, so the pass time measured in run()
			// includes drawing.
			serviceRepaints();
		}

	// Pauses the game when the canvas is hidden
			public final void hideNotify() {
				pause();
			}
	
	// Nothing to do when shown again; resuming waits for input
			public final void showNotify() {
			}

	// The game loop: updates the scene, paints, and caps the frame rate at ~20 fps
			public final void run() {
				while (running) {
			long startTime = System.currentTimeMillis();
			try {
				if (foreground) {
					updateScene();
					refresh();
				} else if (!foreground && !pauseScreenShown) {
					refresh();
				}
			} catch(Exception exception) {
				exception.printStackTrace();
			}
			long elapsed = System.currentTimeMillis() - startTime;
			try {
				// Each pass has a 50 ms budget. A 30 ms pass sleeps 20 ms. An overrun still sleeps
				// 1 ms so other threads get to run.
				if (elapsed < 50L) {
					Thread.sleep(50L - elapsed);
				} else {
					Thread.sleep(1L);
				}
			} catch(Exception exception) {
				exception.printStackTrace();
			}
		}
			// Reached only after stop() clears running. The midlet is then destroyed from this
			// thread.
			Globals.midlet.destroyApp(false);
			Globals.midlet.notifyDestroyed();
		}

	// Updates the scene each frame
			private void updateScene() {
				scene.update();
			}

	// The Player of the last short sound, closed (with its stream) when the next one plays
			private static Player soundPlayer;

	// Plays a short sound on a Player of its own, so the song's Player keeps running
			public static void playSound(String path) {
				try {
					if (soundPlayer != null) {
						// Only one short sound plays at a time; a new sound cuts off the previous
						// one.
						soundPlayer.close();
					}
					soundPlayer = Manager.createPlayer(GameCanvas.class.getResourceAsStream(path), "audio/x-wav");
					soundPlayer.start();
				} catch(Exception exception) {
					exception.printStackTrace();
				}
			}

	// Stops the game loop
			public final void stop()
			{
				running = false;
			}
			
	// Resumes foreground update if paused in background
			public final void resume() {
				// Does nothing if already running, so repeated keys while paused resume only once.
				if (!foreground) {
			scene.resume();
					foreground = true;
				}
			}

	// Pauses the game and stops any in-progress SMS
			public final void pause() {
				// Cleared so the loop repaints once more, which draws the pause screen.
				pauseScreenShown = false;
				foreground = false;
				if (SmsSendPanel.getInstance().sending) {
					SmsSendPanel.getInstance().stopSending();
				}
				scene.pause();
			}
	
	
	// Handles touch input, forwarding to SMS panel then scene
			public final void pointerPressed(int x, int y) {
	// While in the background with the pause screen not yet drawn, touches fall through to the SMS
	// panel and the scene.
	if (!foreground) {
		if (pauseScreenShown && x != -1 && x != -1) {
			new Thread() {
				private final GameCanvas canvas;
				{
    					canvas = GameCanvas.this;
					start();
					}
				public final void run() {
					canvas.resume();
				}
			};
			return;
		}
	}
		if (SmsSendPanel.getInstance().handlePointer(x, y)) {
			return;
		}
scene.pointerPressed(x, y);
			}

	// Forwards pointer release events to the scene
			public final void pointerReleased(int x, int y) {
	scene.pointerReleased(x, y);
			}

	// Forwards pointer drag events to the scene
			public final void pointerDragged(int x, int y) {
	scene.pointerDragged(x, y);
			}
}
