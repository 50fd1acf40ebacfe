/*
 * Mutable integer point; equality compares both coordinates, and (2,3) hashes to 31*2+3 = 65.
 */
package util;

public final class Vector2D {

	public int x, y;

	public Vector2D() {
		this(0, 0);
	}

	public Vector2D(int x, int y) {
		this.x = x;
		this.y = y;
	}

	@Override
	public final boolean equals(Object 		o) {
		return (this.x == ((Vector2D)o).x &&
				this.y == ((Vector2D)o).y);
	}

	@Override
	public final int hashCode() {
		return 31 * x + y;
	}

}
