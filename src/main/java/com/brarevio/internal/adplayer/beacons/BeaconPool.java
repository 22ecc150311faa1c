/*
 * Runs beacon requests on a shared fixed-size thread pool, and reports whether the default TLS
 * setup offers any TLS protocol. Callers get the single instance through shared(), which builds it
 * lazily under a class lock. They then hand Beacon tasks to submit(), which queues each task and
 * keeps nothing from its outcome.
 */
package com.brarevio.internal.adplayer.beacons;

import com.brarevio.internal.utility.SPXLog;

import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;

/**
 * A singleton that will manage the firing of beacons, implemented as a thread pool.
 */
public class BeaconPool {
    //region Properties
    private static final String TAG = BeaconPool.class.getSimpleName();
    private final ExecutorService _queue;
    /**
     * volatile so the unlocked first read in shared() sees an instance fully built by another
     * thread.
     */
    private static volatile BeaconPool _shared;
    //endregion

    //region Object Life Cycle
    private BeaconPool() {
        if (_shared != null) {
            // Reached only if the private constructor is invoked while an instance already exists.
            throw new RuntimeException("Use shared() method to get the single instance of BeaconPool");
        } else {
            _queue = Executors.newFixedThreadPool(getMaxPoolSize());
        }
    }

    private int getMaxPoolSize() {
        // Example: a device reporting 4 processors gets a pool of 4 * 2 + 1 = 9 threads.
        return (Runtime.getRuntime().availableProcessors() * 2) + 1;
    }
    //endregion

    //region Methods
    public static BeaconPool shared()
    {
        BeaconPool pool = _shared;

        // Double check locking pattern for thread safe handling of init
        if(pool==null) {
            synchronized (BeaconPool.class) {
                pool = _shared;
                if (pool == null) {
                    pool = _shared = new BeaconPool();
                }
            }
        }
        return pool;
    }

    public void submit(Beacon beacon) {
        // The Future from the executor is discarded, so a beacon's status string or exception
        // never reaches the caller.
        _queue.submit(beacon);
    }

    public Boolean isTLSAvailable() {
        try {
            SSLContext defaultContext = SSLContext.getDefault();
            SSLEngine sslEngine = defaultContext.createSSLEngine();
            // Returns true on the first enabled protocol whose lower-cased name starts with "tls",
            // as "TLSv1.2" does; any failure getting the context or engine logs a warning and
            // yields false.
            for (String protocol : sslEngine.getEnabledProtocols()) {
                if (protocol.toLowerCase(Locale.US).startsWith("tls")) {
                    return true;
                }
            }
        } catch (Exception ex) {
            SPXLog.w(TAG, "Exception: Failed to get SSL information");
        }
        return false;
    }

    //endregion
}
