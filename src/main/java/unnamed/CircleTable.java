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
		// The tables are always built for radius 60 centred at (60, 60), giving 121 rows and 121
		// columns. getEdge shifts results by the stored centre and radius.
		buildTables(60, 60, 60);
		
		}

	// Returns the Y position for a given X (row=true) or X position for a given Y
	// (row=false)
	public final int getEdge(int x, boolean byRow, boolean isEnd) {
		if (byRow) {
			if (isEnd) {
				// x - (centerX - radius) must fall in 0..120. For example, with centerX 100 and
				// radius 60, x = 100 gives index 60, the widest chord.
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
	private static int sqrt(int value) {
		int upper = 0;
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
		// Picks whichever bound is nearer. For 8 this returns 3, not 2.
		if (upper * upper - value < value - high * high) {
			high = upper;
		}
		return high;
	}

	// Builds the row and column span tables by sampling the circle equation
	private void buildTables(int cx, int cy, int r) {
		rowSpans = new short [r * 2 + 1][2];
		columnSpans = new short [r * 2 + 1][2];
		for (int i = 0; i < rowSpans.length; i++) {
			// Example: i = 0 gives sqrt(0), so span [60, 60]. i = 60 gives sqrt(3600) = 60, so
			// span [0, 120].
			rowSpans[i][0] = (short) (cy - sqrt(r * r
					- (i - cx) * (i - cx)));
			rowSpans[i][1] = (short) (cy + sqrt(r * r
					- (i - cx) * (i - cx)));
		}
		for (int i = 0; i < columnSpans.length; i++) {
			columnSpans[i][0] = (short) (cx - sqrt(r * r
					- (i - cy) * (i - cy)));
			columnSpans[i][1] = (short) (cx + sqrt(r * r
					- (i - cy) * (i - cy)));
		}
	}
}
