package d.a;

import timber.log.Timber;

/**
 * Log lines of the remote-config fetch, written through Timber.
 */
public class RemoteConfigLogger {
    public static void logDebug(String message) {
        Timber.d(message);
    }

    public static void logInfo(String message) {
        Timber.i(message);
    }

    public static void logWarning(String message) {
        Timber.w(message);
    }
}
