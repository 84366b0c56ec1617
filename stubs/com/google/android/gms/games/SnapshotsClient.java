// Stand-in for Play Games' saved games (see Games): committed snapshots are kept in memory.
package com.google.android.gms.games;

import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class SnapshotsClient {
    // what the server holds: the contents of each committed snapshot, by name
    public static final Map<String, byte[]> committed = new ConcurrentHashMap<>();
    private static final Executor executor = Executors.newSingleThreadExecutor();

    /**
     * Opens the snapshot on a worker thread, to be written over.
     */
    public Task<Snapshot> open(String name, boolean createIfNotFound) {
        return Tasks.call(executor, () -> new Snapshot(name));
    }

    public Task<Void> commitAndClose(Snapshot snapshot) {
        committed.put(snapshot.name, snapshot.contents);
        return Tasks.forResult(null);
    }
}
