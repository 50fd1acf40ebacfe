/*
 * Wraps a long in a SecureNumber, exposed through getValue and a setValue that returns this for
 * chaining.
 */
package ralrarex.android.util;

public final class SecureLong extends SecureNumber {

	/**
	 * Each slot gets its own default instance, so callers can call setValue on each element
	 * without null checks.
	 */
	public static SecureLong[] createArray(int count) {
		SecureLong[] result = new SecureLong[count];
		for (int i = 0; i < result.length; i++) {
			result[i] = new SecureLong();
		}
		return result;
	}

	public SecureLong() {
	}

	public SecureLong(long value) {
		super(value);
	}

	public final long getValue() {
		return super.getLongValue();
	}

	protected final SecureLong setValue(long value) {
		super.setLongValue(value);
		return this;
	}
}
