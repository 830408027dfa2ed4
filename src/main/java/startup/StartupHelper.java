package startup;

import android.app.Activity;

import com.dravivia.icam.sportdv.app.common.GlobalApp;

/**
 * The last step of the launcher's start: hands the launcher screen to GlobalApp as the app's
 * context and current screen, once the start-up calls are on their way. Reached as
 * StartupHelper.Companion.init(activity), the form its Kotlin callers use.
 */
public class StartupHelper {
    public static final StartupHelper.Companion Companion = new StartupHelper.Companion();

    public static final class Companion {
        private Companion() {
        }

        public void init(Activity activity) {
            // The application context, not the activity, so it outlives this screen; the activity
            // is kept separately as the current one.
            GlobalApp.getInstance().setAppContext(activity.getApplicationContext());
            GlobalApp.getInstance().setCurrentActivity(activity);
        }
    }
}
