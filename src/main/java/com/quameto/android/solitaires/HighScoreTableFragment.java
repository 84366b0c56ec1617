/*
 * Shows the stored high scores and played/won statistics as table rows built in code, and lets the
 * player reset them or open the leaderboards screen. onViewCreated takes the column layout params
 * from the inflated layout and calls initTable, which fills _scoresVector from preferences through
 * getScoresForGame and appends rows through createColumnText and createTableRow. The reset button
 * opens a confirmation dialog whose "yes" runs clearStats and then rebuilds the table; for
 * Klondike, clearStats also opens a second dialog about the bank. Dialogs still open when state is
 * saved are dismissed there and reopened in onViewCreated.
 */
package com.quameto.android.solitaires;

import android.app.Dialog;
import android.app.Fragment;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.adwhirl.util.AdWhirlUtil;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.Games;
import com.quameto.android.selectivecastle.R;

import java.util.ArrayList;
import java.util.Vector;

public class HighScoreTableFragment extends Fragment {
    private CardGameApplication.SolitairePreferences _prefs;
    /**
     * Holds {score text, game label} pairs from getScoresForGame; initTable recreates it on each
     * build and empties it once its rows are added.
     */
    private Vector<String[]> _scoresVector;
    private TableLayout _content;
    /**
     * Taken in onViewCreated from the views tableName, tableScore and tableOptions, so built rows
     * use the same column params; they must be set before initTable runs, since createTableRow
     * passes them to addView.
     */
    private ViewGroup.LayoutParams _col1Layout;
    private ViewGroup.LayoutParams _col2Layout;
    private ViewGroup.LayoutParams _col3Layout;
    /**
     * Kept so onSaveInstanceState can see whether each dialog is showing and dismiss it.
     */
    private Dialog clearDialog;
    private Dialog bankClearDialog;
    private final View.OnClickListener leaderboardsListener = view -> onButtonLeaderboards();
    private final View.OnClickListener clearListener = v -> onButtonClear();
    /**
     * clearStats replaces this with a fresh getInstance() result; clearSnapshot writes through
     * whichever instance is current.
     */
    private SaveGame saveGame = SaveGame.getInstance();

    /**
     * Reads the int under pref + game + timed, with Integer.MIN_VALUE marking a missing key, so no
     * row is added for it. Example: "selectivecastle", "HiScoreVegasBy3", "Timed" reads
     * "selectivecastleHiScoreVegasBy3Timed"; because the game contains "Vegas", a stored 120 is
     * shown as "$120".
     */
    private void addScoresToVector(String pref, String game, String gameName, String timed, String timedText) {
        int score = _prefs.getInt(pref + game + timed, Integer.MIN_VALUE);
        if (score != Integer.MIN_VALUE) {
            if (game.contains("Vegas"))
                _scoresVector.add(new String[]{"$" + score, gameName + timedText});
            else
                _scoresVector.add(new String[]{Integer.toString(score), gameName + timedText});
        }
    }

    /**
     * The timed entry is added before the untimed one, so each game lists its timed score first,
     * labelled with the localized word in parentheses.
     */
    private void addScoresToVector(String pref, String game, String gameName) {
        addScoresToVector(pref, game, gameName, "Timed", "(" + this.getString(R.string.timed) + ")");
        addScoresToVector(pref, game, gameName, "", "");
    }

    /**
     * The game flags on D choose the key set: Klondike reads standard and Vegas keys for 1 to 4,
     * Spiderette and Gladiator read the same standard keys for 1 to 4 under different labels, and
     * any other game reads the standard and simple keys for 1 only.
     */
    private void getScoresForGame() {
        if (D.klondikeGame) {
            for (int dealBy = 1; dealBy <= 4; dealBy++) {
                addScoresToVector("selectivecastle", "HiScoreStandardBy" + dealBy, getString(R.string.dealby) + " " + dealBy);
                addScoresToVector("selectivecastle", "HiScoreVegasBy" + dealBy, getString(R.string.vegas) + " " + getString(R.string.dealby) + " " + dealBy);
            }
        } else if (D.spideretteGame) {
            for (int suits = 1; suits <= 4; suits++) {
                addScoresToVector("selectivecastle", "HiScoreStandardBy" + suits, "Suits: " + suits);
            }
        } else if (D.gladiatorGame) {
            for (int turns = 1; turns <= 4; turns++) {
                addScoresToVector("selectivecastle", "HiScoreStandardBy" + turns, getString(R.string.dealby) + " " + turns);
            }
        } else {
            addScoresToVector("selectivecastle", "HiScoreStandardBy1", "");
            addScoresToVector("selectivecastle", "HiScoreSimpleBy1", getString(R.string.simple));
        }
    }

    /**
     * The column number picks colour and size: 0 gives primary dark text at 16dip, 1 gives the
     * accent colour at 12dip, and 2 gives colorPrimary at 18dip.
     */
    private TextView createColumnText(String text, int columnNumber) {
        AppCompatTextView colText = new AppCompatTextView(getActivity());
        colText.setText(text);
        colText.setTextColor(ContextCompat.getColor(getActivity(), (columnNumber == 0 ? android.R.color.primary_text_dark : columnNumber == 2 ? R.color.colorPrimary : R.color.colorAccent)));
        colText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, columnNumber == 0 ? 16 : columnNumber == 1 ? 12 : 18);
        return colText;
    }

    /**
     * Mode 2 is the heading row with bottom padding, mode 1 the button row padded above and below,
     * and mode 0 a plain row whose score cell is bold. Null columns are skipped, so a row may hold
     * a single cell.
     */
    private void createTableRow(int mode, TextView col1, TextView col2, TextView col3, String game) {
        TableRow lineRow = new TableRow(getActivity());

        // The buttons are added before any text column, so they occupy the first cells of the row.
        if (mode == 1) {
            CardAppConfig.FeaturesConfig featuresConfig = CardGameApplication.getAppConfig().getFeaturesConfig(); // Retrieve features configuration

            Button leaderboardsButton = new AppCompatButton(getActivity());
            leaderboardsButton.setText(R.string.globalScores);
            leaderboardsButton.setTag(game);
            // Sign-in is checked only when the row is built. onButtonLeaderboards checks it again
            // when clicked.
            leaderboardsButton.setEnabled(CardGameApplication.isSignedIn);
            // GONE rather than INVISIBLE, so with gPlusEnabled off the button takes no room and
            // the reset button moves to the first cell.
            leaderboardsButton.setVisibility(featuresConfig.gPlusEnabled ? View.VISIBLE : View.GONE);
            leaderboardsButton.setOnClickListener(this.leaderboardsListener);
            lineRow.addView(leaderboardsButton);

            Button resetButton = new AppCompatButton(getActivity());
            resetButton.setText(R.string.pref_ResetSt);
            resetButton.setTag(game);
            resetButton.setOnClickListener(this.clearListener);
            lineRow.addView(resetButton);
        }

        if (col1 != null) lineRow.addView(col1, _col1Layout);

        if (col2 != null) {
            // These 60 are raw pixels, unlike padDim below, which is scaled for density.
            col2.setPadding(0, 0, 60, 0);
            col2.setGravity(Gravity.END);
            if (mode == 0)
                col2.setTypeface(Typeface.DEFAULT_BOLD);
            lineRow.addView(col2, _col2Layout);
        }
        if (col3 != null) {
            lineRow.addView(col3, _col3Layout);
        }
        lineRow.setMinimumHeight(30);

        // 16dip converted to pixels for this screen; at density 2.0 this gives 32px.
        int padDim = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        if (mode == 2)
            lineRow.setPadding(0, 0, 0, padDim);
        else if (mode == 1)
            lineRow.setPadding(0, padDim, 0, padDim);

        _content.addView(lineRow);
    }

    /**
     * Returns quietly when not signed in or when no last account is found; otherwise the
     * leaderboards client builds the intent for all leaderboards, and the screen is started only
     * from its success listener.
     */
    private void onButtonLeaderboards() {
        if (!CardGameApplication.isSignedIn)
            return;
        Context context = CardGameApplication.getAppContext();
        GoogleSignInAccount signInAccount = GoogleSignIn.getLastSignedInAccount(context);
        if (signInAccount == null) return;

        // 5001: request code for the leaderboards screen
        Games.getLeaderboardsClient(context, signInAccount)
                .getAllLeaderboardsIntent()
                .addOnSuccessListener(intent ->
                        startActivityForResult(intent, 5001)
                );
    }

    private void onButtonClear() {
        clearDialog = showClearDialog();
    }

    /**
     * Each score exists under a plain key and under the same key with "Timed" appended, matching
     * the keys read by addScoresToVector.
     */
    private void removeTimedAndNotTimed(SharedPreferences.Editor editor, String key) {
        editor.remove(key).remove(key + "Timed");
    }

    /**
     * The bank dialog is only shown here and does not block, so the preference removal below runs
     * at once; Vegas scores are not removed here but in clearBankValue after that dialog's "yes".
     */
    private void clearStats() {
        saveGame = SaveGame.getInstance();
        saveGame.init();

        if (D.klondikeGame) {
            bankClearDialog = showClearBankDialog();
        }
        SharedPreferences.Editor editor = CardGameApplication.getAppPrefsEditor();
        for (int dealBy = 1; dealBy <= 4; dealBy++) {
            removeTimedAndNotTimed(editor, "selectivecastle" + "HiScoreStandardBy" + dealBy);
            removeTimedAndNotTimed(editor, "selectivecastle" + "HiScoreSimpleBy" + dealBy);
            // These keys don't depend on dealBy, so removing them on each pass has the same effect
            // as removing them once.
            editor.remove("selectivecastle" + "Played").remove("selectivecastle" + "Won");
        }
        editor.apply();

        // Runs after the snapshot has loaded, writes it back and pops the back stack; a failure in
        // the callback, such as a detached fragment returning a null activity, is reported instead
        // of thrown. The rebuild in showClearDialog runs as soon as clearStats returns, before
        // this callback.
        saveGame.loadFromSnapshotAsyncThen(() -> {
            saveGame.writeSnapshot(true);
            try {
                getActivity().getFragmentManager().popBackStack();
            } catch (Throwable e) {
                AdWhirlUtil.NonFatalError.collectReport(e);
            }
        });
    }

    /**
     * Works on a temporary GameStates built from the stored parameters. After removing the Vegas
     * high scores it switches to mode 0; without Vegas scoring it restores the previous mode and
     * stops. Otherwise each stored move gets its bank set to its score, and the static bank ends
     * as the last move's score, as 0 when that score is 208, or as -52 when there are no moves.
     * The bank and state are then saved and the previous mode restored.
     */
    private void clearBankValue() {
        InitialGameState initialGameState = new InitialGameState();
        initialGameState.loadParams(); // load the stored game parameters
        // temporary GameStates used to reset the stored bank
        GameStates tempGS = new GameStates(initialGameState);
        final SharedPreferences.Editor editor = CardGameApplication.getAppPrefsEditor();
        for (int i = 1; i <= 4; i++) {
            removeTimedAndNotTimed(editor, "selectivecastle" + "HiScoreVegasBy" + i);
        }
        editor.apply();

        // Saved so both exits can switch back; otherwise the temporary switch to mode 0 would
        // persist.
        int previousMode = tempGS.getCurrentMode();
        tempGS.switchMode(0, false);
        if (!initialGameState.isVegas) {
            tempGS.switchMode(previousMode, false);
            return;
        }
        tempGS.loadMoves();
        ArrayList<GameStates.MoveParameters> movesList = tempGS.getCurrentMovesList();
        if (movesList == null || movesList.isEmpty()) {
            GameStates._bankValueNew = -52;
        } else {
            for (GameStates.MoveParameters moveParams : movesList) {
                moveParams._bankValueNew = moveParams._score;
                // Overwritten on every pass, so only the last move decides the stored bank; for
                // example, scores 150 then 208 leave 0.
                GameStates._bankValueNew = moveParams._score;
                if (moveParams._score == 208)
                    GameStates._bankValueNew = 0;
            }
            tempGS.writeMoves();
        }
        tempGS.storeCurrentBank(GameStates._bankValueNew);
        tempGS.saveState();
        tempGS.switchMode(previousMode, false);
    }

    /**
     * Writes the shared SaveGame's snapshot, which clearStats opens.
     */
    private void clearSnapshot() {
        if (!CardGameApplication.isSignedIn)
            return;

        saveGame.writeSnapshot(true);
    }

    /**
     * Both answers write the snapshot. Only "yes" clears the bank, and it rebuilds the table if
     * the screen is still shown.
     */
    private Dialog showClearBankDialog() {
        AlertDialog.Builder builder = new MyAlertDialogBuilder(getActivity(), null);
        builder.setMessage(R.string.clearBank);
        builder.setPositiveButton(R.string.yes, (dialog, which) -> {
            clearSnapshot();
            clearBankValue();
            // The dialog can outlive the fragment, since clearStats pops the back stack; without
            // this check _content and resources would be used on a detached fragment.
            if (!isAdded()) return;
            _scoresVector = null;
            _content.removeAllViews();
            initTable();
        });
        builder.setNegativeButton(R.string.no, (dialog, which) -> {
            clearSnapshot();
        });
        builder.create();
        return builder.show();
    }

    private Dialog showClearDialog() {
        AlertDialog.Builder builder = new MyAlertDialogBuilder(getActivity(), null);
        builder.setMessage(getString(R.string.pref_ResetStConfirm));
        // Unlike the bank dialog, this handler rebuilds the table without an isAdded check.
        builder.setPositiveButton(R.string.yes, (dialog, id) -> {
            clearStats();
            _scoresVector = null;
            _content.removeAllViews();
            // repaint
            initTable();
        });
        builder.setNegativeButton(R.string.no, null);
        builder.create();
        return builder.show();
    }

    @Override
    public void onPause() {
        super.onPause();
        getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.hiscoretable, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        _prefs = CardGameApplication.getAppPrefs();
        Toolbar tb = view.findViewById(R.id.solitaireToolbar);
        if (tb != null) {
            tb.setVisibility(View.GONE);
        }

        // The gradient radius is three quarters of the shorter screen side; a 1080×1920 display
        // gives 810px.
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        float radius = Math.min(dm.widthPixels, dm.heightPixels) * 0.75f;

        Drawable drawable = ContextCompat.getDrawable(getActivity(), R.drawable.scores_back_light);
        if (drawable != null) {
            ((GradientDrawable) drawable).setGradientRadius(radius);
            view.findViewById(R.id.highscoresLayout).setBackgroundDrawable(drawable);
        }

        _col1Layout = view.findViewById(R.id.tableName).getLayoutParams();
        _col2Layout = view.findViewById(R.id.tableScore).getLayoutParams();
        _col3Layout = view.findViewById(R.id.tableOptions).getLayoutParams();

        _content = view.findViewById(R.id.tableContent);
        initTable();

        // onSaveInstanceState dismissed these dialogs and stored flags. A retained instance reuses
        // its Dialog object, and a new instance has null fields and builds a fresh dialog, which
        // builder.show() already displays.
        if (savedInstanceState != null) {
            if (savedInstanceState.getBoolean("clear_dialog_showing", false)) {
                if (clearDialog != null) {
                    clearDialog.show();
                } else {
                    clearDialog = showClearDialog();
                }
            }
            if (savedInstanceState.getBoolean("bank_dialog_showing", false)) {
                if (bankClearDialog != null) {
                    bankClearDialog.show();
                } else {
                    bankClearDialog = showClearBankDialog();
                }
            }
        }
    }

    /**
     * Rebuilds every row from preferences and is called again after a reset. If the application
     * label cannot be read, the failure is reported and appName stays null.
     */
    private void initTable() {
        _scoresVector = new Vector<>();
        String appName = null;

        try {
            ComponentName componentInfo = getActivity().getComponentName();
            ActivityInfo activityInfo = getActivity().getPackageManager().getActivityInfo(componentInfo, 0);
            appName = (String) activityInfo.applicationInfo.loadLabel(getActivity().getPackageManager());
        } catch (Throwable th) {
            AdWhirlUtil.NonFatalError.collectReport(th);
        }

        getScoresForGame();
        int won = _prefs.getInt("selectivecastle" + "Won", 0);
        // Played defaults to 1, and one is subtracted, so a missing key gives 0; it is then raised
        // to at least won. Example: Played 11 and Won 4 give played 10 and, by integer division, 4
        // * 100 / 10 = 40 percent.
        int played = _prefs.getInt("selectivecastle" + "Played", 1) - 1;
        if (played < won) played = won;
        int wonPercent = 0;
        if (played > 0)
            wonPercent = won * 100 / played;
        String playedString = String.format(getString(R.string.playedwon), played, won, wonPercent);
        int won_multi = _prefs.getInt("selectivecastle" + "multiWin", 0);
        if (won_multi > 0)
            playedString = playedString + String.format(getString(R.string.multiPlayedWons), won_multi);
        int scores_count = _scoresVector.size();
        boolean isNoScores = false;

        TextView col1 = createColumnText(getString(R.string.game), 2);
        TextView col2 = createColumnText(getString(R.string.score), 2);
        TextView col3 = createColumnText(getString(R.string.options), 2);
        // The heading row is always added, even when the toast below reports no records.
        createTableRow(2, col1, col2, col3, null);

        // With no scores but some games played, only the app name and statistics rows appear. With
        // neither, the toast is shown and no button row is built, so reset cannot be reached.
        if (scores_count == 0) {
            if (played > 0) {
                col1 = createColumnText(appName, 0);
                createTableRow(0, col1, null, null, null);
                col1 = createColumnText(playedString, 1);
                createTableRow(0, col1, null, null, null);
            } else
                isNoScores = true;
        } else {
            col1 = createColumnText(appName, 0);
            createTableRow(0, col1, null, null, null);
            for (int position = 0; position < scores_count; position++) {
                String[] gameScore = _scoresVector.get(position);
                // The statistics text sits only in the first cell of the first score row; the
                // following rows leave that cell blank.
                col1 = position == 0 ? createColumnText(playedString, 1) : createColumnText("", 1);
                col2 = createColumnText(gameScore[0], 0);
                col3 = createColumnText(gameScore[1], 0);
                createTableRow(0, col1, col2, col3, null);
            }
            col1 = createColumnText("", 1);
            createTableRow(0, col1, null, null, null);
            _scoresVector.clear();
        }
        // Toast with 'No Records'
        if (isNoScores) {
            Toast.makeText(getActivity(), R.string.norecords, Toast.LENGTH_LONG).show();
        } else {
            col1 = createColumnText("", 1);
            col2 = createColumnText("", 1);
            // col1 is null, so the row holds the two buttons followed by two empty cells in the
            // score and options slots, and "selectivecastle" becomes the buttons' tag.
            createTableRow(1, null, col1, col2, "selectivecastle");
            col1 = createColumnText("", 1);
            createTableRow(0, col1, null, null, null);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Each open dialog is flagged for onViewCreated and dismissed here, so it is not left
        // attached to a window that is being torn down.
        if (clearDialog != null && clearDialog.isShowing()) {
            outState.putBoolean("clear_dialog_showing", true);
            clearDialog.dismiss();
        }
        if (bankClearDialog != null && bankClearDialog.isShowing()) {
            outState.putBoolean("bank_dialog_showing", true);
            bankClearDialog.dismiss();
        }
    }
}
