/*
 * Draws a frame as nested one-pixel outlines in one colour, then two BouncingBar objects built
 * from this box draw over it in the second colour.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class BorderBox {
    public int width;
    public int height;
    public int thickness;
    public int color;
    public int borderColor;
    private BouncingBar topEdge;
    private BouncingBar bottomEdge;

    public BorderBox(int width, int height, int thickness, int fillColor, int outlineColor) {
        this.width = width;
        this.height = height;
        this.thickness = thickness;
        this.color = fillColor;
        this.borderColor = outlineColor;
        this.topEdge = new BouncingBar(this, height, 8, 0);
        this.bottomEdge = new BouncingBar(this, height, 8, 1);
    }

    public final void paint(Graphics g, int x, int y) {
        g.setColor(this.color);

        for (int i = 0; i < this.thickness; ++i) {
            // Each ring steps in one pixel and loses two, so thickness 3 with width 100 gives
            // widths 100, 98 and 96 at offsets 0, 1 and 2.
            g.drawRect(x + i, y + i, this.width - (i << 1), this.height - (i << 1));
        }

        g.setColor(this.borderColor);
        this.topEdge.step(g, x, y);
        this.bottomEdge.step(g, x, y);
    }
}
