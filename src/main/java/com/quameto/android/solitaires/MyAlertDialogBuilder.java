/*
 * Builds AlertDialogs that get a title only when a non-null one is given.
 */
package com.quameto.android.solitaires;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

public class MyAlertDialogBuilder extends AlertDialog.Builder {
    public MyAlertDialogBuilder(Context context, CharSequence title) {
        super(context);
        if (title != null)
            setTitle(title);
    }
}
