/*
 * Byte value kept in a LongHolder; getByte casts the stored long back down to a byte.
 */
package ext.util;

public final class ExByte extends LongHolder {
    public ExByte() { super(0); }
    public ExByte(byte n) { super(n); }
    public final byte getByte() { return (byte)super.getValue(); }
    public final void setByte(byte n) { super.setValue(n); }
}
