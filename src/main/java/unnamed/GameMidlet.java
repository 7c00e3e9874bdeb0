package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

// The start: creates the canvas, shows it and loads the resources once
public final class GameMidlet extends MIDlet {
	private boolean started;

	protected final void startApp() {
		if (started) {
			return;
		}
		started = true;
		Globals.midlet = this;
		Globals.canvas = new GameCanvas();
		Display.getDisplay(this).setCurrent(Globals.canvas);
		Globals.canvas.loadResources();
	}

	protected final void pauseApp() {
	}

	public final void destroyApp(boolean unconditional) {
	}
}
