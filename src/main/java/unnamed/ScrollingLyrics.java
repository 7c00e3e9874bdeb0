package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// 滚动歌词场景：负责歌词背景与多色歌词的滚动排版绘制。
public final class ScrollingLyrics extends GameScene {

    private String[] lines;

    private Image lineImage;

    private int[] charColors;

    private int scrollY = 0;

    private int scrollSpeed;

    private int frame;

    public ResourceUtil textUtil = new ResourceUtil();

    public ScrollingLyrics(boolean enabled, String text, int[] colors, int speed) {
        lineImage = textUtil.loadImage("/image/song/line.png");

        lines = textUtil.splitAndWrap(text, '|', 230);

        // Starting at -160 puts the first line at y = 160 at the start.
        scrollY = -160;
        charColors = colors;
        scrollSpeed = speed;
        frame = 0;
    }

    public final void paint(Graphics g) {
        boolean introDone = drawIntro(g);

        // Null colors select the single-colour path.
        if (introDone && charColors == null) {
            drawPlainLines(g);
        } else if (introDone) {
            drawColoredLines(g);
        }
    }

    public final void render(Graphics g) {
    }

    public final void onKeyPressed(int keyCode) {
    }

    // 逐帧展开歌词背景框，展开完成后返回 true。
    private boolean drawIntro(Graphics g) {
        // Frames 0 and 1 draw nothing. Frame 2 draws the top half of line.png at y 160, and frames
        // 3 to 5 grow the banner to 5, 69 and 130 px. From frame 6 on, the full box is drawn every
        // frame and frame is never incremented again.
        if (frame >= 2) {
            if (frame == 2) {
                DrawUtil.drawImagePart(
                    g,
                    lineImage,
                    0,
                    160,
                    0,
                    0,
                    lineImage.getWidth(),
                    lineImage.getHeight() >> 1
                );
            } else if (frame == 3) {
                drawBanner(g, 5);
            } else if (frame == 4) {
                drawBanner(g, 69);
            } else if (frame == 5) {
                drawBanner(g, 130);
            } else {
                g.setColor(0);
                // The box spans y 84 to 236. Anchor 36 is BOTTOM | LEFT, so the image sits
                // directly above the box.
                g.fillRect(0, 84, 240, 152);
                g.drawImage(lineImage, 0, 84, 36);

                DrawUtil.drawImageRegion(
                    g,
                    lineImage,
                    0,
                    0,
                    lineImage.getWidth(),
                    lineImage.getHeight(),
                    3,
                    0,
                    236,
                    20
                );

                return true;
            }
        }

        frame++;

        return false;
    }

    // 绘制以屏幕中线为中心、指定高度的横幅。
    private void drawBanner(Graphics g, int height) {
        g.setColor(0);
        // The banner is centred on y 160, so a height of 130 spans 95 to 225.
        g.fillRect(0, 160 - (height >> 1), 240, height);

        g.drawImage(lineImage, 0, 160 - (height >> 1), 36);

        DrawUtil.drawImageRegion(
            g,
            lineImage,
            0,
            0,
            lineImage.getWidth(),
            lineImage.getHeight(),
            3,
            0,
            160 + (height >> 1),
            20
        );
    }

    // 按字符颜色索引绘制逐字高亮歌词。
    private void drawColoredLines(Graphics g) {
        // The clip keeps y 89 to 231. The 77..236 test below only skips rows lying wholly outside
        // it; a 14px row at 77 still reaches 91.
        g.setClip(0, 89, 240, 142);

        for (int lineIndex = 0; lineIndex < lines.length; lineIndex++) {
            // Lines are 14px apart.
            int y = -scrollY + lineIndex * 14;

            if (y >= 77 && y < 236) {
                char[] chars = lines[lineIndex].toCharArray();
                int colorOffset = 0;

                // Summing earlier line lengths makes charColors index the characters kept in
                // lines, in reading order.
                for (int i = 0; i < lineIndex; i++) {
                    colorOffset += lines[i].length();
                }

                for (int i = 0; i < chars.length; i++) {
                    // Each character gets a fixed 12px advance.
                    int x = 5 + i * 12;

                    // Characters past the end of charColors are white. Values other than 1 to 4
                    // draw nothing.
                    if (colorOffset + i >= charColors.length) {
                        Globals.bitmapFont.drawChar(g, chars[i], x, y, 0xFFFFFF);
                    } else if (charColors[colorOffset + i] == 1) {
                        Globals.bitmapFont.drawChar(g, chars[i], x, y, 0xFFFFFF);
                    } else if (charColors[colorOffset + i] == 2) {
                        Globals.bitmapFont.drawChar(g, chars[i], x, y, 0xEC9E5D);
                    } else if (charColors[colorOffset + i] == 3) {
                        Globals.bitmapFont.drawChar(g, chars[i], x, y, 0x0DC8DA);
                    } else if (charColors[colorOffset + i] == 4) {
                        Globals.bitmapFont.drawChar(g, chars[i], x, y, 0x94D179);
                    }
                }
            }
        }

        g.setClip(0, 0, 240, 320);
    }

    // 绘制无逐字颜色的普通歌词，并按行裁剪。
    private void drawPlainLines(Graphics g) {
        g.setClip(0, 89, 240, 142);
        g.setColor(0xAED3E7);

        for (int i = 0; i < lines.length; i++) {
            int y = -scrollY + i * 14;

            if (y >= 77 && y < 236) {
                Globals.bitmapFont.drawString(g, lines[i], 5, y, 0);
            }
        }

        g.setClip(0, 0, 240, 320);
    }

    public final void onUpdate() {
        scrollY += scrollSpeed;

        // With 20 lines the wrap point is 20 * 14 - 84 = 196, where the last line is at y 70,
        // above the visible band.
        if (scrollY >= lines.length * 14 - 160 + 76) {
            scrollY = -160;
        }
    }
}
