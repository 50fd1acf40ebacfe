/*
 * Mutable pair of float coordinates held in public fields.
 */
package util;

public final class VecF2D {

	public float x, y;

	public VecF2D(float x, float y) {
		this.x = x;
		this.y = y;
	}

}
