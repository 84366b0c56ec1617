package com.quameto.android.solitaires;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.snapshot.Snapshot;

import java.nio.charset.StandardCharsets;

/**
 * The copy of the statistics in the Play Games saved-games snapshot.
 */
public class SaveGame {
    private static SaveGame instance;

    private SnapshotsClient snapshotsClient;
    private Snapshot snapshot;

    public static SaveGame getInstance() {
        if (instance == null)
            instance = new SaveGame();
        return instance;
    }

    /**
     * Picks up the signed-in account. Signed out, there is no snapshot to load or write.
     */
    public void init() {
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(CardGameApplication.getAppContext());
        snapshotsClient = account == null ? null : Games.getSnapshotsClient(CardGameApplication.getAppContext(), account);
        snapshot = null;
    }

    /**
     * Opens the snapshot off the main thread, then runs then on the main thread.
     */
    public void loadFromSnapshotAsyncThen(Runnable then) {
        if (snapshotsClient == null)
            return;
        snapshotsClient.open("selectivecastle", true).addOnSuccessListener(opened -> {
            snapshot = opened;
            then.run();
        });
    }

    /**
     * Writes the statistics from the preferences into the open snapshot, one "key=value" line
     * each; commit also commits the snapshot.
     */
    public void writeSnapshot(boolean commit) {
        if (snapshot == null)
            return;
        CardGameApplication.SolitairePreferences prefs = CardGameApplication.getAppPrefs();
        StringBuilder stats = new StringBuilder();
        for (String key : statisticsKeys()) {
            if (prefs.contains(key))
                stats.append(key).append('=').append(prefs.getInt(key, 0)).append('\n');
        }
        snapshot.writeBytes(stats.toString().getBytes(StandardCharsets.UTF_8));
        if (commit)
            snapshotsClient.commitAndClose(snapshot);
    }

    private static String[] statisticsKeys() {
        String[] keys = new String[27];
        keys[0] = "selectivecastle" + "Played";
        keys[1] = "selectivecastle" + "Won";
        keys[2] = "selectivecastle" + "multiWin";
        int i = 3;
        for (String game : new String[]{"Standard", "Simple", "Vegas"}) {
            for (int dealBy = 1; dealBy <= 4; dealBy++) {
                keys[i++] = "selectivecastle" + "HiScore" + game + "By" + dealBy;
                keys[i++] = "selectivecastle" + "HiScore" + game + "By" + dealBy + "Timed";
            }
        }
        return keys;
    }
}
