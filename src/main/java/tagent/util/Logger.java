/*
 * Writes debug messages to Logcat under the tag "Tagent", but only while DebugConfig.enabled is
 * true.
 */
package tagent.util;

import android.util.Log;

import tagent.core.DebugConfig;

public final class Logger {

    public static void debug(String message) {
        if (DebugConfig.enabled) {
            Log.d("Tagent", message);
        }
    }
}
