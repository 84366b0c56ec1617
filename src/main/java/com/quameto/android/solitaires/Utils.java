/*
 * Logs app events at info level under the AppEvent tag.
 */
package com.quameto.android.solitaires;

import android.util.Log;

public class Utils {
    public static void logAppEvent(String event) {
        Log.i("AppEvent", event);
    }
}
