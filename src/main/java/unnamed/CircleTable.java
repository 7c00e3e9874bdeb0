package unnamed;

// Precomputed row and column boundary table for a filled circle rendering
public final class CircleTable {
	// Center X coordinate
	private int centerX;

	// Center Y coordinate
	private int centerY;

	// Radius
	private int radius;

	// Per-row chord boundaries [top Y, bottom Y] for the filled circle
	public short [][] rowSpans;

	// Per-column chord boundaries [left X, right X] for the filled circle
    public short [][] columnSpans;
public CircleTable(int x, int y, int r) {
		centerX = x;
		centerY = y;
		radius = r;
		buildTables(60, 60, 60);
		
		}

	// Returns the Y position for a given X (row=true) or X position for a given Y
	// (row=false)
	public final int getEdge(int x, boolean byRow, boolean isEnd) {
		if (byRow) {
			if (isEnd) {
				return rowSpans[x - (centerX - radius)][1] + (centerY - radius);
			}
			return rowSpans[x - (centerX - radius)][0] + (centerY - radius);
		}
		if (isEnd) {
			return columnSpans[x - (centerY - radius)][1] + (centerX - radius);
		}
		return columnSpans[x - (centerY - radius)][0] + (centerX - radius);
	}
	
	// Integer square root via binary search
	private static int column(int value) {
		int low = 0, upper = 0;
		int high = value >> 1;
		while (high * high > value) {
			upper = high;
			high >>= 1;
		}
		while (upper - high > 1) {
			int i = upper + high >> 1;
			if (i * i > value) {
				upper = i;
				continue;
			}
			high = i;
		}
		if (upper * upper - value < value - high * high) {
			high = upper;
		}
		return high;
	}

	// Builds the row and column span tables by sampling the circle equation
	private void buildTables(int tempX, int tempY, int tempRadius) {
		int temp1 = tempX, temp2 = tempY, temp3 = tempRadius;
		rowSpans = new short [temp3 * 2 + 1][2];
		columnSpans = new short [temp3 * 2 + 1][2];
		for (int temp4 = 0; temp4 < rowSpans.length; temp4++) {
			rowSpans[temp4][0] = (short) (temp2 - column(temp3 * temp3
					- (temp4 - temp1) * (temp4 - temp1)));
			rowSpans[temp4][1] = (short) (temp2 + column(temp3 * temp3
					- (temp4 - temp1) * (temp4 - temp1)));
		}
		for (int temp4 = 0; temp4 < columnSpans.length; temp4++) {
			columnSpans[temp4][0] = (short) (temp1 - column(temp3 * temp3
					- (temp4 - temp2) * (temp4 - temp2)));
			columnSpans[temp4][1] = (short) (temp1 + column(temp3 * temp3
					- (temp4 - temp2) * (temp4 - temp2)));
		}
	}
}
