/*
 * Splits text on tabs once at construction and hands out the tokens in order through a single
 * cursor, parsing numbers as needed. Array readers take a leading int length at each level, and a
 * negative outer length yields null. For example, the tab-separated tokens 2, 7, 9 read back
 * through readIntArray as {7, 9}.
 */
package ext.util;

import ralrarex.android.util.StringUtil;

/**
 * Reads values in order from tab-separated text. Each call consumes tokens; reading past the end
 * throws ArrayIndexOutOfBoundsException, and after endRecord any read throws NullPointerException.
 */
public class StringArrayStream {
    private String[] tokens;
    private int pos;
    
    public StringArrayStream(String text) {
        tokens = StringUtil.split(text, "\t", false, false);
        pos = 0;
    }
    
    public final void endRecord() {
        tokens = null;
        pos = 0;
    }
    
    public final String readString() { return tokens[pos++]; }
    /**
     * Parses as an int and then narrows, so 200 reads as -56. A non-numeric token throws
     * NumberFormatException.
     */
    public final byte readByte() { return (byte)Integer.parseInt((tokens[pos++])); }
    public final int readInt() { return Integer.parseInt(tokens[pos++]); }
    public final long readLong() { return Long.parseLong(tokens[pos++]); }
    
    final public int[] readIntArray() {
        int[] dst;
        int len = readInt();
        // A length of zero yields an empty array after consuming only the length token.
        if (len < 0) dst = null;
        else {
            dst = new int[len];
                for (int i = 0; i < dst.length; ++i) dst[i] = readInt();
        }
        return dst;
    }
    
    final public int[][] readIntArray2D() {
        int[][] dst;
        int len = readInt();
        if (len < 0) dst = null;
        else {
            dst = new int[len][];
                for (int i = 0; i < dst.length; ++i) {
                    // Inner lengths are not checked, so a negative one throws
                    // NegativeArraySizeException. The tokens 2, 1, 5, 0 read as {{5}, {}}.
                    len = readInt(); dst[i] = new int[len];
                    for (int j = 0; j < dst[i].length; ++j) dst[i][j] = readInt();
                }
        }
        return dst;
    }
    
    final public int[][][] readIntArray3D() {
        int[][][] dst;
        int len = readInt();
        if (len < 0) dst = null;
        else {
            dst = new int[len][][];
                for (int i = 0; i < dst.length; ++i) {
                    len = readInt(); dst[i] = new int[len][];
                    for (int j = 0; j < dst[i].length; ++j) {
                        // Three levels of the same prefixing: 1, 1, 2, 4, 6 reads as {{{4, 6}}}.
                        len = readInt(); dst[i][j] = new int[len];
                        for (int k = 0; k < dst[i][j].length; ++k) dst[i][j][k] = readInt();
                    }
                }
        }
        return dst;
    }
    
    final public String[] readStringArray() {
        String[] dst;
        int len = readInt();
        if (len < 0) dst = null;
        else {
            dst = new String[len];
                // String elements are returned as raw tokens without parsing.
                for (int i = 0; i < dst.length; ++i) dst[i] = readString();
        }
        return dst;
    }
    
    /**
     * Row lengths are ints and elements longs; each row is length-prefixed as in readIntArray2D.
     */
    final public long[][] readLongArray2D() {
        long[][] dst;
        int len = readInt();
        if (len < 0) dst = null;
        else {
            dst = new long[len][];
                for (int i = 0; i < dst.length; ++i) {
                    len = readInt(); dst[i] = new long[len];
                    for (int j = 0; j < dst[i].length; ++j) dst[i][j] = readLong();
                }
        }
        return dst;
    }
}
