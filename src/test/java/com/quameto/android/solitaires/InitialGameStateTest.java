/*
 * Checks that InitialGameState's settings survive a save and reload through the app's preferences
 * under Robolectric. Reloading happens through a fresh instance each time. One test stores every
 * setting, checks that the seed is kept only when storeParams gets true, and checks that Vegas and
 * a non-simple pyramid load back only while D's matching flags are set. The other test plants
 * legacy level and increment keys and checks that they are converted once into a preset mode and
 * level.
 */
package com.quameto.android.solitaires;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InitialGameStateTest {
    @After
    public void tearDown() {
        // D's flags are static and outlive a test, so they are cleared after each one so that
        // later tests don't start with Klondike or Pyramid set.
        D.klondikeGame = false;
        D.pyramidGame = false;
    }

    /**
     * A new instance per call means the assertions see only what reached the preferences.
     */
    private InitialGameState loaded() {
        InitialGameState params = new InitialGameState();
        params.loadParams();
        return params;
    }

    @Test
    public void storedParamsLoadBackAndSeedOnlyWhenAsked() {
        D.klondikeGame = true;
        D.pyramidGame = true;
        InitialGameState params = loaded();
        params.presetMode = PresetMode.CUSTOM;
        params.difficultyLevel = 5;
        params.dealBy = 3;
        params.isVegas = true;
        params.pyramidSimple = false;
        params.seed = 42;
        params.storeParams(true);

        InitialGameState back = loaded();
        assertEquals(PresetMode.CUSTOM, back.presetMode);
        assertEquals(5, back.difficultyLevel);
        assertEquals(3, back.dealBy);
        assertTrue(back.isVegas);
        assertFalse(back.pyramidSimple);
        assertEquals(42, back.seed);

        // Set to 7 but stored with false: the test expects both this object and a reload to read
        // 42 afterwards.
        back.seed = 7;
        back.storeParams(false);
        assertEquals(42, back.seed);
        assertEquals(42, loaded().seed);
        back.enforceRandomPresetMode();
        assertEquals(PresetMode.RANDOM, loaded().presetMode);

        // Vegas scoring is Klondike's, and a simple pyramid is the rule outside Pyramid.
        D.klondikeGame = false;
        D.pyramidGame = false;
        assertFalse(loaded().isVegas);
        assertTrue(loaded().pyramidSimple);
    }

    @Test
    public void legacySettingsMigrateOnce() {
        // Each case is the legacy level, the legacy increment flag, the expected mode and the
        // expected level; level 4 with the flag gives INCREMENTAL at 3, and without it DIFFICULTY
        // at 4.
        Object[][] cases = {
                {"0", false, PresetMode.RANDOM, 3},
                {"6", false, PresetMode.CUSTOM, 3},
                {"4", true, PresetMode.INCREMENTAL, 3},
                {"4", false, PresetMode.DIFFICULTY, 4},
                {"9", false, PresetMode.DIFFICULTY, 3},
        };
        for (Object[] c : cases) {
            CardGameApplication.getAppPrefsEditor().putString("presetMode", "unknown")
                    .putString("selectivecastlegameLevel", (String) c[0])
                    .putBoolean("selectivecastleincSeed", (Boolean) c[1]).apply();
            InitialGameState params = loaded();
            assertEquals(c[2], params.presetMode);
            assertEquals(c[3], params.difficultyLevel);
            // The legacy key must be gone after the first load, so the second load below must
            // reach the same mode from the new keys alone.
            assertFalse(CardGameApplication.getAppPrefs().contains("selectivecastlegameLevel"));
            assertEquals(c[2], loaded().presetMode);
        }
    }
}
