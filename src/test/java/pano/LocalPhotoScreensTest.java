/*
 * Writes three JPEG photos into LocalPhotoWallPresenter's photo directory before each test, with
 * modification times rising from oldest to newest. The tests then drive the photo wall, the single
 * local photo viewer and the photo pager over these files. Robolectric surfaces are fake, so tests
 * call the SurfaceView's registered callback themselves to simulate creation and sizing. Touch
 * events with explicit pointers come from touch, and toasts are read after idling the main looper.
 */
package pano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dravivia.icam.sportdv.app.R;
import com.dravivia.icam.sportdv.app.panorama.ExtendComponent.ZoomView;
import com.dravivia.icam.sportdv.app.panorama.Presenter.LocalPhotoWallPresenter;
import com.dravivia.icam.sportdv.app.panorama.View.Activity.LocalPhotoWallActivity;
import com.dravivia.icam.sportdv.app.panorama.View.Activity.PanoramaLocalPhotoPbActivity;
import com.dravivia.icam.sportdv.app.panorama.View.Activity.PanoramaPhotoPbActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class LocalPhotoScreensTest {
    private File dir;
    private File newest;
    private File middle;
    private File oldest;

    @Before
    public void savePhotos() throws IOException {
        // mkdirs has no effect when the directory already exists; its result is not checked.
        dir = LocalPhotoWallPresenter.getPhotoDir();
        dir.mkdirs();
        // The three times rise in this order, so any sort by modification time puts PANO_0003
        // first and PANO_0001 last, whatever order the files were written in.
        oldest = photo("PANO_0001.JPG", 1_500_000_000_000L);
        middle = photo("PANO_0002.JPG", 1_600_000_000_000L);
        newest = photo("PANO_0003.JPG", 1_700_000_000_000L);
    }

    /**
     * Writes a 200 by 100 blue bitmap as a JPEG at quality 90. setLastModified comes after close
     * because writing the file updates its modification time. Its result is not checked.
     */
    private File photo(String name, long time) throws IOException {
        File f = new File(dir, name);
        Bitmap b = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.BLUE);
        FileOutputStream out = new FileOutputStream(f);
        b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        f.setLastModified(time);
        return f;
    }

    private static String toast() {
        // Idling first lets a toast posted to the main looper be shown before it is read; the
        // result is null if no toast has appeared.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    private static SurfaceHolder.Callback surfaceCallback(SurfaceView surfaceView) {
        // Returns the first callback the screen registered on the fake holder; iterator().next()
        // throws if none was registered.
        return shadowOf(surfaceView).getFakeSurfaceHolder().getCallbacks().iterator().next();
    }

    /**
     * xy holds x,y pairs, one pair per pointer, and pointer ids equal their index, so a MOVE's
     * pointers match the earlier DOWN's. For example, touch(ACTION_MOVE, 100, 100, 300, 100) gives
     * pointer 0 at (100,100) and pointer 1 at (300,100). A trailing odd value is dropped by the
     * integer division.
     */
    private static MotionEvent touch(int action, float... xy) {
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void photoWallSwitchesGridAndListAndOpensAPhoto() {
        LocalPhotoWallActivity activity = Robolectric.buildActivity(LocalPhotoWallActivity.class).setup().get();
        GridView grid = activity.findViewById(R.id.local_photo_wall_grid_view);
        ListView list = activity.findViewById(R.id.local_photo_wall_list_view);
        View listLayout = activity.findViewById(R.id.local_photo_wall_list_layout);
        TextView header = activity.findViewById(R.id.photo_wall_header);

        // The wall opens as a grid with the newest photo first, and the header shows that photo's
        // date formatted as yyyy-MM-dd in the US locale.
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals(View.GONE, listLayout.getVisibility());
        assertEquals("newest first", 3, grid.getAdapter().getCount());
        assertEquals(newest, grid.getAdapter().getItem(0));
        assertEquals(new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US).format(newest.lastModified()),
                header.getText().toString());

        // thumbnails are made in the background and reach the grid cells
        android.widget.ImageView cell = grid.findViewWithTag(newest.getAbsolutePath());
        // The cell is found by its tag, the photo's absolute path. The loop retries up to 100
        // times, sleeping 20 ms and idling each time, about two seconds in all, until a
        // BitmapDrawable arrives.
        for (int i = 0; i < 100 && !(cell.getDrawable() instanceof android.graphics.drawable.BitmapDrawable); i++) {
            SystemClock.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(cell.getDrawable() instanceof android.graphics.drawable.BitmapDrawable);

        // The same menu item toggles between grid and list. Position 1 in the newest-first list is
        // the middle photo, whose path goes out as curfilePath.
        shadowOf(activity).clickMenuItem(R.id.menu_photo_wall_type);
        assertEquals(View.GONE, grid.getVisibility());
        assertEquals(View.VISIBLE, listLayout.getVisibility());

        list.performItemClick(null, 1, 1);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(PanoramaLocalPhotoPbActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(middle.getAbsolutePath(), opened.getStringExtra("curfilePath"));

        shadowOf(activity).clickMenuItem(R.id.menu_photo_wall_type);
        assertEquals("back to the grid", View.VISIBLE, grid.getVisibility());
    }

    @Test
    public void localPhotoViewerZoomsSharesShowsInfoAndDeletes() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PanoramaLocalPhotoPbActivity.class)
                .putExtra("curfilePath", middle.getAbsolutePath());
        PanoramaLocalPhotoPbActivity activity = Robolectric.buildActivity(PanoramaLocalPhotoPbActivity.class, intent).setup().get();
        SurfaceView surfaceView = activity.findViewById(R.id.m_surfaceView);
        // Created and then changed with an 800 by 400 size, as a real surface would report, so the
        // viewer has a surface to draw on.
        surfaceCallback(surfaceView).surfaceCreated(shadowOf(surfaceView).getFakeSurfaceHolder());
        surfaceCallback(surfaceView).surfaceChanged(shadowOf(surfaceView).getFakeSurfaceHolder(), 0, 800, 400);
        assertEquals("PANO_0002.JPG", ((TextView) activity.findViewById(R.id.local_pb_photo_name)).getText().toString());

        // zoom bar dragged to its far end, then outside view puts the zoom back to x1.0
        ZoomView zoomView = activity.findViewById(R.id.zoom_view);
        // The layout gives the bar a width of 500. A drag from x 100 to 499 ends at the far right
        // and reads x4.0. Clicking outside resets both the text and the progress to 1.0, so
        // progress holds the zoom factor itself.
        zoomView.layout(0, 0, 500, 40);
        zoomView.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 20));
        zoomView.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 499, 20));
        assertEquals("x4.0", zoomView.getZoomText());
        activity.findViewById(R.id.local_photo_outside_panorama).performClick();
        assertEquals("x1.0", zoomView.getZoomText());
        assertEquals(1.0f, zoomView.getProgress(), 0.001f);

        activity.findViewById(R.id.local_photo_pb_share).performClick();
        // Share starts a chooser; the wrapped EXTRA_INTENT is an ACTION_SEND that carries the
        // photo's file Uri as EXTRA_STREAM.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.fromFile(middle), send.getParcelableExtra(Intent.EXTRA_STREAM));

        activity.findViewById(R.id.local_photo_pb_info).performClick();
        String info = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        // The info message must contain the file name and the 200x100 pixel size photo() gave the
        // bitmap.
        assertTrue(info, info.contains("PANO_0002.JPG") && info.contains("200x100"));

        activity.findViewById(R.id.local_photo_pb_delete).performClick();
        // Confirming with the positive button deletes the file. The idle runs what the deletion
        // posted, after which the viewer is finishing.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(middle.exists());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pinchZoomStopsAtTheZoomBarsEnds() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PanoramaLocalPhotoPbActivity.class)
                .putExtra("curfilePath", newest.getAbsolutePath());
        PanoramaLocalPhotoPbActivity activity = Robolectric.buildActivity(PanoramaLocalPhotoPbActivity.class, intent).setup().get();
        SurfaceView surfaceView = activity.findViewById(R.id.m_surfaceView);
        ZoomView zoomView = activity.findViewById(R.id.zoom_view);
        surfaceView.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 100));
        // The second pointer goes down at (200,100), 100 pixels from the first, with index 1
        // shifted into the action. Moving it to 300 makes the spread 200, giving x2.0. Moving it
        // to 2100 makes the spread 2000, which caps at 4.0. Moving it to 101 makes the spread 1,
        // which floors at x1.0.
        surfaceView.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 100, 200, 100));
        surfaceView.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 100, 100, 300, 100));
        assertEquals("spread doubled", "x2.0", zoomView.getZoomText());
        surfaceView.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 100, 100, 2100, 100));
        assertEquals("capped at the top", 4.0f, zoomView.getProgress(), 0.001f);
        surfaceView.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 100, 100, 101, 100));
        assertEquals("capped at the bottom", "x1.0", zoomView.getZoomText());
    }

    @Test
    public void viewerOfAPhotoGoneMeanwhileSaysSo() {
        // This file is never written, so opening it fails as soon as the surface is created and
        // the open-failed toast appears.
        File broken = new File(dir, "PANO_GONE.JPG");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PanoramaLocalPhotoPbActivity.class)
                .putExtra("curfilePath", broken.getAbsolutePath());
        PanoramaLocalPhotoPbActivity activity = Robolectric.buildActivity(PanoramaLocalPhotoPbActivity.class, intent).setup().get();
        SurfaceView surfaceView = activity.findViewById(R.id.m_surfaceView);
        surfaceCallback(surfaceView).surfaceCreated(shadowOf(surfaceView).getFakeSurfaceHolder());
        assertEquals(activity.getString(R.string.pano360_photo_open_failed), toast());
    }

    @Test
    public void photoPagerPagesDeletesAndRefusesPastTheLast() throws Exception {
        // The pager starts with no extras. The progress wheel shows while the first photo decodes
        // and is polled for up to about two seconds until it is gone.
        PanoramaPhotoPbActivity activity = Robolectric.buildActivity(PanoramaPhotoPbActivity.class).setup().get();
        SurfaceView surfaceView = activity.findViewById(R.id.surface_view);
        surfaceCallback(surfaceView).surfaceCreated(shadowOf(surfaceView).getFakeSurfaceHolder());
        View wheel = activity.findViewById(R.id.progress_wheel);
        assertEquals("the wheel shows while the photo is decoded", View.VISIBLE, wheel.getVisibility());
        for (int i = 0; i < 100 && wheel.getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(View.GONE, wheel.getVisibility());
        TextView index = activity.findViewById(R.id.pb_index_info);
        View previous = activity.findViewById(R.id.do_previous);
        View next = activity.findViewById(R.id.do_next);
        // Paging starts at 1/3 on the newest photo. previous is invisible on the first photo and
        // next on the last. A third click on next leaves 3/3 and shows the last-photo toast.
        assertEquals("1/3", index.getText().toString());
        assertEquals(View.INVISIBLE, previous.getVisibility());

        next.performClick();
        next.performClick();
        assertEquals("3/3", index.getText().toString());
        assertEquals(View.INVISIBLE, next.getVisibility());
        next.performClick();
        assertEquals("3/3", index.getText().toString());
        assertEquals(activity.getString(R.string.pano360_last_photo), toast());

        // At 3/3 the shown photo is the oldest, since the pager is newest first. Deleting it
        // leaves 2/2, the photo before it. At 1/2 a further previous click shows the first-photo
        // toast.
        activity.findViewById(R.id.photo_pb_delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(oldest.exists());
        assertEquals("the one before the deleted last", "2/2", index.getText().toString());

        previous.performClick();
        assertEquals("1/2", index.getText().toString());
        previous.performClick();
        assertEquals(activity.getString(R.string.pano360_first_photo), toast());

        // a tap hides the bars
        surfaceView.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 10));
        // A DOWN and an UP at the same point with no move between them act as a tap, which hides
        // pb_top_layout.
        surfaceView.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 10, 10));
        assertEquals(View.GONE, activity.findViewById(R.id.pb_top_layout).getVisibility());
    }
}
