/*
 * Returns the DisplayMetrics of the context's resources, for screen size and density.
 */
package display;

import android.content.Context;
import android.util.DisplayMetrics;

/** The screen's size and density. */
public class ScreenUtils {
    public static DisplayMetrics getDisplayMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }
}
