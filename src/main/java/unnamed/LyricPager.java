/*
 * Splits text into fixed-width lines and shows them a page at a time inside a box drawn by the
 * ProgressState singleton, whose width and height set both the wrap width and the page size.
 * setText must be called before render or advance, because it builds the lines and resets the
 * paging. render draws the current page plus a blinking prompt image. advance consumes the last
 * key press from GameScreen2 and either turns the page or reports that the end of the text was
 * reached.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class LyricPager {

    private int textWidth;
    private int blinkCounter;
    private String[] lines;
    private boolean multiPage;
    private int topLine;
    private int linesPerPage;

    public LyricPager() {
        topLine = 0;
        linesPerPage = 0;
        // Leaves 2 pixels on each side, and drawLines starts the text at x + 2.
        textWidth = ProgressState.getInstance().getWidth() - 4;
    }

    public final void setText(String text) {
        lines = wrapText(text, textWidth);
        ProgressState.getInstance().reset();
        int onePageHeight = ProgressState.getInstance().getHeight() - 6;
        // Lines are 14 pixels tall and the box loses 6 pixels to margins, so a height of 200 gives
        // (200-6)/14 = 13 lines per page.
        int totalTextHeight = lines.length * 14;
        multiPage = totalTextHeight > onePageHeight;
        linesPerPage = (ProgressState.getInstance().getHeight() - 6) / 14;
        topLine = 0;
    }

    private static String[] wrapText(String text, int width) {
        // Every character is budgeted 12 pixels, and text is cut at fixed character counts rather
        // than word boundaries. For example, width 236 gives 19 characters, so 40 characters make
        // lines of 19, 19 and 2.
        int maxCharsPerLine = width / 12;
        int textLength = text.length();
        int lineCount = textLength / maxCharsPerLine;

        if (textLength % maxCharsPerLine != 0) {
            lineCount++;
        }

        String[] lines = new String[lineCount];
        for (int i = 0; i < lineCount; i++) {
            if (i != lineCount - 1) {
                lines[i] = text.substring(
                        i * maxCharsPerLine,
                        i * maxCharsPerLine + maxCharsPerLine
                );
            } else {
                lines[i] = text.substring(i * maxCharsPerLine);
            }
        }
        return lines;
    }

    public final void render(Graphics g, int x, int y) {
        if (!ProgressState.getInstance().drawBox(g, x, y)) return;

        g.setColor(0xececec);

        int drawY = y + 3;
        drawLines(g, x + 2, drawY - 2);

        blinkCounter++;
        // The prompt image is drawn on every second frame so that it blinks.
        if (blinkCounter % 2 == 0) {
            g.drawImage(
                    ProgressState.getInstance().image,
                    120,
                    y + ProgressState.getInstance().getHeight() - 1,
                    Graphics.HCENTER | Graphics.BOTTOM
            );
        }
    }

    private void drawLines(Graphics g, int x, int y) {
        if (multiPage) {
            g.setClip(x, y, ProgressState.getInstance().getWidth(), ProgressState.getInstance().getHeight() - 3);
        }

        for (int i = topLine; i < topLine + linesPerPage; i++) {
            if (i < lines.length) {
                Globals.bitmapFont.drawString(g, lines[i], x, y + (i - topLine) * 14, 0);
            }
        }

        // Restores the full 240x320 clip whether or not a clip was set above.
        g.setClip(0, 0, 240, 320);
    }

    public final boolean advance() {
        if (!multiPage) {
            // Single-page text finishes on either of the two accepted key codes.
            boolean shouldAdvance = GameScreen2.lastKey == -5 || GameScreen2.lastKey == 53;
            GameScreen2.lastKey = 0;
            return shouldAdvance;
        }

        boolean shouldAdvance = false;
        switch (GameScreen2.lastKey) {
            case -5:
            case 53:
                // Moves down a whole page while more than a page remains. For example, 30 lines at
                // 13 per page go 0, 13, 26, and the next press at 26 reports completion.
                if (topLine < lines.length - linesPerPage) {
                    topLine += linesPerPage;
                } else {
                    shouldAdvance = true;
                }
                break;
        }
        // The key is reset to 0 on both paths, so each press is acted on only once.
        GameScreen2.lastKey = 0;
        return shouldAdvance;
    }
}
