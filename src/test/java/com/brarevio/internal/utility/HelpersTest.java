/*
 * Covers three small helpers. Encrypt.sha1 gives lowercase hex digests. Assert throws
 * RuntimeExceptions carrying its message. SPXLog writes to the Android log only while the static
 * SpotX.debugMode flag is set.
 */
package com.brarevio.internal.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.brarevio.v4.SpotX;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

    @After
    public void quiet() {
        // debugMode is static, so it is reset after each test to keep it from leaking into the
        // next one.
        SpotX.debugMode = false;
    }

    @Test
    public void sha1IsLowercaseHex() {
        assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", Encrypt.sha1("abc"));
        // Empty input still yields a full 40-character digest; only null input yields null.
        assertEquals("da39a3ee5e6b4b0d3255bfef95601890afd80709", Encrypt.sha1(""));
        assertNull(Encrypt.sha1(null));
    }

    @Test
    public void assertThrowsWithItsMessage() {
        // Passing checks return silently, so their messages are never used.
        Assert.test(true, "unused");
        Assert.classpath("com.brarevio.v4.SpotX", "unused");
        try {
            Assert.test(false, "broken");
            fail();
        } catch (RuntimeException e) {
            // test prefixes its message with "Assertion Failed: ".
            assertEquals("Assertion Failed: broken", e.getMessage());
        }
        try {
            Assert.classpath("com.example.Missing", "Unable to locate SDK");
            fail();
        } catch (RuntimeException e) {
            // classpath uses its message unchanged and keeps the ClassNotFoundException as the
            // cause.
            assertEquals("Unable to locate SDK", e.getMessage());
            assertTrue(e.getCause() instanceof ClassNotFoundException);
        }
    }

    @Test
    public void logsOnlyInDebugMode() {
        // Logged while debugMode is still false, so this line must not appear in the log.
        SPXLog.e("HelpersTest", "hidden");
        SpotX.debugMode = true;
        SPXLog.d("HelpersTest", "shown", new IllegalStateException("cause"));
        assertEquals(1, ShadowLog.getLogsForTag("HelpersTest").size());
        // The throwable's stack trace follows the message after a newline.
        assertTrue(ShadowLog.getLogsForTag("HelpersTest").get(0).msg.startsWith("shown\njava.lang.IllegalStateException: cause"));
    }
}
