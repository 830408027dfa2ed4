/*
 * Stand-in for the native library "EZ360Cam" behind cn.sytalia.GL.GLView (a Robolectric shadow,
 * listed in robolectric.properties). There is no GL here: it draws nothing. It keeps what the view
 * is given (player pointer, bitmap, sensor matrix) and the view mode last chosen, and it plays the
 * GL thread's part: while the view is attached it runs a frame (the view's renderer.onDrawFrame)
 * every 40 ms on the main looper, so the mode changes the view queues take effect.
 */
package standin.media;

import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;

import cn.sytalia.GL.GLView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowGLSurfaceView;

import java.lang.reflect.Field;

@Implements(value = GLView.class, isInAndroidSdk = false)
public class ShadowGLView extends ShadowGLSurfaceView {
    private static long nextPointer = 1;
    private static final long FRAME_MS = 40;

    @RealObject
    private GLView realView;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean alive;
    private boolean wasAttached;

    /** The view mode last switched to: "plan", "ring", "ringOuter", "sphere", "sphereOuter", "planet", "glass". */
    public String mode = "";
    public long dataSource = -1;
    public Bitmap bitmap;
    public float[] sensorMatrix;
    public int width, height;
    public int frames;

    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            if (!alive) {
                return;
            }
            if (realView.isAttachedToWindow()) {
                wasAttached = true;
                drawFrame();
            } else if (wasAttached) {
                alive = false;
                return;
            }
            handler.postDelayed(this, FRAME_MS);
        }
    };

    private void drawFrame() {
        try {
            Field f = GLView.class.getDeclaredField("renderer");
            f.setAccessible(true);
            GLSurfaceView.Renderer renderer = (GLSurfaceView.Renderer) f.get(realView);
            if (renderer != null) {
                // Only onDrawFrame runs here, on the main looper and with null for its GL10,
                // whereas GLSurfaceView first calls onSurfaceCreated and onSurfaceChanged and
                // passes a live GL10 on its own thread.
                renderer.onDrawFrame(null);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Implementation
    protected long create() {
        alive = true;
        handler.postDelayed(frame, FRAME_MS);
        return nextPointer++;
    }

    @Implementation
    protected void destory() {
        alive = false;
        handler.removeCallbacks(frame);
    }

    @Implementation
    protected void init() {
    }

    @Implementation
    protected void resize(int x, int y) {
        width = x;
        height = y;
    }

    @Implementation
    protected void render() {
        frames++;
    }

    @Implementation
    protected void touchBegan(float x, float y) {
    }

    @Implementation
    protected void touchEnded(float x, float y) {
    }

    @Implementation
    protected void touchMoved(float x, float y, float hx, float hy) {
    }

    @Implementation
    protected void touchCancelled(float x, float y) {
    }

    @Implementation
    protected void setDataSource(long pointer, int numHandle) {
        dataSource = pointer;
    }

    @Implementation
    protected void setBitmapDataSource(Bitmap b) {
        bitmap = b;
    }

    @Implementation
    protected void setSensorMatrix(float[] matrix) {
        sensorMatrix = matrix.clone();
    }

    @Implementation
    protected void setH264DataSource() {
    }

    @Implementation
    protected void setH264Frame(byte[] data, double timestamp, double duration) {
    }

    @Implementation
    protected void showForVRGlass() {
        mode = "glass";
    }

    @Implementation
    protected void showForVR720Shpere() {
        mode = "sphere";
    }

    @Implementation
    protected void showForVR720ShpereOuter() {
        mode = "sphereOuter";
    }

    @Implementation
    protected void showForVR720Ring() {
        mode = "ring";
    }

    @Implementation
    protected void showForVR720RingOuter() {
        mode = "ringOuter";
    }

    @Implementation
    protected void showForPlanet() {
        mode = "planet";
    }

    @Implementation
    protected void showForPlan() {
        mode = "plan";
    }
}
