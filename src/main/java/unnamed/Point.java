package unnamed;

// Simple integer point with value equality semantics
public final class Point {
	// The X coordinate
	public int x;

	// The Y coordinate
	public int y;

	// Creates an uninitialized point (x and y default to 0)
	public Point() {
	}

	// Constructs a point at the given coordinates
	public Point(int x, int y) {
		this.x = x;
		this.y = y;
	}

	// Returns true if this point has the same coordinates as the given object
	public final boolean equals(Object obj) {
		if (obj instanceof Point && ((Point) obj).x == x && ((Point) obj).y == y) {
			return true;
		}
		return false;
	}

	// Returns a hash code based on the x and y coordinates
	public final int hashCode() {
	int hash = 0;
		hash = 89 * (267 + x) + y;
		return hash;
		}
}
