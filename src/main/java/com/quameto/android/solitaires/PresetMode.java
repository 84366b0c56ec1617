package com.quameto.android.solitaires;

/**
 * How a new game is set up. LEGACY means that the old gameLevel and incSeed settings are still to
 * be converted.
 */
public enum PresetMode {
    LEGACY, DIFFICULTY, RANDOM, INCREMENTAL, CUSTOM
}
