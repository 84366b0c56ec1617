package com.quameto.android.solitaires;

import java.util.ArrayList;

/**
 * The saved state of the game in each mode, kept in the app's preferences: the moves with their
 * scores and banks, the bank, and which mode is current.
 */
public class GameStates {
    private static final String MODE_KEY = "selectivecastle" + "gameMode";
    private static final String MOVES_KEY = "selectivecastle" + "moves";
    private static final String BANK_KEY = "selectivecastle" + "bank";

    // the bank of the running game
    public static int _bankValueNew;

    private int currentMode;
    private ArrayList<MoveParameters> movesList;

    /**
     * The states are those of the game that initialGameState sets up; the current mode is read
     * back from storage.
     */
    public GameStates(InitialGameState initialGameState) {
        currentMode = CardGameApplication.getAppPrefs().getInt(MODE_KEY, 0);
    }

    public int getCurrentMode() {
        return currentMode;
    }

    /**
     * Makes the mode current and stores it. The apply on the shared editor also writes what is
     * pending for the mode left, so that is saved whatever saveCurrent says.
     */
    public void switchMode(int mode, boolean saveCurrent) {
        currentMode = mode;
        movesList = null;
        CardGameApplication.getAppPrefsEditor().putInt(MODE_KEY, mode).apply();
    }

    /**
     * Moves are stored as "score,bank;" for each move.
     */
    public void loadMoves() {
        movesList = new ArrayList<>();
        String stored = CardGameApplication.getAppPrefs().getString(MOVES_KEY + currentMode, "");
        for (String move : stored.split(";")) {
            if (move.isEmpty())
                continue;
            String[] values = move.split(",");
            MoveParameters moveParams = new MoveParameters();
            moveParams._score = Integer.parseInt(values[0]);
            moveParams._bankValueNew = Integer.parseInt(values[1]);
            movesList.add(moveParams);
        }
    }

    public ArrayList<MoveParameters> getCurrentMovesList() {
        return movesList;
    }

    public void writeMoves() {
        StringBuilder stored = new StringBuilder();
        for (MoveParameters moveParams : movesList)
            stored.append(moveParams._score).append(',').append(moveParams._bankValueNew).append(';');
        CardGameApplication.getAppPrefsEditor().putString(MOVES_KEY + currentMode, stored.toString());
    }

    public void storeCurrentBank(int bank) {
        CardGameApplication.getAppPrefsEditor().putInt(BANK_KEY + currentMode, bank);
    }

    /**
     * Writes what is pending for the current mode: its moves and its bank.
     */
    public void saveState() {
        CardGameApplication.getAppPrefsEditor().apply();
    }

    public static class MoveParameters {
        public int _score;
        public int _bankValueNew;
    }
}
