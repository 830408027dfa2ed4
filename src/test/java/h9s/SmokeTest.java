package h9s;

import android.content.Intent;
import com.dravivia.icam.sportdv.app.activity.*;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import wifi.WifiCameraRule;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Rule public WifiCameraRule rule = new WifiCameraRule();
    private void go(Class<? extends android.app.Activity> c) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), c).putExtra("mIsLiveMode", true).putExtra("hasLiveFucOfICatch", true);
        Robolectric.buildActivity(c, i).setup();
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
    }
    @Test public void v2() { go(MainH9sV2Activity.class); }
    @Test public void v2new() { go(MainH9sV2NewActivity.class); }
    @Test public void h9s() { go(MainForLiveH9sActivity.class); }
    @Test public void h9x() { go(MainForLiveH9xActivity.class); }
}
