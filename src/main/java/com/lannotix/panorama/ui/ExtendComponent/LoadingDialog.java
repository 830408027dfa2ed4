/*
 * Keeps at most one non-cancelable progress dialog in a static field. show closes any dialog still
 * open before making a new one, and close dismisses it and clears the field.
 */
package com.lannotix.panorama.ui.ExtendComponent;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * The one "please wait" dialog of the lannotix screens.
 */
public class LoadingDialog {
    private static ProgressDialog dialog;

    public static void show(Activity activity, int messageId) {
        close();
        dialog = new ProgressDialog(activity);
        dialog.setCancelable(false);
        dialog.setMessage(activity.getString(messageId));
        dialog.show();
    }

    public static void close() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }
}
