/*
 * Draws one line of bitmap-font text in a fixed-width box: centred if it fits, otherwise moved
 * left one pixel per call inside a clip rectangle.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class MarqueeText {
    private String text;
    private int originX;
    private int originY;
    private int width;
    private int scrollX;

    public MarqueeText(String text, int originX, int originY, int width) {
        this.text = text;
        this.originX = originX;
        this.originY = originY;
        this.width = width;
        this.scrollX = originX + (width >> 1);
    }

    public final void drawScrolling(Graphics graphics) {
        // Text width is estimated at 12 pixels per character.
        if (this.text.length() * 12 <= this.width) {
            Globals.bitmapFont.drawString(graphics, this.text, this.scrollX, this.originY, 1 | 32);
        } else {
            graphics.setClip(this.originX, 0, this.width, 320);
            Globals.bitmapFont.drawString(graphics, this.text, this.scrollX, this.originY, 4 | 32);
            this.scrollX--;
            // Once the text's right end passes the box's left edge it restarts from the box
            // centre; for 20 characters at originX 10 that happens when scrollX drops below -230.
            if (this.scrollX < this.originX - this.text.length() * 12) {
                this.scrollX = this.originX + (this.width >> 1);
            }

            // Restores the full 240x320 screen clip for later drawing.
            graphics.setClip(0, 0, 240, 320);
        }
    }
}
