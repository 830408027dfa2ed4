/*
 * Wraps a native player loaded from the EZ360Cam library. The constructor asks native code for a
 * handle, and the native methods for source, decoding, cache, transport, sample rate, playback and
 * capture act on the player behind that handle. Callbacks come back through Listener for lifecycle
 * events and through onSampleDataLisener for captured samples. finalize releases the native player
 * once and resets the handle to -1.
 */
package cn.sytalia.Media;

import android.media.MediaFormat;

import java.util.ArrayList;
import java.util.EventListener;

public class Player {

	static {
		System.loadLibrary("EZ360Cam");
	}    

    /*
     * 外部封装的播放器指针
     */
    private long objectPointer = -1L;
    
    /*
     * 封装播放器状态
     */
    public enum PlayerState {
    	Inited, StatePerpared, Playing, Paused, WillStop, Stopped
    }
    
    /**
     * Native factory whose result becomes objectPointer. The field holds -1 before this runs and
     * again after finalize releases the player.
     */
    private native long create();
    
    /*
     * 外部封装的播放器指针
     */
    public long getObjectPointer() {
    	return objectPointer;
    }

	public Player() {
		objectPointer = create();
	}

	@Override
	public void finalize() throws Throwable {
		// A handle of -1 means nothing is left to release. Returning here also skips
		// super.finalize.
		if (-1 == objectPointer){
			return;
		}
		destory();
		objectPointer = -1;
		super.finalize();
	}

	private native void destory();
	
	/*
	 * 设置回调接口
	 */
	public  native void setListener(Listener listener);
	
	/*
	 * 解码控制
	 */
	public  native void enableSoftDecoder(boolean enabled);
	
	/*
	 * 设置播放地址
	 */
	public native void setMovie(String path);

	/*
	 * 设置缓存大小
	 */
	public native void setCacheSize(int size);
	
	/*
	 * 设置传输模式
	 */
    public native void setTransport(String transport);

    /*
     * 设置播放器音频输出采样率
     */
    public native void setAudioSampleRate(int sampleRate);

    public native int state();

    public native void pause();
    
    public native void play();
    public interface onPlayListener
    {
    	void onPlay();
    }
    private native void setOnPlayListener(onPlayListener l);
    /**
     * The callback is registered before play() runs, so it is already in place when playback
     * starts.
     */
    public void play(onPlayListener l)
    {
    	setOnPlayListener(l);
    	play();
    }
    
    public native void resume();
    
    public native void stop();
    private native void setOnStopListener(onStopListener l);
    public interface onStopListener
    {
    	void onStop();
    }
    public void stop(onStopListener l)
    {
    	setOnStopListener(l);
    	stop();
    }

    public interface onCompleteListener
    {
    	void onComplete();
    }
    
	/*
	 * 回调接口列表
	 */
	public  interface Listener extends EventListener {

		public void onError(int errorCode, String errorMessage);

		public void onPerpare();

		public void onPlay();

		public void onStop();

		public void onPlaying(float time);

		public void onComplete();
		
		public void onCheckoutInfo(ArrayList infos);
	}
    
	public  interface onSampleDataLisener {
		public void onSampleData(MediaFormat format, byte[] sampleData, float time);
	}
    
	/**
	 * Captured samples arrive through listener as raw bytes together with their MediaFormat and a
	 * float time.
	 */
	public  native void startCapture(onSampleDataLisener  listener);
	
	public  native void stopCapture();
}
