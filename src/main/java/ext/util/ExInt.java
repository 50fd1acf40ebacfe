/*
 * Int value kept in a LongHolder. addInt sums in int arithmetic, so 2147483647 plus 1 stores
 * -2147483648.
 */
package ext.util;

public final class ExInt extends LongHolder {
    public ExInt() { super(0); }
    public ExInt(int n) { super(n); }
    public final int getInt() { return (int)super.getValue(); }
    public final void setInt(int n) { super.setValue(n); }
    public final void addInt(int n) { super.setValue(getInt() + n); }
}
