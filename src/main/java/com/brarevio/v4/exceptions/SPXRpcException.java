/*
 * Checked SpotX error with the fixed message "RPC failure", optionally wrapping the underlying
 * cause.
 */
package com.brarevio.v4.exceptions;

/**
 * Exception for RPC communication problems
*/
public class SPXRpcException extends SPXException
{
    public SPXRpcException(Throwable cause) {
        super("RPC failure", cause);
    }

    public SPXRpcException() {
        this((Throwable) null);
    }
}
