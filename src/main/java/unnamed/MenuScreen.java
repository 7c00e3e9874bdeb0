/*
 * Scene that clears the screen to black and hands text display and paging to a LyricPager drawn at
 * a fixed origin.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class MenuScreen extends Scene {
    public LyricPager menu = new LyricPager();
    private int originX;
    private int originY;

    public MenuScreen(String text, int originX, int originY) {
        this.originX = originX;
        this.originY = originY;
        this.menu.setText(text);
    }

    public final boolean advance() {
        // A pending touch is turned into key code -5 and both touch coordinates are cleared, so a
        // tap reaches the pager as that key press.
        if (GameScreen2.lastTouchY != -1 && GameScreen2.lastTouchX != -1) {
            GameScreen2.lastKey = -5;
            GameScreen2.lastTouchY = -1;
            GameScreen2.lastTouchX = -1;
        }

        // True only when the pager reports finished and ProgressState is ready; in that case
        // lastKey is also reset to 0, and the comparison itself is always true.
        return this.menu.advance() && ProgressState.getInstance().ready ? (GameScreen2.lastKey = 0) == 0 : false;
    }

    private void drawMenu(Graphics graphics, int x, int y) {
        this.menu.render(graphics, x, y);
    }

    public final void draw(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, 240, 320);
        this.drawMenu(graphics, this.originX, this.originY);
    }
}
