/*
 * Settings scene with two options, volume and vibration. Each paint call first advances an opening
 * animation that widens a bar around y = 160, and once that finishes it draws the option rows,
 * volume bars, vibration state and markers. Keys and taps move the selection or change the
 * selected option: volume goes through the wrapping AudioPlayer steps, and vibration toggles
 * Globals.vibrationOn. Key -6 leaves, popping back to the calling scene when hasParent is set and
 * otherwise switching to a new MainMenu.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SettingWindow extends GameScene {
    private boolean hasParent;
    private Image pointImage;
    private Image lineImage;
    private Image[] menuImages;
    public ResourceUtil resources = new ResourceUtil();
    public final String[] optionNames = new String[]{"音量", "震动"};
    private int selected;
    /**
     * Frame counter for animateIntro; it stops growing once the intro is done.
     */
    private int animStep;

    public SettingWindow(boolean hasParent) {
        this.hasParent = hasParent;
        this.pointImage = resources.loadImage("/image/seting/point.png");
        this.lineImage = resources.loadImage("/image/song/line.png");
        this.menuImages = new Image[2];

        for (int i = 0; i < this.menuImages.length; ++i) {
            this.menuImages[i] = resources.loadImage("/image/song/menu" + i + ".png");
        }

        this.animStep = 0;
    }

    public final void paint(Graphics g) {
        if (animateIntro(g)) {
            paintOptions(g);
        }
    }

    public final void render(Graphics g) {
        g.setColor(16777215);
        // Anchors 36 and 33 are BOTTOM|LEFT and BOTTOM|HCENTER, so both labels sit on the bottom
        // edge at y = 320.
        g.drawString("继续", 0, 320, 36);
        g.drawString("更改", 120, 320, 33);
    }

    public final void onKeyPressed(int key) {
        if (key == -6) {
            if (this.hasParent) {
                Globals.sceneManager.pop();
            } else {
                Globals.sceneManager.setScene(new MainMenu());
            }
        } else {
            this.handleCommand(key);
        }
    }

    public final void handleCommand(int key) {
        // Each negative code shares a case with a digit key: '6' (54) and '4' (52) change the
        // value, '8' (56) and '2' (50) move the selection, and the selection stops at either end
        // without wrapping.
        switch (key) {
            case -4:
            case 54:
                increaseOption();
                break;
            case -3:
            case 52:
                decreaseOption();
                return;
            case -2:
            case 56:
                if (this.selected < this.optionNames.length - 1) {
                    ++this.selected;
                    return;
                }
                break;
            case -1:
            case 50:
                if (this.selected > 0) {
                    --this.selected;
                    return;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Vibration flips whichever way is pressed, so left and right act the same on it.
     */
    private void decreaseOption() {
        if (this.selected == 0) {
            AudioPlayer.getInstance().volumeDown();
        } else if (this.selected == 1) {
            Globals.vibrationOn = !Globals.vibrationOn;
        }

    }

    private void increaseOption() {
        if (this.selected == 0) {
            AudioPlayer.getInstance().volumeUp();
        } else if (this.selected == 1) {
            Globals.vibrationOn = !Globals.vibrationOn;
        }

    }

    /**
     * Steps 0 and 1 draw nothing; step 2 draws the top half of the line image at y = 160; steps 3
     * to 5 draw bars of height 5, 69 and 130; from step 6 on it clears y 84..236, draws the final
     * frame and returns true without advancing further.
     */
    private boolean animateIntro(Graphics g) {
        if (this.animStep >= 2) {
            if (this.animStep == 2) {
                DrawUtil.drawImagePart(g, this.lineImage, 0, 160, 0, 0, this.lineImage.getWidth(), this.lineImage.getHeight() >> 1);
            } else if (this.animStep == 3) {
                this.paintBar(g, 5);
            } else if (this.animStep == 4) {
                this.paintBar(g, 69);
            } else {
                if (this.animStep != 5) {
                    g.setColor(0);
                    g.fillRect(0, 84, 240, 152);
                    g.drawImage(this.lineImage, 0, 84, 36);
                    DrawUtil.drawImageRegion(g, this.lineImage, 0, 0, this.lineImage.getWidth(), this.lineImage.getHeight(), 3, 0, 236, 20);
                    return true;
                }

                this.paintBar(g, 130);
            }
        }

        ++this.animStep;
        return false;
    }

    private void paintBar(Graphics g, int height) {
        g.setColor(0);
        // The bar is centred on y = 160; height 69 starts at 160 - 34 = 126.
        g.fillRect(0, 160 - (height >> 1), 240, height);
        g.drawImage(this.lineImage, 0, 160 - (height >> 1), 36);
        DrawUtil.drawImageRegion(g, this.lineImage, 0, 0, this.lineImage.getWidth(), this.lineImage.getHeight(), 3, 0, 160 + (height >> 1), 20);
    }

    private void paintOptions(Graphics g) {
        // Row centres used for drawing; the first fill clears the highlighted row before it is
        // repainted.
        int[] optionYPositions = new int[]{142, 174};
        g.setColor(0);
        g.fillRect(0, optionYPositions[this.selected] - 8, 240, this.menuImages[0].getHeight());
        g.fillRect(15, 84, this.menuImages[0].getWidth() + 4, 152);

        int i;
        for (i = 0; i < this.optionNames.length; ++i) {
            if (this.selected == i) {
                g.drawImage(this.menuImages[1], 17, optionYPositions[i] - 8, 20);
                g.setColor(16777215);
            } else {
                g.drawImage(this.menuImages[0], 17, optionYPositions[i] - 8, 20);
                g.setColor(8280010);
            }

            Globals.bitmapFont.drawString(g, this.optionNames[i], 17 + (this.menuImages[0].getWidth() >> 1), optionYPositions[i], 17);
        }

        int barTop = optionYPositions[0] - 10;

        // One bar per volume level: bar i sits at x = 115 + 13i with height 10 + 16i/5 and top 132
        // + 3(5 - i); at volume 3 the heights are 10, 13 and 16, all ending at y = 157.
        for (i = 0; i < AudioPlayer.getInstance().volume; ++i) {
            g.setColor(16777215);
            g.fillRect(115 + i * 13, barTop + 3 * (5 - i), 10, 10 + i * 16 / 5);
            g.setColor(6112405);
            g.fillRect(115 + i * 13 + 1, barTop + 3 * (5 - i) + 1, 8, 10 + i * 16 / 5 - 2);
        }

        g.setColor(16777215);
        if (Globals.vibrationOn) {
            Globals.bitmapFont.drawString(g, "开", 115, optionYPositions[1], 20);
        } else {
            Globals.bitmapFont.drawString(g, "关", 115, optionYPositions[1], 20);
        }

        // The two markers, at x = 185 and x = 95, match the tap zones that handlePointer checks
        // for the selected row.
        g.drawImage(this.pointImage, 185, optionYPositions[this.selected] - 2, 20);
        DrawUtil.drawImageRegion(g, this.pointImage, 0, 0, this.pointImage.getWidth(), this.pointImage.getHeight(), 2, 95, optionYPositions[this.selected] - 2, 20);
    }

    /**
     * Taps on the selected row's markers change the value: x = 185 raises it and x = 95 lowers it.
     * Otherwise a tap inside x 17..223, y 124..204 picks row (y - 124) / 40, so y = 170 selects
     * row 1; the tap rows at 124 and 164 differ from the drawn rows at 142 and 174.
     */
    public final void handlePointer(int x, int y) {
        int index = -1;
        int[] touchYPositions = new int[]{124, 164};
        if (ResourceUtil.inRect(x, y, 185, touchYPositions[this.selected] + 8, this.pointImage.getWidth(), this.pointImage.getHeight())) {
            this.increaseOption();
        } else {
            if (ResourceUtil.inRect(x, y, 95, touchYPositions[this.selected] + 8, this.pointImage.getWidth(), this.pointImage.getHeight())) {
                this.decreaseOption();
                return;
            }

            if (ResourceUtil.inRect(x, y, 17, touchYPositions[0], 206, 40 * this.optionNames.length) && (index = (y - touchYPositions[0]) / 40) >= this.optionNames.length) {
                index = this.optionNames.length - 1;
            }

            if (index == -1) {
                return;
            }

            if (index == this.selected) {
                return;
            }

            this.selected = index;
        }

    }
}
