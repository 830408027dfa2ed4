/*
 * Shows a non-cancelable alert about the lost camera link; its one button dismisses the alert and,
 * when the constructor's context is an Activity, also finishes that Activity.
 */
package app.camera;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.dravivia.icam.sportdv.app.R;

/**
 * Tells the user that the camera link is gone; confirming closes the screen it was shown on.
 */
public class ConfirmDialog {
    private final Context context;

    public ConfirmDialog(Context context) {
        this.context = context;
    }

    public void showExitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(R.string.wifi_break_off);
        // With cancel turned off, neither the back key nor a tap outside closes the alert, so the
        // OK button is the only way out.
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Any other kind of context only dismisses the alert, and the screen stays open.
                if (context instanceof Activity) {
                    ((Activity) context).finish();
                }
            }
        });
        builder.create().show();
    }
}
