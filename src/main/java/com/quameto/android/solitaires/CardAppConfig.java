package com.quameto.android.solitaires;

/**
 * The features that this app has switched on.
 */
public class CardAppConfig {
    private final FeaturesConfig featuresConfig = new FeaturesConfig();

    public FeaturesConfig getFeaturesConfig() {
        return featuresConfig;
    }

    public static class FeaturesConfig {
        // online leaderboards
        public boolean gPlusEnabled = true;
    }
}
