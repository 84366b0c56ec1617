/*
 * Hosts the Flutter UI in an activity whose every lifecycle callback runs inside
 * lifecycleBlockFor. A throwing callback is reported as a non-fatal error, and the activity
 * finishes instead of crashing. Static state is shared with other code: a summary flag that is
 * reset on stop, and a one-shot task that setRunOnResume stores and onResume posts.
 */
package com.quameto.android.solitaires;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;

import androidx.core.view.WindowCompat;

import com.adwhirl.util.AdWhirlUtil;

import io.flutter.embedding.android.FlutterActivity;

public class FlutterActivityIntegrated extends FlutterActivity {

    private static final StringBuilder buf = new StringBuilder(256);

    public static boolean isGameSummaryShown;

    /**
     * One-shot task: onResume posts it and then clears it, so each value that is set runs at most
     * once.
     */
    private static Runnable runOnResume;

    public static void setRunOnResume(Runnable runOnResume) {
        FlutterActivityIntegrated.runOnResume = runOnResume;
    }

    /**
     * Any Throwable from the block, including one from the super call, is reported, and then the
     * activity is finished unless it is already finishing. A failure inside finish itself is
     * swallowed so the callback still returns.
     */
    public void lifecycleBlockFor(String name, Runnable block) {
        try {
            block.run();
        } catch (Throwable t) {
            AdWhirlUtil.NonFatalError.collectReport("Activity lifecycle block failed", t);
            if (!isFinishing()) {
                try { 
                    finish(); 
                } catch (Throwable t2) { 
                }
            }
        }
    }

    @SuppressLint("InlinedApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) { 
        lifecycleBlockFor("onCreate", () -> {
            // The cached engine must exist before super.onCreate, which attaches to the cached
            // engine named in the intent.
            FlutterHelper.flutterHelper.getFlutterEngine(getBaseContext());
            WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
            SolitaireStubActivity.applyEdgeToEdgeMode(this);
            super.onCreate(savedInstanceState);
        });
    }

    @Override
    protected void onDestroy() {
        lifecycleBlockFor("onDestroy", () -> super.onDestroy());
    }

    @Override
    protected void onStart() {
        lifecycleBlockFor("onStart", () -> super.onStart());
    }

    @Override
    protected void onRestart() {
        lifecycleBlockFor("onRestart", () -> super.onRestart());
    }

    @Override
    protected void onStop() {
        lifecycleBlockFor("onStop", () -> {
            super.onStop();
            // Stopping ends this screen: the summary flag clears and the activity finishes, so it
            // is not kept in the back stack.
            isGameSummaryShown = false;
            if (!isFinishing()) {
                finish();
            }
        });
    }

    @Override
    protected void onPause() {
        lifecycleBlockFor("onPause", () -> super.onPause());
    }

    @Override
    protected void onResume() {
        lifecycleBlockFor("onResume/" + runOnResume, () -> {
            super.onResume();
            if (null != runOnResume) {
                // Posting to the main looper runs the task after onResume returns; nulling it
                // right away keeps a later resume from running it again.
                new Handler(getMainLooper()).post(runOnResume );
                runOnResume = null;
            }
        });
    }
}
