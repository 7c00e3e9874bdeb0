/*
 * Plays a short pop-up of one word taken from two sprite sheets, each holding three word frames
 * stacked vertically: two paints at small size, two at big size, then nothing until the next
 * setWordIndex.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class WordAnimation {
    private Image smallImage;
    private Image bigImage;
    private int bigWidth;
    private int bigFrameHeight;
    private int smallWidth;
    private int smallFrameHeight;
    public int wordIndex;
    public int frame;

    public WordAnimation() {
        // Frame 4 or above means hidden, so a new object draws nothing until setWordIndex.
        this.frame = 4;
        ResourceUtil resources = new ResourceUtil();
        this.bigImage = resources.loadImage("/image/playsong/wordbig.png");
        this.smallImage = resources.loadImage("/image/playsong/wordsmall.png");
        this.bigWidth = this.bigImage.getWidth();
        this.bigFrameHeight = this.bigImage.getHeight() / 3;
        this.smallWidth = this.smallImage.getWidth();
        this.smallFrameHeight = this.smallImage.getHeight() / 3;
    }

    public final void setWordIndex(int index) {
        this.wordIndex = index;
        this.frame = 0;
    }

    public final void hide() {
        this.frame = 4;
    }

    public final void paint(Graphics g, int x, int y) {
        if (this.frame >= 4) {
            return;
        }

        if (this.frame / 2 == 0) {
            DrawUtil.drawImagePart(g, this.smallImage, x - (this.smallWidth >> 1), y - (this.smallFrameHeight >> 1), 0, this.wordIndex * this.smallFrameHeight, this.smallWidth, this.smallFrameHeight);
        } else if (this.frame / 2 == 1) {
            DrawUtil.drawImagePart(g, this.bigImage, x - (this.bigWidth >> 1), y - (this.bigFrameHeight >> 1), 0, this.wordIndex * this.bigFrameHeight, this.bigWidth, this.bigFrameHeight);
        }

        // The frame advances once per paint, so the animation's pace follows the paint rate; frame
        // 3 paints big and becomes 4, ending it.
        ++this.frame;
    }
}
