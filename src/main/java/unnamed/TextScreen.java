/*
 * Shows a block of text through a LyricPager and reports when the player may move on. advance()
 * turns a pending touch into key code -5 and finishes only when the pager advances and
 * ProgressState is ready.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class TextScreen extends Scene {
    public LyricPager pager;

    public TextScreen(String text) {
        pager = new LyricPager();
        pager.setText(text);
    }

    public boolean advance() {
        if (GameScreen2.lastTouchY != -1 && GameScreen2.lastTouchX != -1) {
            // Clearing the touch position makes each touch count as one key press.
            GameScreen2.lastKey = -5;
            GameScreen2.lastTouchX = GameScreen2.lastTouchY = -1;
        }
        if (pager.advance() && ProgressState.getInstance().ready) {
            GameScreen2.lastKey = 0;
            return true;
        }
        return false;
    }

    public final void render(Graphics g, int x, int y) {
        pager.render(g, x, y);
    }

    public void draw(Graphics g) {
        int y;
        // Places the text 30 pixels above the ProgressState area at the bottom; normal mode uses a
        // fixed y of 160 instead.
        y = 320 - ProgressState.getInstance().getHeight() - 30;
        if (SongSelectCanvas.normalModeSelected) {
            y = 160;
        }
        render(g, 16, y);
    }
}
