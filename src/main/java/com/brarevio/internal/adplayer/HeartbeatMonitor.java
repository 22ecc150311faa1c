package com.brarevio.internal.adplayer;

import com.brarevio.internal.utility.SPXLog;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Watchdog that reports a heartbeat error if no pulse arrives within TIMEOUT (5000 ms) of the last
 * one, unless paused.
 */
public class HeartbeatMonitor {
    private static final long TIMEOUT = 5000L;
    private static final String TAG = HeartbeatMonitor.class.getSimpleName();

    private final ScheduledExecutorService _executor;
    private ScheduledFuture<?> _arrhythmiaFuture;
    private boolean _isPaused;
    private SpotXAdPlayerBase _adPlayerBase;


    HeartbeatMonitor(SpotXAdPlayerBase player) {
        // The timeout callback runs on this single executor thread, not on the caller's thread.
        _executor = SpotXAdPlayerBase.newSingleThreadEndingWhenIdle();
        _isPaused = false;
        _adPlayerBase = player;
    }

    /**
     * Start monitoring heartbeats. If the player is paused, this function has no effect.
     */
    public void start() {
        if (_isPaused) return;
        SPXLog.d(TAG,"start");
        startArrhythmiaFuture();
    }

    /**
     * Whenever this function is called, then the Java component will expect the next heartbeat
     * within {TIMEOUT} milliseconds.
     */
    public void pulse(JSONObject heartbeat) {
        SPXLog.d(TAG,"pulse");
        // Cancelling first keeps at most one timeout pending.
        cancelArrhythmiaFuture();

        try {
            // Throws if "shutdown" is missing or not a boolean; the exception is swallowed and the
            // pulse counts as a normal heartbeat.
            boolean shutdown = heartbeat.getBoolean("shutdown");
            // A missing message falls back to the default shutdown message.
            String message = heartbeat.optString("message", null);

            if (shutdown) {
                shutdown(message);
                return;
            }
        } catch (JSONException e) {
        }

        // While paused a pulse only cancels the timer and does not schedule another.
        if (!_isPaused) {
            startArrhythmiaFuture();
        }
    }

    /**
     * Whenever the ad player is paused, its necessary to also pause the HeartbeatMonitor.
     * A HeartbeatMonitor can be resumed by calling {resume()}
     */
    public void pause() {
        SPXLog.d(TAG,"pause");
        _isPaused = true;
        cancelArrhythmiaFuture();
    }

    /**
     * Attempts to resume a paused HeartbeatMonitor.
     */
    public void resume() {
        if (_isPaused) {
            SPXLog.d(TAG,"resume");
            // Cancels before restarting so a resume never leaves two timers pending.
            cancelArrhythmiaFuture();
            _isPaused = false;
            start();
        }
    }

    /**
     * Stops monitoring heartbeats and disregards if the HeartbeatMonitor is paused.
     */
    public void clear() {
        SPXLog.d(TAG,"clear");
        cancelArrhythmiaFuture();
        _isPaused = false;
    }

    public boolean isPaused() {
        return _isPaused;
    }

    private void shutdown(String message) {
        SPXLog.d(TAG,"shutdown");
        cancelArrhythmiaFuture();
        // Clearing the pause lets a later start schedule a timer again.
        _isPaused = false;
        _adPlayerBase.onPlaybackError(message != null ? message : "Heartbeat Shutdown");
    }

    private void cancelArrhythmiaFuture() {
        // Cancel any previously scheduled task.
        if (_arrhythmiaFuture != null) {
            // False means a timeout callback already running is not interrupted.
            _arrhythmiaFuture.cancel(false);
            _arrhythmiaFuture = null;
        }
    }

    private void startArrhythmiaFuture() {
        // Schedule a new plan.
        _arrhythmiaFuture = _executor.schedule(new Runnable() {
            @Override
            public void run() {
                _adPlayerBase.onHeartbeatError("Player not responding (arrhythmia).");
                // After a timeout nothing is rescheduled until start or pulse is called again.
                clear();
            }
        }, TIMEOUT, TimeUnit.MILLISECONDS);
    }
}
