package com.quameto.android.solitaires;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Window;

/**
 * The launcher: shows the high-score table.
 */
public class SolitaireStubActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the fragment manager restores the table itself.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .add(android.R.id.content, new HighScoreTableFragment())
                    .addToBackStack(null)
                    .commit();
        }
    }

    /**
     * Lets the window draw behind transparent status and navigation bars.
     */
    static void applyEdgeToEdgeMode(Activity activity) {
        Window window = activity.getWindow();
        window.setStatusBarColor(Color.TRANSPARENT);
        window.setNavigationBarColor(Color.TRANSPARENT);
    }

    static Activity getActivityForContext(Context ctx) {
        while (ctx instanceof ContextWrapper) {
            if (ctx instanceof Activity)
                return (Activity) ctx;
            ctx = ((ContextWrapper) ctx).getBaseContext();
        }
        return null;
    }
}
