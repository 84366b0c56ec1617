/*
 * Robolectric tests of the high-score screen that SolitaireStubActivity opens: the rows it draws
 * from stored statistics and scores, the leaderboard button, and the reset dialog. For Klondike
 * they also cover the follow-up question about the Vegas bank and what it does to the stored
 * moves, bank and mode. Each test stores preferences first and then starts the activity, which
 * builds the table from them. tearDown resets the Klondike flag, the sign-in and the committed
 * snapshots, which are static and would otherwise carry into the next test.
 */
package com.quameto.android.solitaires;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.auth.api.signin.SignIn;
import com.google.android.gms.games.SnapshotsClient;
import com.quameto.android.selectivecastle.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class HighScoreTableFragmentTest {
    /**
     * Kept so that a test can recreate the activity, as a rotation would.
     */
    private ActivityController<SolitaireStubActivity> controller;

    @After
    public void tearDown() {
        D.klondikeGame = false;
        SignIn.signedIn(false);
        SnapshotsClient.committed.clear();
    }

    private Activity start() {
        controller = Robolectric.buildActivity(SolitaireStubActivity.class).setup();
        // Runs work posted to the main looper before the table is read.
        shadowOf(getMainLooper()).idle();
        return controller.get();
    }

    /**
     * Signs in before the app's start, which reads the sign-in state.
     */
    private void signInAndRestartApp() {
        // Running onCreate again also reads isSignedIn again and makes a fresh shared preferences
        // editor.
        SignIn.signedIn(true);
        ((CardGameApplication) RuntimeEnvironment.getApplication()).onCreate();
    }

    private void store(String key, int value) {
        // Uses the same key prefix as the app's own keys, and apply writes at once through the
        // shared editor.
        CardGameApplication.getAppPrefsEditor().putInt("selectivecastle" + key, value).apply();
    }

    private boolean stored(String key) {
        return CardGameApplication.getAppPrefs().contains("selectivecastle" + key);
    }

    /**
     * Scans the rows in order and returns the first cell whose text equals text, or null if there
     * is none.
     */
    private TextView cell(Activity activity, String text) {
        ViewGroup table = activity.findViewById(R.id.tableContent);
        for (int i = 0; i < table.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) table.getChildAt(i);
            for (int j = 0; j < row.getChildCount(); j++) {
                TextView cell = (TextView) row.getChildAt(j);
                if (text.contentEquals(cell.getText()))
                    return cell;
            }
        }
        return null;
    }

    /**
     * Clicks a button of the latest dialog, then runs the work the click posted.
     */
    private void answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Runs the worker thread's snapshot load and its callback on the main thread.
     */
    private void waitForSnapshot() throws InterruptedException {
        // Polls up to 500 times, 10 ms apart, about five seconds in all, until a snapshot is
        // committed; a timeout just returns and leaves the assertions to fail.
        for (int i = 0; i < 500 && SnapshotsClient.committed.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(getMainLooper()).idle();
        }
    }

    private String snapshot() {
        // Decoded as UTF-8, the charset writeSnapshot encodes with.
        return new String(SnapshotsClient.committed.get("selectivecastle"), StandardCharsets.UTF_8);
    }

    @Test
    public void startShowsHeaderAndNoRecords() {
        Activity activity = start();
        // With nothing stored, only the header row is drawn.
        assertEquals(Arrays.asList("Game|Score|Options|"), StartApp.rows(activity));
        assertEquals("No records", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void storedScoresShowTimedFirstWithStatistics() {
        store("HiScoreStandardBy1", 100);
        store("HiScoreStandardBy1Timed", 120);
        store("HiScoreSimpleBy1", 90);
        store("Played", 11);
        store("Won", 4);
        store("multiWin", 2);
        // Rows are cells joined by '|'. Played 11 shows as 10, and 4 won of 10 gives 40%. The
        // timed 120 comes before the untimed 100 of the same game, and the Simple score names its
        // game.
        assertEquals(Arrays.asList("Game|Score|Options|", "Selective Castle|",
                "Played: 10, won: 4 (40%), multi wins: 2|120|(Timed)|", "|100||", "|90|Simple|", "|",
                "Leaderboards|Reset statistics|||", "|"), StartApp.rows(start()));
    }

    @Test
    public void klondikeShowsDealByAndVegasScores() {
        D.klondikeGame = true;
        store("HiScoreStandardBy3", 50);
        store("HiScoreVegasBy1Timed", -20);
        // For Klondike a Vegas score shows with a dollar sign and its deal count, and the timed
        // Vegas row comes before the Deal by 3 row.
        assertEquals(Arrays.asList("Game|Score|Options|", "Selective Castle|",
                "Played: 0, won: 0 (0%)|$-20|Vegas Deal by 1(Timed)|", "|50|Deal by 3|", "|",
                "Leaderboards|Reset statistics|||", "|"), StartApp.rows(start()));
    }

    @Test
    public void statisticsWithoutScoresCountPlayedAtLeastWon() {
        store("Played", 3);
        store("Won", 5);
        // Won 5 above Played 3 shows Played as 5, so played never shows below won; with no scores
        // there are no score rows.
        assertEquals(Arrays.asList("Game|Score|Options|", "Selective Castle|", "Played: 5, won: 5 (100%)|",
                "Leaderboards|Reset statistics|||", "|"), StartApp.rows(start()));
    }

    @Test
    public void leaderboardsStartWhenSignedIn() {
        signInAndRestartApp();
        store("Played", 2);
        Activity activity = start();
        TextView button = cell(activity, "Leaderboards");
        assertTrue(button.isEnabled());
        button.performClick();
        shadowOf(getMainLooper()).idle();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(5001, started.requestCode);
        assertEquals("com.google.android.gms.games.SHOW_LEADERBOARDS", started.intent.getAction());
    }

    @Test
    public void leaderboardsNeedSignInAndTheFeature() {
        store("Played", 2);
        Activity activity = start();
        TextView button = cell(activity, "Leaderboards");
        // Signed out, the button shows but is disabled, and a click starts nothing.
        assertFalse(button.isEnabled());
        button.performClick();
        shadowOf(getMainLooper()).idle();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(View.VISIBLE, button.getVisibility());

        CardGameApplication.getAppConfig().getFeaturesConfig().gPlusEnabled = false;
        // With the feature off, the button is gone from the layout.
        assertEquals(View.GONE, cell(start(), "Leaderboards").getVisibility());
    }

    @Test
    public void resetDialogShowsAgainAfterRotation() {
        store("Played", 2);
        cell(start(), "Reset statistics").performClick();
        AlertDialog before = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(before.isShowing());
        // The old dialog closes and the recreated screen shows a new one with the same question.
        controller.recreate();
        shadowOf(getMainLooper()).idle();
        AlertDialog after = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotSame(before, after);
        assertFalse(before.isShowing());
        assertTrue(after.isShowing());
        assertEquals("Reset all statistics and best scores?", ((TextView) after.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void resetAsksThenClearsStatisticsAndRedraws() {
        store("HiScoreStandardBy1", 100);
        store("HiScoreSimpleBy4Timed", 80);
        store("Played", 11);
        store("Won", 4);
        Activity activity = start();
        // Kept to compare against once a reset has been turned down.
        String shown = StartApp.rows(activity).toString();

        cell(activity, "Reset statistics").performClick();
        // No leaves both the table and the stored values as they were.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(shown, StartApp.rows(activity).toString());
        assertTrue(stored("Played") && stored("HiScoreStandardBy1"));

        cell(activity, "Reset statistics").performClick();
        // Yes removes every stored statistic and score and redraws only the header.
        answer(DialogInterface.BUTTON_POSITIVE);
        assertFalse(stored("HiScoreStandardBy1") || stored("HiScoreSimpleBy4Timed") || stored("Played") || stored("Won"));
        assertEquals(Arrays.asList("Game|Score|Options|"), StartApp.rows(activity));
    }

    /**
     * Klondike with the stored mode 2: resets the statistics, which brings the bank dialog.
     */
    private Activity resetWithBank(boolean vegas, String movesOfMode0) {
        D.klondikeGame = true;
        // These keys are written in full; the moves for mode 0 use the "score,bank;" form that
        // GameStates reads.
        CardGameApplication.getAppPrefsEditor().putBoolean("selectivecastlescoringVegas", vegas)
                .putString("selectivecastlemoves0", movesOfMode0).apply();
        store("gameMode", 2);
        store("bank0", 500);
        store("HiScoreVegasBy2", 75);
        Activity activity = start();
        cell(activity, "Reset statistics").performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        // In Klondike the first Yes brings this second question.
        assertEquals("Reset the Vegas bank too?", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        return activity;
    }

    private int storedInt(String key) {
        return CardGameApplication.getAppPrefs().getInt("selectivecastle" + key, 0);
    }

    @Test
    public void vegasBankResetGivesEachMoveItsScore() {
        Activity activity = resetWithBank(true, "10,0;208,0;");
        answer(DialogInterface.BUTTON_POSITIVE);
        assertFalse(stored("HiScoreVegasBy2"));
        // Each move's bank becomes its own score: 10,0 turns into 10,10 and 208,0 into 208,208.
        assertEquals("10,10;208,208;", CardGameApplication.getAppPrefs().getString("selectivecastlemoves0", null));
        // The bank of mode 0 and the running bank both end at 0, while the stored mode is still 2.
        assertEquals(0, storedInt("bank0"));
        assertEquals(0, GameStates._bankValueNew);
        assertEquals(2, storedInt("gameMode"));
        assertEquals(Arrays.asList("Game|Score|Options|"), StartApp.rows(activity));
    }

    @Test
    public void vegasBankWithoutMovesOrVegasScoring() {
        resetWithBank(true, "");
        answer(DialogInterface.BUTTON_POSITIVE);
        // With no stored moves, Yes leaves mode 0's bank at -52.
        assertEquals(-52, storedInt("bank0"));
        assertEquals(2, storedInt("gameMode"));

        resetWithBank(false, "");
        answer(DialogInterface.BUTTON_POSITIVE);
        // Without Vegas scoring the Vegas score is still cleared, but the bank keeps its 500.
        assertFalse(stored("HiScoreVegasBy2"));
        assertEquals(500, storedInt("bank0"));
        assertEquals(2, storedInt("gameMode"));
    }

    @Test
    public void signedInResetWritesSnapshotAndCloses() throws InterruptedException {
        signInAndRestartApp();
        store("Played", 11);
        store("multiWin", 2);
        Activity activity = resetWithBank(true, "");
        waitForSnapshot();
        // The text follows statisticsKeys order and lists only keys still stored when it was
        // written.
        assertEquals("selectivecastlemultiWin=2\nselectivecastleHiScoreVegasBy2=75\n", snapshot());
        // An empty back stack means the screen has closed before the bank question is answered.
        assertEquals(0, activity.getFragmentManager().getBackStackEntryCount());

        SnapshotsClient.committed.clear();
        // No on the bank question commits the same snapshot again and keeps the bank at 500.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("selectivecastlemultiWin=2\nselectivecastleHiScoreVegasBy2=75\n", snapshot());
        assertEquals(500, storedInt("bank0"));

        // "Yes", answered after the screen has closed, still clears the bank.
        SnapshotsClient.committed.clear();
        resetWithBank(true, "");
        waitForSnapshot();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(-52, storedInt("bank0"));
    }

    /**
     * Signed in at the start, with the account gone by the reset: the snapshot never opens and the
     * screen stays.
     */
    @Test
    public void bankDialogShownAgainAfterRotationStillAnswers() {
        signInAndRestartApp();
        // The app still holds its signed-in flag from onCreate, but no account is found any more.
        SignIn.signedIn(false);
        resetWithBank(true, "");
        // Recreated with the bank question open; Yes on the dialog shown again still sets the
        // bank.
        controller.recreate();
        shadowOf(getMainLooper()).idle();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(-52, storedInt("bank0"));
    }
}
