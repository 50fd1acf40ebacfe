/*
 * Long value kept in a LongHolder. setLong returns this so calls can chain, and addLong wraps on
 * long overflow like plain addition.
 */
package ext.util;

public final class ExLong extends LongHolder {
    public ExLong() { super(0); }
    public ExLong(long n) { super(n); }
    public final long getLong() { return super.getValue(); }
    public final ExLong setLong(long n) { super.setValue(n); return this; }
    public final void addLong(long n) { super.setValue(getLong() + n); }
}
