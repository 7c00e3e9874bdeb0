package unnamed;

import javax.microedition.lcdui.Graphics;

// SKELETON - to be replaced
public final class EventScript {
	public EventScript(GameScreen2 owner, String[] script) {}
	public final void update() {}
	public final void render(Graphics g) {}
	public final boolean canAdvance() { return false; }
	public final void skipToTalk() {}
}
