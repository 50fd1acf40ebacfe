package ext.util;

import ralrarex.android.util.StringUtil;

/**
 * Reads values in order from tab-separated text. Each call consumes tokens; reading past the end
 * throws ArrayIndexOutOfBoundsException, and after clear any read throws NullPointerException.
 */
public class StringArrayStream {
    private String[] tokens;
    private int pos;
    
    public StringArrayStream(String text) {
        tokens = StringUtil.split(text, "\t", false, false);
        pos = 0;
    }
    
    public final void clear() {
        tokens = null;
        pos = 0;
    }
    
    public final String nextString() { return tokens[pos++]; }
    /**
     * Parsed as int and then narrowed, so "200" yields -56.
     */
    public final byte nextByte() { return (byte)Integer.parseInt((tokens[pos++])); }
    public final int nextInt() { return Integer.parseInt(tokens[pos++]); }
    public final long nextLong() { return Long.parseLong(tokens[pos++]); }
    
    /**
     * Length-prefixed: tokens 2, 5, 7 give {5, 7}. A negative length returns null and consumes
     * only that token.
     */
    final public int[] nextIntArray() {
        int[] dst;
        int len = nextInt();
        if (len < 0) dst = null;
        else {
            dst = new int[len];
                for (int i = 0; i < dst.length; ++i) dst[i] = nextInt();
        }
        return dst;
    }
    
    /**
     * Each row carries its own length; a negative row length throws NegativeArraySizeException
     * instead of yielding null.
     */
    final public int[][] nextIntArray2() {
        int[][] dst;
        int len = nextInt();
        if (len < 0) dst = null;
        else {
            dst = new int[len][];
                for (int i = 0; i < dst.length; ++i) {
                    len = nextInt(); dst[i] = new int[len];
                    for (int j = 0; j < dst[i].length; ++j) dst[i][j] = nextInt();
                }
        }
        return dst;
    }
    
    final public int[][][] nextIntArray3() {
        int[][][] dst;
        int len = nextInt();
        if (len < 0) dst = null;
        else {
            dst = new int[len][][];
                for (int i = 0; i < dst.length; ++i) {
                    len = nextInt(); dst[i] = new int[len][];
                    for (int j = 0; j < dst[i].length; ++j) {
                        len = nextInt(); dst[i][j] = new int[len];
                        for (int k = 0; k < dst[i][j].length; ++k) dst[i][j][k] = nextInt();
                    }
                }
        }
        return dst;
    }
    
    final public String[] nextStringArray() {
        String[] dst;
        int len = nextInt();
        if (len < 0) dst = null;
        else {
            dst = new String[len];
                for (int i = 0; i < dst.length; ++i) dst[i] = nextString();
        }
        return dst;
    }
    
    /**
     * Row lengths are ints and elements longs; each row is length-prefixed as in nextIntArray2.
     */
    final public long[][] nextLongArray() {
        long[][] dst;
        int len = nextInt();
        if (len < 0) dst = null;
        else {
            dst = new long[len][];
                for (int i = 0; i < dst.length; ++i) {
                    len = nextInt(); dst[i] = new long[len];
                    for (int j = 0; j < dst[i].length; ++j) dst[i][j] = nextLong();
                }
        }
        return dst;
    }
}
