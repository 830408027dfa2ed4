package com.lannotix.panorama.ui.ExtendComponent;

import android.content.Context;
import android.widget.Toast;

/** A short toast of a string resource. */
public class ToastUtils {
    /**
     * Same as AppToast.show but takes any Context, e.g. the Application.
     */
    public static void showToast(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }
}
