package com.brarevio.internal.utility.web;

import android.util.Log;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;

import com.brarevio.internal.utility.SPXLog;

import java.util.Locale;

/**
 * Intercepts console messages from the web content and logs them under this
 * client's TAG, at a log priority matching the console message level.
 */
public class DefaultWebChromeClient extends WebChromeClient
{
    private final String TAG;

    public DefaultWebChromeClient() {
        this(DefaultWebChromeClient.class.getSimpleName());
    }

    public DefaultWebChromeClient(String tag) {
        TAG = tag;
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage m) {
        super.onConsoleMessage(m);

        // Decide which log priority to use for this message.
        int level = getLogLevel(m);

        // Checked first, so the message string is formatted only when it will actually be logged.
        if (SPXLog.isLoggable(TAG, level)) {
            SPXLog.println(level, TAG, getLogMessage(m));
        }

        // Messages are marked as handled, so no default console logging occurs.
        return true;
    }

    /**
     * Returns the log priority for the given webview message level.
     */
    private int getLogLevel(ConsoleMessage m) {
        switch (m.messageLevel()) {
            case TIP:
                return Log.VERBOSE;
            // console.log output is logged at INFO, above console.debug, so it shows with default
            // filtering.
            case LOG:
                return Log.INFO;
            case DEBUG:
                return Log.DEBUG;
            case WARNING:
                return Log.WARN;
            case ERROR:
                return Log.ERROR;
            default:
                break;
        }

        // Levels not listed above are logged at VERBOSE.
        return Log.VERBOSE;
    }

    /**
     * Returns a context relevant logcat message from the provided console message object.
     */
    private String getLogMessage(ConsoleMessage m) {
        // Locale.US keeps the line number in ASCII digits on any device locale, e.g. "app.js line
        // 12: ready".
        return String.format(Locale.US, "%s line %d: %s", m.sourceId(), m.lineNumber(), m.message());
    }
}
