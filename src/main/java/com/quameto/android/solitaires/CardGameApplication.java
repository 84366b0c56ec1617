package com.quameto.android.solitaires;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.android.gms.auth.api.signin.GoogleSignIn;

/**
 * The application: its context, its preferences with one shared editor, its configuration and
 * the sign-in state read at start.
 */
public class CardGameApplication extends Application {
    private static CardGameApplication app;

    public static boolean isSignedIn;

    private SolitairePreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    private final CardAppConfig appConfig = new CardAppConfig();

    @Override
    public void onCreate() {
        super.onCreate();
        app = this;
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        prefs = new SolitairePreferences(sharedPreferences);
        prefsEditor = sharedPreferences.edit();
        isSignedIn = GoogleSignIn.getLastSignedInAccount(this) != null;
    }

    public static Context getAppContext() {
        return app;
    }

    public static SolitairePreferences getAppPrefs() {
        return app.prefs;
    }

    /**
     * One editor for the whole app: puts left pending by one caller are written by the next
     * apply().
     */
    public static SharedPreferences.Editor getAppPrefsEditor() {
        return app.prefsEditor;
    }

    public static CardAppConfig getAppConfig() {
        return app.appConfig;
    }

    /**
     * Read access to the app's default preferences.
     */
    public static class SolitairePreferences {
        private final SharedPreferences prefs;

        SolitairePreferences(SharedPreferences prefs) {
            this.prefs = prefs;
        }

        public int getInt(String key, int defValue) {
            return prefs.getInt(key, defValue);
        }

        public long getLong(String key, long defValue) {
            return prefs.getLong(key, defValue);
        }

        public boolean getBoolean(String key, boolean defValue) {
            return prefs.getBoolean(key, defValue);
        }

        public String getString(String key, String defValue) {
            return prefs.getString(key, defValue);
        }

        public boolean contains(String key) {
            return prefs.contains(key);
        }
    }
}
