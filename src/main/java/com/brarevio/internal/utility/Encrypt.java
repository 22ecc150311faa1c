package com.brarevio.internal.utility;

import java.security.MessageDigest;

/** Provide static methods for simple encryption needs, such as a hash routine. */
public class Encrypt {

    /** Create a SHA1 datum from an input string.
     * @param toHash Source string to process.
     * @return A SHA1 hash consisting of hexadecimal digits.
     */
    public static String sha1(String toHash) {
        // Returns null on any failure, including a null input, after printing the stack trace.
        String ret = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            byte[] bytes = toHash.getBytes("UTF-8");
            digest.update(bytes,0,bytes.length);
            bytes = digest.digest();
            ret = convertToHex(bytes);

        } catch (Exception ignore) { ignore.printStackTrace(); }

        return ret;
    }

    /**
     * Emits two lowercase hex digits per byte, high nibble first. Byte 0xAF (-81) becomes "af",
     * and a 20-byte SHA-1 digest becomes 40 characters.
     */
    private static String convertToHex(byte[] data) {
        StringBuilder buf = new StringBuilder();
        for (byte b : data) {
            // >>> on a negative byte sign-extends, and & 0x0F keeps only the nibble.
            int halfbyte = (b >>> 4) & 0x0F;
            int half = 0;
            // This runs exactly twice: half is 0 and then 1.
            do {
                buf.append(((0 <= halfbyte) && (halfbyte <= 9)) ? (char) ('0' + halfbyte) : (char) ('a' + (halfbyte - 10)));
                halfbyte = (b & 0x0F);
            } while (half++ < 1);
        }
        return buf.toString();
    }
}
