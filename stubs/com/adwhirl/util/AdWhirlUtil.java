// Stand-in for the ad library's error reporter: it logs each report.
package com.adwhirl.util;

import android.util.Log;

public class AdWhirlUtil {
    public static class NonFatalError {
        public static void collectReport(String message) {
            Log.w("NonFatalError", message);
        }

        public static void collectReport(Throwable t) {
            Log.w("NonFatalError", t);
        }

        public static void collectReport(String message, Throwable t) {
            Log.w("NonFatalError", message, t);
        }
    }
}
