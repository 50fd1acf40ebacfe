package ralrarex.android.io;

/**
 * Holds a <code>ByteListOutputStream</code>.
 * 
 * @hide
 * @see ralrarex.android.io.ByteListOutputStream
 */
public class OutputBuffer {
	// / Fields and Constructor ___
	/** an inner object <code>ByteListOutputStream</code> */
	protected ByteListOutputStream os;

	public OutputBuffer() {

		// Each buffer owns its own stream, created with the buffer.
		os = new ByteListOutputStream();
	}

}
