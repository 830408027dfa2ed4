/*
 * Sizes a themed dialog's window as fractions of the display's pixel width and height.
 */
package app.camera;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * A dialog sized as a fraction of the screen.
 */
public class ResizableDialog extends Dialog {

    public ResizableDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * For example, 0.8 and 0.5 on a 1080x1920 display give 864x960; the cast drops any fractional
     * pixel.
     */
    public void setDialogSize(double widthFraction, double heightFraction) {
        DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = (int) (metrics.widthPixels * widthFraction);
        params.height = (int) (metrics.heightPixels * heightFraction);
        getWindow().setAttributes(params);
    }
}
