package com.brarevio.internal.utility;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Just like Java's Future except you can manually resolve it.
 */
public class ResolvableFuture<V, E> implements Future<V> {
    /**
     * The first resolve or reject wins. Reject stores the error, marks the future cancelled, and
     * makes get return null; the error is then read via lastError.
     */
    private boolean _isCancelled = false;
    private boolean _isResolved = false;
    private E _error;
    private V _result;


    public void resolve(V value) {
        // Don't resolve an already completed or cancelled task
        if (!isDone()) {
            _result = value;
            _error = null;
            _isResolved = true;
            synchronized (this) { notifyAll(); }
        }
    }

    public void reject(E error) {
        // Don't resolve an already completed or cancelled task
        if (!isDone()) {
            _result = null;
            _error = error;
            _isCancelled = true;
            _isResolved = true;
            synchronized (this) { notifyAll(); }
        }
    }

    /**
     * Only sets the flag. mayInterruptIfRunning is ignored.
     */
    public boolean cancel(boolean mayInterruptIfRunning) {
        if (_isResolved) {
            return false;
        } else {
            _isCancelled = true;
            return true;
        }
    }

    public boolean isCancelled() {
        return _isCancelled;
    }

    public boolean isDone() {
        return _isResolved || _isCancelled;
    }

    /**
     * A rejected future returns null here rather than throwing ExecutionException.
     */
    public V get() throws InterruptedException, ExecutionException {
        if (!isDone()) {
            synchronized (this) { wait(); }
        }
        return _result;
    }

    /**
     * A timeout returns null instead of throwing TimeoutException. A timeout of 0 becomes wait(0),
     * which waits with no limit.
     */
    public V get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
        if (!isDone()) {
            synchronized (this) { wait(unit.toMillis(timeout)); }
        }
        return _result;
    }

    public E lastError() {
        return _error;
    }
}
