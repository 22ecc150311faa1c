package com.brarevio.v4.exceptions;

/**
 * Playback error, with a description of what went wrong
 */
public class SPXPlaybackException extends SPXException
{
    public final String description;

    public SPXPlaybackException(String description, Throwable cause)
    {
        super("Playback error: " + description, cause);
        // Keeps the bare description, without the "SpotX: Playback error: " prefix that
        // getMessage() carries.
        this.description = description;
    }

    public SPXPlaybackException(String description)
    {
        this(description, null);
    }
}
