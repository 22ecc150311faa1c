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
            // Wakes a get that is waiting, as resolve and reject do.
            synchronized (this) { notifyAll(); }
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
        // Checked under the lock that resolve, reject and cancel notify under, so no wakeup is
        // missed, and checked again after each wakeup.
        synchronized (this) {
            while (!isDone()) wait();
        }
        return _result;
    }

    /**
     * A timeout returns null instead of throwing TimeoutException. A timeout of 0 becomes wait(0),
     * which waits with no limit.
     */
    public V get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
        long millis = unit.toMillis(timeout);
        long deadline = System.currentTimeMillis() + millis;
        synchronized (this) {
            // Checked under the lock, and after a wakeup that comes early it waits out the rest.
            while (!isDone()) {
                long left = deadline - System.currentTimeMillis();
                if (millis != 0 && left <= 0) break;
                wait(millis == 0 ? 0 : left);
            }
        }
        return _result;
    }

    public E lastError() {
        return _error;
    }
}
