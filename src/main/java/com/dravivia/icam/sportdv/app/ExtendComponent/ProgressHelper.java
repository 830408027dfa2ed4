/*
 * Keeps at most one spinner dialog, in a static field. Both showLoading and show go through
 * showMessage, which dismisses the previous dialog before creating the next one. The user can't
 * cancel the dialog, so callers must call dismiss to close it.
 */
package com.dravivia.icam.sportdv.app.ExtendComponent;

import android.app.ProgressDialog;
import android.content.Context;

/** One progress dialog at a time, with a message given as a string resource or a text. */
public class ProgressHelper {
    private static ProgressDialog dialog;

    public static void showLoading(Context context, int messageRes) {
        showMessage(context, context.getString(messageRes));
    }

    public static void show(Context context, int messageRes) {
        showLoading(context, messageRes);
    }

    public static void showMessage(Context context, String message) {
        dismiss();
        dialog = new ProgressDialog(context);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setMessage(message);
        dialog.setCancelable(false);
        dialog.show();
    }

    public static void dismiss() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            // The field is cleared even when the dialog had already closed, so a second dismiss
            // does nothing.
            dialog = null;
        }
    }
}
