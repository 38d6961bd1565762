/*
 * Opens the private shared preferences file named "tagent", where DeviceHelper keeps the install
 * id under "utdid".
 */
package tagent.util;

import android.content.Context;
import android.content.SharedPreferences;

public final class PrefsHelper {

    // The agent's own preferences.
    public static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("tagent", Context.MODE_PRIVATE);
    }
}
