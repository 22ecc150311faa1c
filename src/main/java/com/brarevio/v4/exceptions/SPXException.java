/*
 * Checked base exception; every constructor chains to the protected one, which prefixes the
 * message with "SpotX: ".
 */
package com.brarevio.v4.exceptions;

/**
 * Base exception for SpotX errors
 */
public class SPXException extends Exception
{
    protected SPXException(String message, Throwable cause)
    {
        super("SpotX: " + message, cause);
    }

    public SPXException(Throwable cause)
    {
        this("Unknown error", cause);
    }

    public SPXException()
    {
        // The cast selects the Throwable overload, giving "Unknown error" with no cause.
        this((Throwable) null);
    }
}
