package ambahttp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.dravivia.icam.sportdv.app.ambaNew.AmbaMainWeiShiActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import amba.AmbaTestBase;

@RunWith(RobolectricTestRunner.class)
public class WeiShiMainTest extends AmbaTestBase {
    @Override
    protected String model() {
        return "h9rplus_new";
    }

    private AmbaMainWeiShiActivity start() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AmbaMainWeiShiActivity.class);
        AmbaMainWeiShiActivity activity = Robolectric.buildActivity(AmbaMainWeiShiActivity.class, intent).setup().get();
        await("start-up burst", () -> count(13) > 0);
        idleFor(500);
        return activity;
    }

    @Test
    public void connectsAndReadsTheCamera() {
        AmbaMainWeiShiActivity activity = start();
        assertTrue(camera.token() > 0);
        System.out.println("IDS " + camera.receivedIds());
    }
}
