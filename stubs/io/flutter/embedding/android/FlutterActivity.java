// Stand-in for the Flutter embedding's activity: Flutter's engine and renderer can't run here (no
// registry serves them). It checks that its cached engine exists and shows a plain view.
package io.flutter.embedding.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import io.flutter.embedding.engine.FlutterEngineCache;

public class FlutterActivity extends Activity {
    private static final String EXTRA_CACHED_ENGINE_ID = "cached_engine_id";
    private static final String EXTRA_BACKGROUND_MODE = "background_mode";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String engineId = getIntent().getStringExtra(EXTRA_CACHED_ENGINE_ID);
        if (FlutterEngineCache.getInstance().get(engineId) == null)
            throw new IllegalStateException("No FlutterEngine is cached under '" + engineId + "'");
        setContentView(new View(this));
    }

    public static class CachedEngineIntentBuilder {
        private final Class<? extends FlutterActivity> activityClass;
        private final String cachedEngineId;
        private FlutterActivityLaunchConfigs.BackgroundMode backgroundMode = FlutterActivityLaunchConfigs.BackgroundMode.opaque;

        public CachedEngineIntentBuilder(Class<? extends FlutterActivity> activityClass, String engineId) {
            this.activityClass = activityClass;
            this.cachedEngineId = engineId;
        }

        public CachedEngineIntentBuilder backgroundMode(FlutterActivityLaunchConfigs.BackgroundMode backgroundMode) {
            this.backgroundMode = backgroundMode;
            return this;
        }

        /**
         * Unlike Flutter's builder, this one puts no destroy-engine-with-activity extra and has no
         * setter for it.
         */
        public Intent build(Context context) {
            return new Intent(context, activityClass)
                    .putExtra(EXTRA_CACHED_ENGINE_ID, cachedEngineId)
                    .putExtra(EXTRA_BACKGROUND_MODE, backgroundMode.name());
        }
    }
}
