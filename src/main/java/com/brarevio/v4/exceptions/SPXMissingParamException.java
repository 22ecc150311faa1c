/*
 * Checked SpotX error with the fixed message "Missing parameter"; the no-argument form leaves the
 * cause null.
 */
package com.brarevio.v4.exceptions;

/**
 * Exception for missing parameters
*/
public class SPXMissingParamException extends SPXException
{
    public SPXMissingParamException(Throwable cause) {
        super("Missing parameter", cause);
    }

    public SPXMissingParamException() {
        this((Throwable) null);
    }
}
