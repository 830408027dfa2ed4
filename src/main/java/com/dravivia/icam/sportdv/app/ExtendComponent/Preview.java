package com.dravivia.icam.sportdv.app.ExtendComponent;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.dravivia.icam.sportdv.app.R;
import com.dravivia.icam.sportdv.app.common.GlobalApp;
import com.lannotix.wificam.customer.ICatchWificamPreview;
import com.lannotix.wificam.customer.exception.IchBufferTooSmallException;
import com.lannotix.wificam.customer.exception.IchCameraModeException;
import com.lannotix.wificam.customer.exception.IchInvalidArgumentException;
import com.lannotix.wificam.customer.exception.IchInvalidSessionException;
import com.lannotix.wificam.customer.exception.IchSocketException;
import com.lannotix.wificam.customer.exception.IchStreamNotRunningException;
import com.lannotix.wificam.customer.exception.IchTryAgainException;
import com.lannotix.wificam.customer.exception.IchVideoStreamClosedException;
import com.lannotix.wificam.customer.type.ICatchFrameBuffer;

import java.nio.ByteBuffer;

import app.flow.LogUtils;
import app.flow.RectUtils;

import com.dravivia.icam.sportdv.app.camera.CameraConnector;
import com.dravivia.icam.sportdv.app.camera.control.PreviewStream;

public class Preview extends SurfaceView implements SurfaceHolder.Callback
{

	/**
	 * Used to display frame.
	 */
	private SurfaceHolder holder;
	
	PreviewCallback previewCallback;
	
	
	/**
	 * The video thread, use to display video stream.
	 */
	private VideoRenderThread videoThread;
	/**
	 * The audio thread, use to player audio stream.
	 */
	private AudioPlayerThread audioThread;
	/**
	 * The stream thread, use to receive the video stream.
	 */
	private StreamThread streamThread;

	/**
	 * The handler used to send messages.
	 */
	private Handler handler;


	private PreviewStream frameReader = new PreviewStream();

	private int frameWidth;
	private int frameHeight;
	
	/**
	 * Flag to indicate whether frame sizes have been determined yet.
	 */
	private boolean buffersReady = false;
	/**
	 * Flag to indicate whether the surface has been created and is ready to
	 * use.
	 */
	private boolean surfaceReady;
	
	/**
	 * Flag to indicate whether the preview is started.
	 */
	private boolean previewStarted = false;


	/**
	 * Holds the raw pixel data of the latest frame received from the camera.
	 */
	private byte[] pixelData;

	/**
	 * Wrapper around the pixels buffer, used to copy the data into the
	 * frame bitmap.
	 */
	private ByteBuffer pixelBuffer;

	/**
	 * Destination rectangle of the video frame on the surface.
	 */
	private Rect frameRect;

	/**
	 * Destination rectangle of the background image.
	 */
    private Rect placeholderRect;

	/**
	 * The background image drawn behind each frame.
	 */
	private Bitmap placeholder;


	/**
	 * For each frame of video that we get from the camera, this is the
	 * Bitmap we will render to the surface.
	 */
	private Bitmap frameBitmap;

	private AudioTrack audioTrack;
	private ICatchWificamPreview wificamPreview;

	public byte[] frame;

	/**
	 * Built while frameWidth and frameHeight are still 0, so the requested size is 0; the backing
	 * array is replaced by pixelData when the stream thread starts.
	 */
	ICatchFrameBuffer frameBuffer=new ICatchFrameBuffer(frameWidth * frameHeight * 4);
	boolean pendingFlag=false;
	
	public Preview(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		
		if((placeholder != null) && (!placeholder.isRecycled()))
		{
			placeholder.recycle();
			placeholder = null;
		}
		placeholder = decodeBitmap(context, R.drawable.bg_image);

	}


	
	/**
	 * Sets up the rendering buffers to match the frame size of the current
	 * stream.
	 */
	private void configureFrameBuffers()
	{
		frameWidth=frameReader.getVideoWidth();
		frameHeight=frameReader.getVideoHeight();

		
		// Falls back to a 360x640 frame when the stream reports no size, so the buffers below are
		// never allocated empty.
		if(frameWidth<=0||frameHeight<=0){
			frameWidth=360;
			frameHeight=640;
		}
		
		Log.d("preview", "start frameWidth = "+frameWidth);
		Log.d("preview", "start frameHeight = "+frameHeight);

		// Four bytes per pixel to match ARGB_8888; at the 360x640 fallback this is 921,600 bytes.
		pixelData = new byte[frameWidth * frameHeight * 4];


		// The wrapper shares pixelData, so frames written into that array reach the bitmap without
		// a copy step here.
		pixelBuffer = ByteBuffer.wrap(pixelData);
		frameBitmap = Bitmap.createBitmap(frameWidth, frameHeight,
				Bitmap.Config.ARGB_8888);

		this.frameRect = new Rect(0, 0, frameWidth, frameHeight);


		holder = this.getHolder();
		holder.addCallback(this);
		
		
		holder.setFormat(PixelFormat.RGBA_8888);
		
		this.surfaceReady = holder.getSurface() != null && holder.getSurface().isValid();
		// Set last so a second startRendering call does not allocate the buffers again.
		this.buffersReady = true;
		wificamPreview = CameraConnector.getPreview();
	}
	
	public Bitmap 
	decodeBitmap(Context context, int resId)
	{
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inPreferredConfig = Bitmap.Config.RGB_565;
		opts.inPurgeable = true;
		opts.inInputShareable = true;
		return BitmapFactory.decodeStream(
				context.getResources().openRawResource(resId), null, opts);		
	}
	


	/**
	 * Starts rendering video to the Surface. Also creates the audio thread,
	 * if the stream has audio.
	 */
	public void startRendering()
	{
		new Thread(new Runnable()
		{
			public void run()
			{
				// Runs on a background thread, so the surface callbacks and stream reads never
				// block the caller.
				if(!buffersReady)
				{
					/*
					 * The buffers are not yet ready. Go initialize them.
					 */
					configureFrameBuffers();
				}

				LogUtils.logError("#########previewHasStarted="+previewStarted);
				  // Only one stream thread may fill pixelData; previewStarted is raised in the
				  // StreamThread constructor, before the thread runs.
				  if (!previewStarted) { 				  
					  startStreamThread(); 
			      }
				 
				/*
				 * If we were already previewing, then this thread is not
				 * needed.
				 */
				synchronized (Preview.this)
				{
					if(videoThread == null)
					{
						videoThread = new VideoRenderThread();
						// If the surface is not created yet, the thread is started later from
						// surfaceCreated.
						if(surfaceReady)
						{
							videoThread.start();
						}
					}
				}
				
				/*
				 * If an audio stream exists, then create the audio thread
				 */
				if((frameReader.hasAudioStream())
						&& (audioThread == null))
				{
					audioThread = new AudioPlayerThread();
					audioThread.start();
				}

			}
		}).start();


	}
	public void startStreamThread()
	{

		/*
		 * If we were already previewing, then this thread is not
		 * needed.
		 */
		if(streamThread == null)
		{
			streamThread = new StreamThread();
			streamThread.start();
		}
	}
	/**
	 * Stops rendering video and audio. Will block until all rendering is
	 * stopped.
	 *
	 * @return Always true.
	 */
	public boolean stopRendering()
	{

        // Each requestStop joins its thread, so this returns only after the render and audio loops
        // have finished.
        if(videoThread != null)
		{

			videoThread.requestStop();
			videoThread = null;
		}

		if(audioThread != null)
		{

			audioThread.requestStop();
			audioThread = null;
		}

		
		return true;
	}
	public boolean stopStreamThread()
	{

        // Returns false, and does nothing, when no preview is running.
        if (previewStarted)
        {
            previewStarted = false;


            StreamThread thread = streamThread;
            if (thread != null) {

                thread.requestStop();
                streamThread = null;
            }
        }
        else
        {
            return false;
        }
		
		return true;
	}




	public int getFrameHeight()
	{
		return frameHeight;
	}
	public int getFrameWidth()
	{
		return frameWidth;
	}
	public void setHandler(Handler handler)
	{
		this.handler = handler;
	}

	public void setPreviewCallback(PreviewCallback previewCallback)
	{
		this.previewCallback = previewCallback;
	}

	/*
	 * The surface has changed its size. Forcing a re-render of the current
	 * frame.
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
							   int height)
	{
		Log.d("preview", "surfaceChanged");
		Log.d("preview", "getWidth() ="+getWidth());
		Log.d("preview", "getHeight() ="+getHeight());
		
		// Skipped before the buffers exist; afterwards the last frame is redrawn, center-cropped
		// to the new view size.
		if(this.frameBitmap != null)
		{
			Canvas c = holder.lockCanvas();
			this.frameRect = RectUtils.computeCenterCropRect(
					frameWidth,
					frameHeight,
					this.getWidth(),
					this.getHeight());
			c.drawBitmap(this.frameBitmap, null, this.frameRect, null);
			holder.unlockCanvasAndPost(c);
		}
		
	}
	

    
	@Override
	public void surfaceCreated(SurfaceHolder holder)
	{
		Log.e("preview", "surfaceCreated");
		synchronized (this)
		{
			this.surfaceReady=true;

			// Starts a render thread that startRendering created while the surface was not yet ready.
			if(videoThread != null && videoThread.getState() == Thread.State.NEW)
			{
				videoThread.start();
			}
		}
		
	}


	@Override
	public void surfaceDestroyed(SurfaceHolder holder)
	{
		Log.e("preview", "surfaceDestroyed");
		this.surfaceReady=false;
		// The surface is gone, so rendering must stop before the next lockCanvas call.
		stopRendering();
	}

	/**
	 * Callback interface for the preview; it declares no methods.
	 */
	public interface PreviewCallback
	{
	}

	private class VideoRenderThread extends Thread
	{
		private boolean stopRequested;

		VideoRenderThread()
		{
			super();
			stopRequested = false;

		}

		/**
		 * Blocks the caller until run returns; an interrupt while waiting is ignored.
		 */
		public void requestStop()
		{
			stopRequested = true;
			try
			{
				join();
			}catch (InterruptedException e)
			{
			}
		}

		public void run()
		{
			SurfaceHolder holder = Preview.this.holder;
			Canvas c;
			
			
			// Busy loop with no sleep, so every pass redraws the whole surface.
			while(stopRequested == false)
			{ 
				// pixelData is null until configureFrameBuffers has run.
				if (pixelData != null && pixelData.length>0) {
				
				c = holder.lockCanvas();
				
				// Rewind is needed because copyPixelsFromBuffer advances the position; without it
				// the second frame would read past the end.
				pixelBuffer.rewind();

				frameBitmap.copyPixelsFromBuffer(pixelBuffer);
				
				int mWidth = getWidth();
				int mHeight = getHeight();

				
				// The source and target sizes are the same, so the background fills the whole
				// view.
				placeholderRect = RectUtils.computeCenterCropRect(mWidth,
						mHeight,
						mWidth,
						mHeight);
				c.drawBitmap(placeholder, null, placeholderRect, null);

				Preview.this.frameRect = RectUtils.computeCenterCropRect(
						Preview.this.frameWidth,
						Preview.this.frameHeight,
						mWidth,
						mHeight);
				c.drawBitmap(Preview.this.frameBitmap, null, Preview.this.frameRect, null);
				// The text overlay is drawn only when GlobalApp.autoConnect is false.
				if(!GlobalApp.autoConnect){
					Paint mPaint = new Paint();
					mPaint.setColor(Color.WHITE);
					mPaint.setTextSize(300);
					mPaint.setAlpha(0x66);
					Rect bounds = new Rect();
					mPaint.getTextBounds("DEMO ", 0, 5, bounds);

					float textWidth = mPaint.measureText("DEMO ");
					float textHeight = bounds.height();
					// Centers "DEMO " horizontally and places it about half its own text height
					// above the view's center.
					c.drawText("DEMO ", mWidth/2 - textWidth/2, mHeight/2 - textHeight/2, mPaint);
					mPaint.getTextBounds("DEVICE", 0, 6, bounds);

					textWidth = mPaint.measureText("DEVICE");
					// second line sits below the first, offset by the first line's height
					c.drawText("DEVICE", mWidth/2 - textWidth/2, mHeight/2 - bounds.height()/2.0F + textHeight + 30, mPaint);
				}

				holder.unlockCanvasAndPost(c);
				}
			}
		}
		
	}
	
	
	private class AudioPlayerThread extends Thread
	{
		private boolean stopRequested;

		AudioPlayerThread()
		{
			super();
			stopRequested = false;

		}

		public void requestStop()
		{
			stopRequested = true;
			try
			{
				join();
			}catch (InterruptedException e)
			{
			}
		}

		public void run()
		{
	        // Buffer size for 44.1 kHz, stereo, 16-bit PCM; it must match the AudioTrack settings
	        // below.
	        int bufferSize = 
	        	AudioTrack.getMinBufferSize(44100, 
	        	AudioFormat.CHANNEL_OUT_STEREO, 
	        	AudioFormat.ENCODING_PCM_16BIT);

	        audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, 
	        	44100, 
	        	AudioFormat.CHANNEL_OUT_STEREO, 
	        	AudioFormat.ENCODING_PCM_16BIT, 
	        	bufferSize, 
	        	AudioTrack.MODE_STREAM);	        

	        audioTrack.play();
	        ICatchFrameBuffer buffer=new ICatchFrameBuffer();
	        // The 0x80000 byte (512 KiB) buffer is reused for every audio frame.
	        byte[] audioBuffer=new byte[0x80000];
	        buffer.setBuffer(audioBuffer);
			while (!stopRequested){
				frameReader.getNextAudioFrame(buffer);
				// Writes only the valid part of the buffer, given by getFrameSize, not the whole
				// array.
				audioTrack.write(buffer.getBuffer(), 0, buffer.getFrameSize());
			}
			Log.d("audioTrack","quit audio track thread.");
	        audioTrack.stop();
	        audioTrack.release();
		}

	}	
	

	/**
	 * The StreamThread class implements a thread that continuously reads
	 * video frames from the camera into the pixel data buffer.
	 */
	private class StreamThread extends Thread
	{
		public StreamThread()
		{
			super();
			// Set in the constructor, not in run, so startRendering sees it at once and does not
			// start a second stream thread.
			previewStarted = true;
			LogUtils.logError("#########previewHasStarte2222d="+previewStarted);

		}

		/**
		 * Clearing previewStarted ends the read loop after the current read returns; join then
		 * waits for that.
		 */
		public void requestStop()
		{
			previewStarted = false;
			try
			{
				join();
			}catch (InterruptedException e)
			{
			}
		}

		public void run()
		{


            // Frames are read straight into pixelData, which the render thread draws from.
            frameBuffer.setBuffer(pixelData);
			LogUtils.logError("#########previewHasStarted33333="+previewStarted);
			while (previewStarted){
				try {
					wificamPreview.getNextVideoFrame(frameBuffer);
					frame=frameBuffer.getBuffer();
				}catch (IchSocketException re)
				{
					re.printStackTrace();
					break;
				} catch (IchBufferTooSmallException e) {
					e.printStackTrace();
					break;
				} catch (IchCameraModeException e) {
					e.printStackTrace();
					break;
				} catch (IchInvalidSessionException e) {
					e.printStackTrace();
					// Message 4104 goes to the handler set by setHandler; it must be set before
					// the stream starts.
					handler.sendEmptyMessage(4104);
					break;
				} catch (IchTryAgainException e) {
					e.printStackTrace();
				} catch (IchStreamNotRunningException e) {
					e.printStackTrace();
					break;
				} catch (IchInvalidArgumentException e) {
					e.printStackTrace();
					break;
				} catch (IchVideoStreamClosedException e) {
					e.printStackTrace();
					break;
				} catch (Exception e) {
					e.printStackTrace();
					break;
				}
			}
			if (streamThread == this)
			{
				previewStarted = false;
				streamThread = null;
			}
		}
	}

	// Names some camera screens use for the methods above.
	public boolean stopPreview()
	{
		return stopRendering();
	}

	public void startPreview()
	{
		startRendering();
	}

	public boolean releasePreview()
	{
		return stopStreamThread();
	}

	public void resumePreview()
	{
		startStreamThread();
	}
}
