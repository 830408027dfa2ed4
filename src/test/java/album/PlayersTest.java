package album;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dravivia.icam.sportdv.app.R;
import com.dravivia.icam.sportdv.app.activity.VRPlayerOnePlanModeActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;

import cn.sytalia.GL.GLView;
import standin.media.ShadowGLView;

@RunWith(RobolectricTestRunner.class)
public class PlayersTest {

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static Intent play(Class<? extends Activity> screen, String path) {
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("download_video_play_path", path);
    }

    @Test
    public void planModePlayerPlaysPausesAndClosesAtTheEnd() throws Exception {
        String path = Media.mp4("video/clip.mp4", 1280, 720, 3000);
        VRPlayerOnePlanModeActivity a = Robolectric.buildActivity(VRPlayerOnePlanModeActivity.class,
                play(VRPlayerOnePlanModeActivity.class, path)).setup().get();
        idle(60);
        ShadowGLView gl = Shadow.extract(a.findViewById(R.id.activity_localplay_vr_content));
        assertEquals("plan", gl.mode);
        assertEquals("00:03", ((TextView) a.findViewById(R.id.activity_detail_vr_duration)).getText().toString());
        idle(1500);
        SeekBar bar = a.findViewById(R.id.activity_detail_vr_seekbar);
        assertEquals(50, bar.getProgress());
        assertEquals("00:01", ((TextView) a.findViewById(R.id.activity_detail_vr_current_time)).getText().toString());

        a.findViewById(R.id.activity_detail_player_seekbar).performClick();
        idle(1000);
        assertEquals("paused", 50, bar.getProgress());
        a.findViewById(R.id.activity_detail_player_seekbar).performClick();
        idle(1400);
        assertFalse(a.isFinishing());
        idle(200);
        assertEquals(100, bar.getProgress());
        assertTrue("closes at the end", a.isFinishing());
    }
}
