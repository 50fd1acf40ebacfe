/*
 * Mutable pair of float coordinates held in public fields.
 */
package util;

public final class VectorF2D {

	public float x, y;

	public VectorF2D(float x, float y) {
		this.x = x;
		this.y = y;
	}

}
