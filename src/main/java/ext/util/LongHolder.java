/*
 * Base for the typed holders: each setValue wraps the number in a fresh SecureLong, and reads
 * unwrap it.
 */
package ext.util;

import ralrarex.android.util.SecureLong;

abstract class LongHolder {
    private SecureLong value;
    public LongHolder(long n) { setValue(n); }
    protected final long getValue() { return value.getValue(); }
    protected final void setValue(long n) { value = new SecureLong(n); }
    @Override
    public String toString() { return "" + value.getValue(); }
}
