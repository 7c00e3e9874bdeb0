/*
 * Draws a soft-key bar on a 240 by 320 screen with left, centre and right slots labelled from
 * buttonLabels, and maps a touch back to its slot, using the loaded images' sizes for the touch
 * areas.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ButtonBar {
    private Image backImage;
    private Image arrowImage;
    private Image highlightImage;
    public final String[] buttonLabels = new String[]{"确定", "返回", "继续", "菜单", "选择", "跳过", "商店"};
    private int sideMargin = 5;
    private int bottomMargin = 3;

    public ButtonBar() {
        ResourceUtil resources = new ResourceUtil();
        this.backImage = resources.loadImage("/image/buttom/back.png");
        this.arrowImage = resources.loadImage("/image/buttom/lr.png");
        this.highlightImage = resources.loadImage("/image/buttom/h.png");
    }

    /**
     * Each argument is an index into buttonLabels, or -1 to leave that slot empty; anchors 36, 33
     * and 40 pin images to the bottom-left, bottom-centre and bottom-right.
     */
    public final void paintButtons(Graphics g, int left, int center, int right) {
        g.setColor(14570239);
        g.drawImage(this.backImage, 0, 320, 36);
        g.drawImage(this.backImage, 240, 320, 40);
        if (left != -1) {
            g.drawImage(this.arrowImage, 0, 320, 36);
            Globals.bitmapFont.drawString(g, this.buttonLabels[left], this.sideMargin, 320 - this.bottomMargin, 36);
        }

        if (center != -1) {
            g.drawImage(this.highlightImage, 120, 320, 33);
            Globals.bitmapFont.drawString(g, this.buttonLabels[center], 120, 320 - this.bottomMargin, 33);
        }

        if (right != -1) {
            g.drawImage(this.arrowImage, 240, 320, 40);
            Globals.bitmapFont.drawString(g, this.buttonLabels[right], 240 - this.sideMargin, 320 - this.bottomMargin, 40);
        }

    }

    public final int getTouchedButton(int x, int y) {
        // Slots are tested left, centre, right; with a 40 by 20 arrow image the left area starts
        // at x 0, y 300, size 40 by 20, and a miss everywhere gives -1.
        if (ResourceUtil.inRect(x, y, 0, 320 - this.arrowImage.getHeight(), this.arrowImage.getWidth(), this.arrowImage.getHeight())) {
            return 0;
        } else if (ResourceUtil.inRect(x, y, 120 - (this.highlightImage.getWidth() >> 1), 320 - this.highlightImage.getHeight(), this.highlightImage.getWidth(), this.highlightImage.getHeight())) {
            return 1;
        } else {
            return ResourceUtil.inRect(x, y, 240 - this.arrowImage.getWidth(), 320 - this.arrowImage.getHeight(), this.arrowImage.getWidth(), this.arrowImage.getHeight()) ? 2 : -1;
        }
    }
}
