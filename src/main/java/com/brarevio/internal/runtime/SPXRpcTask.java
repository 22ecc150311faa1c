/*
 * Future for the reply to one RPC message. The constructor registers a handler on the runtime
 * before posting the message, so the handler is already listening when the reply arrives. The
 * handler rejects the task when an error comes with a matching id, resolves it on a matching
 * response, and ignores everything else. Resolving removes the handler.
 */
package com.brarevio.internal.runtime;

import com.brarevio.internal.utility.ResolvableFuture;
import com.brarevio.v4.exceptions.SPXException;

public class SPXRpcTask extends ResolvableFuture<SPXRpc, SPXException> {

    private final SPXRuntime _bridge;
    private SPXRuntime.MessageHandler _messageHandler;
    private final SPXRpc _msg;

    // Object Lifecycle
    public SPXRpcTask(SPXRpc msg, SPXRuntime bridge) {
        _msg = msg;
        _bridge = bridge;
        _messageHandler = new SPXRuntime.MessageHandler() {
            @Override
            public boolean onMessage(SPXRpc message, SPXException error) {
                // Returning false leaves messages with other ids for other observers.
                if ((message==null) || !message.id.equals(_msg.id))
                    return false;
                if (error != null) {
                    SPXRpcTask.this.reject(error);
                    return true;
                }
                if (message.isResponse()) {
                    SPXRpcTask.this.resolve(message);
                    return true;
                }
                return false;
            }
        };
        bridge.registerObserver(_messageHandler);
        bridge.postMessage(msg);
    }
    @Override
    protected void finalize() throws Throwable {
        // Removes a handler that is still registered when the task is collected.
        super.finalize();
        if (_messageHandler != null)
            _bridge.unregisterObserver(_messageHandler);
        _messageHandler = null;
    }
    // ResolvableFuture<SPXRpc, SPXException> Overrides
    @Override
    public synchronized void resolve(SPXRpc value) {
        // Unregisters before completing, so no later message can reach this task.
        if (_messageHandler != null)
            _bridge.unregisterObserver(_messageHandler);
        _messageHandler = null;
        super.resolve(value);
    }
}
