package unnamed;

import javax.microedition.lcdui.Graphics;

// SKELETON - to be replaced
public final class NoteTarget extends KeyButton {
	public NoteTarget(WordAnimation word, int key) { super(key); }
	public final void update() {}
	public final boolean paint(Graphics g) { return false; }
	public final boolean handleKey(int key) { return false; }
	public final void tick(int playhead) {}
	public final Point getPosition(int index) { return anchor; }
}
