/*
 * Abstract runtime that carries SPXRpc messages. Subclasses implement postMessage, close and
 * getUserAgent, and report incoming messages or errors through onMessage, which offers them to
 * registered MessageHandlers in registration order. exec wraps a message in an SPXRpcTask tied to
 * this runtime.
 */
package com.brarevio.internal.runtime;

import android.database.Observable;

import com.brarevio.v4.exceptions.SPXException;

import java.util.ArrayList;

public abstract class SPXRuntime extends Observable<SPXRuntime.MessageHandler> {
    public interface MessageHandler {
        public boolean onMessage(SPXRpc msg, SPXException err);
    }

    public final static String SPXHTMLEndpoint = "https://cdn.spotxcdn.com/mobile/sdk/v4/native/SPXWebViewRuntime.html";
    public final static long LoadTimeout = 15000L;
    public final static long ExecTimeout = 5000L;

    public abstract String getUserAgent();

    public abstract void postMessage(SPXRpc message);
    public abstract void close();

    public SPXRpcTask exec(SPXRpc msg) {
        return new SPXRpcTask(msg, this);
    }

    protected void onMessage(SPXRpc msg, SPXException err) {
        // Copy the observers
        ArrayList<MessageHandler> observerCopy;
        // The snapshot is taken under the same lock the Observable uses for register and
        // unregister, so a handler may unregister itself during dispatch.
        synchronized (mObservers) {
            observerCopy = new ArrayList<MessageHandler>(mObservers);
        }
        // Iterate over the copies so we can remove inline
        for (MessageHandler h: observerCopy) {
            // A true return consumes the message, and later handlers never see it.
            if (h.onMessage(msg, err)) {
                break;
            }
        }
    }
}
