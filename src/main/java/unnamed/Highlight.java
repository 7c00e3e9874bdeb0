/*
 * Text screen that blinks a white outline around one of three trapezoid columns. The first
 * character of the config picks the column and the rest goes to the parent as its text. Each
 * advance counts a frame, and draw outlines the column only on even frames.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Highlight extends TextScreen {
	private int column;

	public Highlight(final String cfg) {
		super(cfg.substring(1));
		// The column must be 0 to 2, because draw also reads index column + 1 of the four-entry
		// edge arrays; for column 1 the top runs from 109 to 133 and the bottom from 80 to 159.
		column = Integer.parseInt(cfg.substring(0, 1));
	}

	private int frame;
	private int[] leftEdges = {86, 109, 133, 159};
	private int[] rightEdges = {2, 80, 159, 237};
	private int[] rowEdges = {171, 283};

	@Override
	public final void draw(final Graphics g) {
		if (frame % 2 == 0) {
			g.setColor(0xFFFFFF);
			g.drawLine(leftEdges[column], rowEdges[0], leftEdges[column + 1], rowEdges[0]);
			g.drawLine(rightEdges[column], rowEdges[1], rightEdges[column + 1], rowEdges[1]);
			g.drawLine(leftEdges[column], rowEdges[0], rightEdges[column], rowEdges[1]);
			g.drawLine(leftEdges[column + 1], rowEdges[0], rightEdges[column + 1], rowEdges[1]);
			// Each edge is drawn again one pixel over to make the lines two pixels wide.
			g.drawLine(leftEdges[column], rowEdges[0] + 1, leftEdges[column + 1], rowEdges[0] + 1);
			g.drawLine(rightEdges[column], rowEdges[1] + 1, rightEdges[column + 1], rowEdges[1] + 1);
			g.drawLine(leftEdges[column] + 1, rowEdges[0], rightEdges[column] + 1, rowEdges[1]);
			g.drawLine(leftEdges[column + 1] + 1, rowEdges[0], rightEdges[column + 1] + 1, rowEdges[1]);
		}
		super.draw(g);
	}

   @Override
	public final boolean advance() {
		++frame;
		return super.advance();
	}
}
