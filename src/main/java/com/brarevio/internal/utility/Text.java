package com.brarevio.internal.utility;

/** A set of tools for dealing with text and string data.
 */
public final class Text {
    /** Test a string for emptiness.
     * @param str The string to be tested.
     * @return True if the string is empty or null, false otherwise.
     */
    public static boolean isEmpty(CharSequence str) {
        // A string of spaces has a non-zero length, so it is not empty.
        return ((str == null) || (str.length() == 0));
    }
}
