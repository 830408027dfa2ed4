/*
 * Short toasts shown on an activity, either from a string resource id or from a ready message
 * string.
 */
package com.lannotix.panorama.ui.ExtendComponent;

import android.app.Activity;
import android.widget.Toast;

public class AppToast {

    public static void show(Activity activity, int resId) {
        Toast.makeText(activity, resId, Toast.LENGTH_SHORT).show();
    }

    public static void showMessage(Activity activity, String message) {
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
    }
}
