/*
 * Checked SpotX error for an unresponsive player; its constructors chain down to the protected
 * base one, with "Player not responding" as the default message.
 */
package com.brarevio.v4.exceptions;

/**
 * The player stopped responding.
 */
public class SPXHeartbeatException extends SPXException
{
    public SPXHeartbeatException(String msg, Throwable cause)
    {
        super(msg, cause);
    }

    public SPXHeartbeatException(String msg)
    {
        this(msg, null);
    }

    public SPXHeartbeatException()
    {
        this("Player not responding");
    }
}
