/*
 * Hosts an OpenGL ES 3 view whose creation, sizing, drawing and drag handling are delegated to
 * native methods, using a handle returned by create(). Display-mode switches are queued as
 * Runnables from the calling thread, and the GL thread runs one of them before each render. The
 * glass and sphere modes start game-rotation-vector sensor updates and pass each rotation matrix
 * to setSensorMatrix. The other modes stop those updates, and window attach and detach pause and
 * resume them while sensorRegistered is set. A handle of -1 marks the native object as released.
 */
package cn.sytalia.GL;

import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.util.ArrayList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GLView extends GLSurfaceView
{
    /**
     * Set from create() in both constructors and reset to -1 by finalize; onTouchEvent ignores
     * events once it is -1.
     */
    protected long objectPointer;
    private SensorManager sensorManager;
    private Sensor rotateSensor;
    public GLView(Context context)
    {
        super(context);
        sensorManager = null;
        rotateSensor = null;
        rotateSensorListener = null;
        // create() runs before setRenderer starts the GL thread, so the handle exists before init,
        // resize and render can be called.
        this.objectPointer = this.create();
        // GLSurfaceView requires the client version to be set before setRenderer.
        this.setEGLContextClientVersion(3);
        renderer = new Renderer();
        renderer.glView = this;
        this.setRenderer(renderer);
    }

    /**
     * Layout-inflation constructor with the same setup steps as the single-argument one.
     */
    public GLView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        sensorManager = null;
        rotateSensor = null;
        rotateSensorListener = null;
        this.objectPointer = this.create();
        this.setEGLContextClientVersion(3);
        renderer = new Renderer();
        renderer.glView = this;
        this.setRenderer(renderer);
    }

    @Override
    public void finalize() throws Throwable
    {
        // Skips cleanup entirely if the native object was already released.
        if (-1 == objectPointer)
            return;
        if (rotateSensor != null)
        {
            // Unregistered before destory so no sensor callback reaches setSensorMatrix
            // afterwards.
            sensorManager.unregisterListener(rotateSensorListener);
            rotateSensor = null;
            sensorManager = null;
            rotateSensorListener = null;
        }
        this.destory();
        objectPointer = -1;
        super.finalize();
    }

    /**
     * Shared by enqueue on the caller's thread and onDrawFrame on the GL thread, so each access
     * locks the list itself.
     */
    private ArrayList<Runnable> actions = new ArrayList<Runnable>();

    private void enqueue(Runnable action)
    {
        synchronized (actions)
        {
            actions.add(action);
        }
    }

    /**
     * True while a rotation mode wants sensor updates, so they resume when the view is attached
     * again.
     */
    private volatile boolean sensorRegistered = false;

    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        // Resumes updates only when a sensor mode is active and the sensor objects have been
        // created by showGlass or showSphere720.
        if (sensorRegistered && rotateSensor != null)
            sensorManager.registerListener(rotateSensorListener, rotateSensor, SensorManager.SENSOR_DELAY_FASTEST);
    }

    @Override
    protected void onDetachedFromWindow()
    {
        // Leaves sensorRegistered unchanged so a later attach can resume the same mode.
        if (rotateSensor != null)
            sensorManager.unregisterListener(rotateSensorListener);
        super.onDetachedFromWindow();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        if (-1== this.objectPointer)
            return false;
        // Only drag moves reach native code; down, up and cancel events are consumed but not
        // forwarded.
        if (MotionEvent.ACTION_MOVE == event.getAction())
        {
            int historyLen=event.getHistorySize();
            // Pairs the current position with the newest batched sample; for a history size of 3
            // that is index 2, just before the current point. A move with no history is skipped.
            if(historyLen > 0) {
                this.touchMoved(event.getX(), event.getY(), event.getHistoricalX(historyLen-1), event.getHistoricalY(historyLen-1));
            }
        }
        // Returning true keeps the gesture's later events coming to this view.
        return true;
    }

    /**
     * Static class whose glView back reference is set by the GLView constructors right after
     * creation.
     */
    private static class Renderer implements GLSurfaceView.Renderer
    {
        public GLView glView;

        @Override
        public void onSurfaceCreated(GL10 gl, EGLConfig config)
        {
            glView.init();
        }
        @Override
        public void onSurfaceChanged(GL10 arg0, int w, int h)
        {
            glView.resize(w, h);
        }
        @Override
        public void onDrawFrame(GL10 gl)
        {
            Runnable action = null;
            synchronized (glView.actions)
            {
                // Takes at most one queued action per frame, oldest first, so several mode changes
                // spread over consecutive frames.
                if(glView.actions.size() > 0)
                    action = glView.actions.remove(0);
            }
            // Runs outside the lock so a slow native call does not block enqueue callers.
            if(action != null)
            {
                action.run();
            }
            glView.render();
        }
    }
    private GLView.Renderer renderer;


    private final class VCTSensorEventListener implements SensorEventListener {

        @Override
        public void onSensorChanged(SensorEvent event)
        {
            //把旋转矢量转换为旋转矩阵
            SensorManager.getRotationMatrixFromVector(mx,event.values);
            setSensorMatrix(mx);
        }
        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

        float []vec = new float[4];
        float []mx = new float[16];

    }

    /**
     * Created lazily on the GL thread by the first glass or sphere mode.
     */
    VCTSensorEventListener rotateSensorListener=null;

    private native long create();

    private native void destory();

    private native void init();

    private native void resize(int x, int y);

    private native void render();

    private native void touchBegan(float x, float y);

    private native void touchEnded(float x, float y);

    private native void touchMoved(float x, float y, float hx, float hy);

    private native void touchCancelled(float x, float y);

    /**
     * Loads the native library when the class initializes, before any native method can be called.
     */
    static
    {
        System.loadLibrary("EZ360Cam");
    }

    public native void setDataSource(long pointer, int numHandle);
    public native void setBitmapDataSource(Bitmap bitmap);
    public native void setSensorMatrix(float[] matrix);
    public native void setH264DataSource();
    public native void setH264Frame(byte[] data, double timestamp,double duration);

    private native void showForVRGlass();

    /**
     * The mode switch is queued to run on the GL thread; continuous rendering afterwards keeps
     * frames running so onDrawFrame drains the queue.
     */
    public void showGlass()
    {
        this.setRenderMode(RENDERMODE_WHEN_DIRTY);
        enqueue(new Runnable(){
            @Override
            public void run()
            {
                showForVRGlass();

                // The sensor objects are built only on the first sensor mode and reused by every
                // later one.
                if(sensorManager==null)
                {
                    rotateSensorListener = new VCTSensorEventListener();
                    //获得传感器管理器
                    sensorManager = (SensorManager) getContext().getSystemService(Context.SENSOR_SERVICE);
                    //获得游戏旋转矢量传感器
                    rotateSensor = sensorManager.getDefaultSensor(Sensor.TYPE_GAME_ROTATION_VECTOR);
                }

                sensorManager.registerListener(rotateSensorListener, rotateSensor, SensorManager.SENSOR_DELAY_FASTEST);
                // Recorded so onAttachedToWindow re-registers after the view returns.
                sensorRegistered = true;
            }
        });

        this.setRenderMode(RENDERMODE_CONTINUOUSLY);
    }

    private native void showForVR720Shpere();

    /**
     * Same flow as showGlass, switching native rendering to the inner sphere mode instead.
     */
    public void showSphere720()
    {
        this.setRenderMode(RENDERMODE_WHEN_DIRTY);
        enqueue(new Runnable(){
            @Override
            public void run()
            {
                showForVR720Shpere();

                if(sensorManager==null)
                {
                    rotateSensorListener = new VCTSensorEventListener();
                    //获得传感器管理器
                    sensorManager = (SensorManager) getContext().getSystemService(Context.SENSOR_SERVICE);
                    //获得游戏旋转矢量传感器
                    rotateSensor = sensorManager.getDefaultSensor(Sensor.TYPE_GAME_ROTATION_VECTOR);
                }
                sensorManager.registerListener(rotateSensorListener, rotateSensor, SensorManager.SENSOR_DELAY_FASTEST);
                sensorRegistered = true;
            }
        });

        this.setRenderMode(RENDERMODE_CONTINUOUSLY);
    }

    private native void showForVR720ShpereOuter();

    public void showSphere720Outer()
    {
        // Stops sensor updates at once on the calling thread, before the queued mode change runs.
        if(rotateSensor !=null)
        {
            sensorManager.unregisterListener(rotateSensorListener);
        }
        // Cleared so reattaching the view does not restart sensor updates in this mode.
        sensorRegistered = false;
        this.setRenderMode(RENDERMODE_WHEN_DIRTY);
        enqueue(new Runnable(){
            @Override
            public void run()
            {
                showForVR720ShpereOuter();

            }
        });

        this.setRenderMode(RENDERMODE_CONTINUOUSLY);
    }
    private native void showForVR720Ring();
    /**
     * Same flow as showSphere720Outer, queuing the ring mode.
     */
    public void showRing()
    {
        if(rotateSensor !=null)
        {
            sensorManager.unregisterListener(rotateSensorListener);
        }
        sensorRegistered = false;
        this.setRenderMode(RENDERMODE_WHEN_DIRTY);
        enqueue(new Runnable(){
            @Override
            public void run()
            {
                showForVR720Ring();
            }
        });

        this.setRenderMode(RENDERMODE_CONTINUOUSLY);
    }
    private native void showForVR720RingOuter();
    /**
     * Same flow as showSphere720Outer, queuing the outer ring mode.
     */
    public void showRingOuter()
    {
        if(rotateSensor !=null)
        {
            sensorManager.unregisterListener(rotateSensorListener);
        }
        sensorRegistered = false;
        this.setRenderMode(RENDERMODE_WHEN_DIRTY);
        enqueue(new Runnable(){
            @Override
            public void run()
            {
                showForVR720RingOuter();
            }
        });

        this.setRenderMode(RENDERMODE_CONTINUOUSLY);
    }

    private native void showForPlanet();
    /**
     * Same flow as showSphere720Outer, queuing the planet mode.
     */
    public void showPlanet()
    {
        if(rotateSensor !=null)
        {
            sensorManager.unregisterListener(rotateSensorListener);
        }
        sensorRegistered = false;

        this.setRenderMode(RENDERMODE_WHEN_DIRTY);
        enqueue(new Runnable(){
            @Override
            public void run()
            {
                showForPlanet();
            }
        });

        this.setRenderMode(RENDERMODE_CONTINUOUSLY);
    }

    private native void showForPlan();
    /**
     * Same flow as showSphere720Outer, queuing the plan mode.
     */
    public void showPlan()
    {
        if(rotateSensor !=null)
        {
            sensorManager.unregisterListener(rotateSensorListener);
        }
        sensorRegistered = false;
        this.setRenderMode(RENDERMODE_WHEN_DIRTY);
        enqueue(new Runnable(){
            @Override
            public void run()
            {
                showForPlan();
            }
        });

        this.setRenderMode(RENDERMODE_CONTINUOUSLY);
    }


}
