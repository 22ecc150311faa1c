package com.brarevio.internal.utility;

public class Assert {
    /** Throw an exception if a test case fails.
     * @param cond the condition to be tested.
     * @param message the message to deliver in a RuntimeException to be thrown if cond is false.
     * @throws java.lang.RuntimeException if cond is false.
     */
    public static void test(boolean cond, String message) {
        // A null message yields "Assertion Failed: null".
        if (!cond) throw new RuntimeException("Assertion Failed: " + message);
    }

    /** Assert that a classname exists on the classpath.
     * @param classname the fully qualified name of the class to look up.
     * @param message the message of the RuntimeException thrown if the class is missing.
     */
    public static void classpath(String classname, String message) {
        try {
            // Class.forName never returns null, so a failure comes only from
            // ClassNotFoundException. That is rethrown with the bare message and the cause kept.
            // Loading also initialises the class.
            test(Class.forName(classname) != null, message);
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(message, e);
        }
    }
}
