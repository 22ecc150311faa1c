package com.brarevio.v4.exceptions;

/**
 * Exception for when no ads are available
 */
public class SPXNoAdsException extends SPXException
{
    public SPXNoAdsException(Throwable cause) {
        // Full message reads "SpotX: No ads available"; cause may be null.
        super("No ads available", cause);
    }

    public SPXNoAdsException() {
        this((Throwable) null);
    }
}
