/*
 * Reads the app's palette into one enum constant, each field from the colour resource of the same
 * name through the application context.
 */
package com.quameto.android.solitaires;

import androidx.core.content.ContextCompat;

import com.quameto.android.selectivecastle.R;

/**
 * The app's colours, read from the colour resources of the same names.
 */
public enum RuntimeColoring {
    /**
     * The constant and its fields are built on first use of the enum, so
     * CardGameApplication.onCreate must already have run, because color reads the context set
     * there.
     */
    runtimeColoring;

    public int colorPrimaryDefault = color(R.color.colorPrimaryDefault);
    public int colorPrimary = color(R.color.colorPrimary);
    public int colorPrimaryDark = color(R.color.colorPrimaryDark);
    public int colorPrimaryDarker = color(R.color.colorPrimaryDarker);
    public int colorPrimaryLight = color(R.color.colorPrimaryLight);
    public int colorAccent = color(R.color.colorAccent);
    public int colorText = color(R.color.colorText);
    public int colorTextTitle = color(R.color.colorTextTitle);
    public int dialogPanelGradientStart = color(R.color.dialogPanelGradientStart);
    public int dialogPanelGradientEnd = color(R.color.dialogPanelGradientEnd);
    public int menuGradientStart = color(R.color.menuGradientStart);
    public int menuGradientEnd = color(R.color.menuGradientEnd);

    /**
     * Gives the resolved ARGB colour as an int.
     */
    private static int color(int id) {
        return ContextCompat.getColor(CardGameApplication.getAppContext(), id);
    }
}
