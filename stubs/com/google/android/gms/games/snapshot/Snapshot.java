// Stand-in for a Play Games saved-games snapshot (see Games).
package com.google.android.gms.games.snapshot;

public class Snapshot {
    public final String name;
    public byte[] contents;

    public Snapshot(String name) {
        this.name = name;
    }

    public void writeBytes(byte[] contents) {
        this.contents = contents;
    }
}
