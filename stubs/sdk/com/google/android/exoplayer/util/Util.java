// Stand-in for ExoPlayer r1's utilities (not served here).
package com.google.android.exoplayer.util;

public final class Util {
    private Util() {}

    /** Returns {0, 1, ..., length - 1}. */
    public static int[] firstIntegersArray(int length) {
        int[] integers = new int[length];
        for (int i = 0; i < length; i++) {
            integers[i] = i;
        }
        return integers;
    }
}
