/*
 * Launches SolitaireStubActivity through Robolectric as a manual check, then prints each row of
 * its tableContent view and the latest toast text; it asserts nothing.
 */
package com.quameto.android.solitaires;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quameto.android.selectivecastle.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app as a device would and prints what its screen shows:
 * mvn -B -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() {
        Activity activity = Robolectric.buildActivity(SolitaireStubActivity.class).setup().get();
        // Runs the tasks posted to the main looper so that the table is filled before it is read.
        shadowOf(getMainLooper()).idle();
        for (String row : rows(activity))
            System.out.println(row);
        // Null when no toast was shown, so nothing is printed then.
        if (ShadowToast.getTextOfLatestToast() != null)
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
    }

    /**
     * The texts of each row of the table, each followed by "|".
     */
    static List<String> rows(Activity activity) {
        List<String> rows = new ArrayList<>();
        ViewGroup table = activity.findViewById(R.id.tableContent);
        for (int i = 0; i < table.getChildCount(); i++) {
            // Each row must be a ViewGroup holding only TextViews; any other child throws
            // ClassCastException.
            ViewGroup row = (ViewGroup) table.getChildAt(i);
            StringBuilder texts = new StringBuilder();
            for (int j = 0; j < row.getChildCount(); j++)
                texts.append(((TextView) row.getChildAt(j)).getText()).append('|');
            rows.add(texts.toString());
        }
        return rows;
    }
}
