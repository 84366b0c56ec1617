/*
 * Holds the parameters a game starts from (seed, difficulty 1 to 5, preset mode, Vegas scoring,
 * pyramid simple flag and deal count) and moves them to and from app preferences. loadParams reads
 * them and, when no preset mode is stored, runs migratePresetModesFromLegacy, which converts the
 * old level and incSeed keys into the new ones and then deletes them. storeParams writes the
 * fields back, and enforceRandomPresetMode persists RANDOM on its own.
 */
package com.quameto.android.solitaires;

import android.content.SharedPreferences;

import com.adwhirl.util.AdWhirlUtil;

public class InitialGameState {
    public long seed;
    public int difficultyLevel;  // 1..5
    PresetMode presetMode;
    public boolean isVegas;
    public boolean pyramidSimple;
    public int dealBy;

    public int migratePresetModesFromLegacy() {
        CardGameApplication.SolitairePreferences appPrefs = CardGameApplication.getAppPrefs();
        SharedPreferences.Editor editor = CardGameApplication.getAppPrefsEditor();
        // Legacy level 0 means random seeding, 6 custom seeding, and any other value becomes the
        // difficulty. A set incSeed takes priority and leaves difficultyLevel as it was, 0 on a
        // fresh object, which loadParams then resets to 3.
        int gameLevel = Integer.parseInt(appPrefs.getString("selectivecastlegameLevel", String.valueOf(3)));
        boolean incSeed = appPrefs.getBoolean("selectivecastleincSeed", false);
        // remove legacy settings from preferences storage
        editor.remove("selectivecastlegameLevel").remove("selectivecastleincSeed").apply();
        boolean isRandomSeeding = gameLevel == 0, isCustomSeeding = gameLevel == 6;
        if (incSeed) {
            presetMode = PresetMode.INCREMENTAL;
        } else {
            if (isRandomSeeding) {
                presetMode = PresetMode.RANDOM;
                difficultyLevel = 3;
            } else if (isCustomSeeding) {
                presetMode = PresetMode.CUSTOM;
                difficultyLevel = 3;
            } else {
                presetMode = PresetMode.DIFFICULTY;
                // No range check happens here, so a legacy "7" is stored as 7; loadParams reports
                // it and uses 3 in the field, while the stored value stays 7.
                difficultyLevel = gameLevel;
            }
        }
        editor.putString("presetMode", presetMode.name());
        editor.putInt("difficultyLevel1To5", difficultyLevel).apply();
        return difficultyLevel;
    }

    public void enforceRandomPresetMode() {
        SharedPreferences.Editor editor = CardGameApplication.getAppPrefsEditor();
        presetMode = PresetMode.RANDOM;
        editor.putString("presetMode", presetMode.name()).apply();
    }

    public void storeParams(boolean saveSeed) {
        SharedPreferences.Editor editor = CardGameApplication.getAppPrefsEditor();
        editor.putString("selectivecastledealBy", Integer.toString(dealBy));
        editor.putString("presetMode", presetMode.name());
        editor.putInt("difficultyLevel1To5", difficultyLevel);
        editor.putBoolean("selectivecastlescoringVegas", isVegas);
        if (D.pyramidGame) {
            editor.putBoolean("pyramidsimple", pyramidSimple);
        }
        if (saveSeed) {
            editor.putLong("selectivecastleseed", seed);
        } else {
            // Without saveSeed, the field is refreshed from the stored seed, defaulting to 1, so
            // it matches what is persisted.
            seed = CardGameApplication.getAppPrefs().getLong("selectivecastleseed", 1);
        }
        editor.apply();
    }

    public void loadParams() {
        CardGameApplication.SolitairePreferences appPrefs = CardGameApplication.getAppPrefs();
        try {
            // An unknown stored name makes valueOf throw; it is reported and treated as LEGACY,
            // which reruns the migration. Because the legacy keys are already gone, that migration
            // falls back to DIFFICULTY at level 3.
            presetMode = PresetMode.valueOf(appPrefs.getString("presetMode", PresetMode.LEGACY.name()));
        } catch (Throwable th) {
            AdWhirlUtil.NonFatalError.collectReport(th);
            presetMode = PresetMode.LEGACY;
        }
        difficultyLevel = presetMode != PresetMode.LEGACY ? appPrefs.getInt("difficultyLevel1To5", 3) : migratePresetModesFromLegacy();
        // incremental mode falls back to the default level when none is stored
        if (presetMode == PresetMode.INCREMENTAL && (difficultyLevel < 1 || difficultyLevel > 5)) {
            difficultyLevel = 3;
        }
        if (difficultyLevel < 1 || difficultyLevel > 5) {
            AdWhirlUtil.NonFatalError.collectReport("difficultyLevel out of bounds: " + difficultyLevel);
            difficultyLevel = 3;
        }
        dealBy = Integer.parseInt(appPrefs.getString("selectivecastledealBy", "1"));
        // Vegas scoring applies only to Klondike, and pyramidSimple is always true when the game
        // isn't Pyramid.
        isVegas = D.klondikeGame && appPrefs.getBoolean("selectivecastlescoringVegas", false);
        pyramidSimple = !D.pyramidGame || appPrefs.getBoolean("pyramidsimple", true);
        seed = appPrefs.getLong("selectivecastleseed", 1);
    }
}
