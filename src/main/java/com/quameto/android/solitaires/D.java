package com.quameto.android.solitaires;

/**
 * Which game this build is. All false: this game is none of those with variants of its own.
 */
public class D {
    public static boolean klondikeGame;
    public static boolean spideretteGame;
    public static boolean gladiatorGame;
    public static boolean pyramidGame;
}
