/*
 * launch brings up the services from StandIns, marks Wi-Fi as disconnected with a sticky broadcast
 * and writes sample media before any screen exists, so the screen's first checks see that state.
 * The screen class comes from screenClass and its extras from parsing -Dlaunch.extras into the
 * Intent; the built activity then runs for the given seconds in 100 ms looper steps. Afterwards
 * print walks the decor view tree depth first, and the decor view is drawn into a bitmap, which
 * NATIVE graphics mode renders as real pixels, and written out as PNG.
 */
package launch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app in Robolectric, its host here: boots GlobalApp from the manifest, starts the screen
 * named by -Dlaunch.activity (default: the launcher) with the extras of -Dlaunch.extras
 * ("key=value,..."; true/false and whole numbers are typed), lets it run -Dlaunch.seconds (default 3),
 * prints its views and saves a PNG of its window to target/launch.png. Not a test: run it with
 * mvn -q test -Dtest=AppLauncher -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    static final String LAUNCHER = "com.dravivia.icam.sportdv.app.activity.MainFragActivity";

    @Test
    public void launch() throws Exception {
        StandIns.start();
        // Android keeps a sticky Wi-Fi state broadcast; here the phone is on no camera's Wi-Fi yet.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(android.net.wifi.WifiManager.NETWORK_STATE_CHANGED_ACTION)
                .putExtra(android.net.wifi.WifiManager.EXTRA_NETWORK_INFO, org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                        android.net.NetworkInfo.DetailedState.DISCONNECTED, android.net.ConnectivityManager.TYPE_WIFI, 0, true,
                        android.net.NetworkInfo.State.DISCONNECTED)));
        StandIns.putSampleMedia();
        Class<? extends Activity> screen = screenClass(System.getProperty("launch.activity", LAUNCHER));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        String extras = System.getProperty("launch.extras", "");
        // An unset property gives one empty string; it and any piece without '=' or with nothing
        // before it are skipped. The value is all after the first '=', and values cannot hold
        // commas.
        for (String pair : extras.split(",")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) {
                continue;
            }
            String key = pair.substring(0, eq).trim();
            String value = pair.substring(eq + 1).trim();
            // Typing is case-sensitive and by pattern: mIsLiveMode=true gives a boolean, count=-12
            // an int, TRUE or 1234567890 a String; nine digits at most keeps parseInt within int
            // range.
            if (value.equals("true") || value.equals("false")) {
                intent.putExtra(key, Boolean.parseBoolean(value));
            } else if (value.matches("-?\\d{1,9}")) {
                intent.putExtra(key, Integer.parseInt(value));
            } else {
                intent.putExtra(key, value);
            }
        }
        System.out.println("Application: " + RuntimeEnvironment.getApplication().getClass().getName());
        System.out.println("Starting: " + screen.getName() + (extras.isEmpty() ? "" : " with " + extras));
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        // A non-number falls back to 3. Each step moves looper time 100 ms and sleeps 20 ms of
        // real time so other threads can post work; 3 s gives 30 steps.
        int seconds = Integer.getInteger("launch.seconds", 3);
        for (int i = 0; i < seconds * 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        View root = activity.getWindow().getDecorView();
        System.out.println("Screen: " + activity.getClass().getName() + (activity.isFinishing() ? " (finishing)" : ""));
        print(root, 0);
        // Width and height are raised to at least 1, since createBitmap rejects a zero size if
        // layout left the view empty.
        int w = Math.max(root.getWidth(), 1);
        int h = Math.max(root.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Relative to the working directory; under Maven that is the project, where target/
        // exists.
        File png = new File("target/launch.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + png.getAbsolutePath() + " (" + w + "x" + h + ")");
    }

    /** The named screen, or while it is not in the build, the first manifest screen that is. */
    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> screenClass(String name) throws Exception {
        try {
            return (Class<? extends Activity>) Class.forName(name);
        } catch (ClassNotFoundException e) {
            // A line is printed before each attempt, so every manifest entry that fails to load
            // also shows up; if none loads, the first ClassNotFoundException is thrown.
            PackageInfo info = RuntimeEnvironment.getApplication().getPackageManager().getPackageInfo(
                    RuntimeEnvironment.getApplication().getPackageName(), PackageManager.GET_ACTIVITIES);
            for (ActivityInfo activity : info.activities) {
                try {
                    System.out.println(name + " is not in the build; starting " + activity.name);
                    return (Class<? extends Activity>) Class.forName(activity.name);
                } catch (ClassNotFoundException next) {
                    // not in the build yet
                }
            }
            throw e;
        }
    }

    /**
     * Prints one line per view, two spaces per depth, e.g. '  TextView #title "Go" [gone]', then
     * recurses into each child of a ViewGroup.
     */
    private static void print(View view, int depth) {
        StringBuilder line = new StringBuilder();
        for (int i = 0; i < depth; i++) {
            line.append("  ");
        }
        line.append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            // getResourceEntryName throws for ids not defined in resources, such as generated
            // ones; the bare number is printed then.
            try {
                line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (RuntimeException e) {
                line.append(" #").append(view.getId());
            }
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line.append(" \"").append(((TextView) view).getText()).append('"');
        }
        line.append(view.getVisibility() == View.VISIBLE ? "" : view.getVisibility() == View.GONE ? " [gone]" : " [invisible]");
        System.out.println(line);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), depth + 1);
            }
        }
    }
}
