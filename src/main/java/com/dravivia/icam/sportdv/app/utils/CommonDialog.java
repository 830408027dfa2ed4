/*
 * Keeps at most one spinner dialog in a static field: each show first hides the previous one, and
 * each hide clears the field, so hiding twice or with nothing shown does nothing.
 */
package com.dravivia.icam.sportdv.app.utils;

import android.app.ProgressDialog;
import android.content.Context;

/** One modal progress dialog at a time, shown e.g. while a still is captured. */
public class CommonDialog {
    private static ProgressDialog progressDialog;

    public static void showProgressDialog(Context context, String message) {
        hideProgressDialog();
        progressDialog = new ProgressDialog(context);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(message);
        // Back cannot dismiss it; it stays until hideProgressDialog is called.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    public static void hideProgressDialog() {
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            progressDialog = null;
        }
    }
}
