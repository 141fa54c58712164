/*
 * Builds and shows a MaterialDialog with a title, a message and the platform OK label. The second
 * overload also attaches a callback to the positive button. Both show the dialog at once and
 * return nothing, so callers get no handle with which to dismiss it.
 */
package eu.valritor.template.Utility;

import android.content.Context;

import com.afollestad.materialdialogs.MaterialDialog;

/**
 * Shows simple MaterialDialog messages with a single OK button.
 */
public class Dialogs {

    public static void showDialogButtonOK(Context context, String title, String content) {
        new MaterialDialog.Builder(context)
                .title(title)
                .content(content)
                .positiveText(android.R.string.ok)
                .show();
    }

    /**
     * The callback runs when OK is pressed.
     */
    public static void showDialogButtonOK(Context context, String title, String content,
                                          MaterialDialog.SingleButtonCallback onPositive) {
        new MaterialDialog.Builder(context)
                .title(title)
                .content(content)
                .positiveText(android.R.string.ok)
                .onPositive(onPositive)
                .show();
    }
}
