/*
 * Wraps a native movie player from the EZMediaPlayer library with playback, seeking, range
 * playback, decoder choice and audio muting. Each public method hands straight to a native
 * do-method with no handle check. The playback state is read from native code on demand and mapped
 * to EZMoviePlayerState. Events return through Listener and through the start and complete
 * listeners passed to play and stop.
 */
package cn.sytalia.mediacodec;

import android.view.Surface;

import java.util.EventListener;

public class EZMoviePlayer {
	private static String TAG = EZMoviePlayer.class.getSimpleName();

	static {
		System.loadLibrary("swscale");
		System.loadLibrary("avutil");
		System.loadLibrary("swresample");
		System.loadLibrary("avcodec");
		System.loadLibrary("avformat");
		System.loadLibrary("avdevice");
		System.loadLibrary("avfilter");
		System.loadLibrary("EZMediaPlayer");

	}
	/**
	 * The declaration order matches the integer codes 0 to 5 that getState maps from dogetState.
	 */
	public enum EZMoviePlayerState
	{
		Inited,
		StatePerpared,
		Playing,
		Paused,
		WillStop,
		Stopped
	};
	public interface Listener extends EventListener
	{
		void onCheckoutInfo(int w,int h,float len);
		void onError(int errorCode, String errorMessage);
		void onPerpare();
		void onPlaying(float pos);
		void onComplete();
		void onStart();
		void onStop();
	}
	public interface onStartListener
	{
		public void onStart();
	}
	public interface onCompleteListener
	{
		public void onComplete();
	}
	/**
	 * Set by docreate in the constructor. finalize treats -1 as already released.
	 */
	protected long objectPointer;
	protected Listener listener;
	
	public EZMoviePlayer()
	{
		objectPointer = docreate();
	}
	
	public void finalize()
	{
		if (-1 == objectPointer){
			return ;
		}
		// super.finalize runs before the native release. Its failure is only printed, so dodestory
		// still runs.
		try {
			super.finalize();
		} catch (Throwable e) {
			e.printStackTrace();
		}
		dodestory();
		objectPointer = -1;
	}
	
	public EZMoviePlayerState getState()
	{
		EZMoviePlayerState state = EZMoviePlayerState.Inited;
		int nState = dogetState();
		// Example: a native 3 becomes Paused. Any value outside 0 to 5 falls to default and keeps
		// the initial Inited.
		switch (nState) {
		case 0:
			state = EZMoviePlayerState.Inited;
			break;
		case 1:
			state = EZMoviePlayerState.StatePerpared;
			break;
		case 2:
			state = EZMoviePlayerState.Playing;
			break;
		case 3:
			state = EZMoviePlayerState.Paused;
			break;
		case 4:
			state = EZMoviePlayerState.WillStop;
			break;
		case 5:
			state = EZMoviePlayerState.Stopped;
			break;
		default:
			break;
		}		
		return state;
	}
	public void pause()
	{
		dopause();
	}
	public boolean perpare()
	{
		return doperpare();
	}
	public void play()
	{
		doplay();
	}
	public void resume()
	{
		doresume();
	}
	public void setListener(Listener l)
	{
		listener = l;
		dosetListener(l);
	}
	public void setMovie(String filePath)
	{
		dosetMovie(filePath);
	}
	public void setSurface(Surface s)
	{
		dosetSurface(s);
	}
	public void stop()
	{
		dostop();
	}
	public void rewind()
	{
		dorewind();
	}
	public boolean seekTo(float time)
	{
		return doseekTo(time);
	}
	public void playBetween(float from,float to)
	{
		doplayBetween(from, to);
	}
	public void shutdown()
	{
		doshutdown();
	}
	public void setSoftCoder(boolean soft)
	{
		dosetCoder(soft);
	}
	public void disableAudio(boolean disable)
	{
		doDisableAudio(disable);
	}
	/**
	 * The start listener is registered before doplay, so native code can report this start to it.
	 */
	public void play(onStartListener l)
	{
		dosetOnStartListener(l);
		doplay();
	}
	/**
	 * Stopping uses the same order: the complete listener is set before dostop.
	 */
	public void stop(onCompleteListener l)
	{
		dosetOnCompleteListener(l);
		dostop();
	}
	protected native int dogetState();
	protected native boolean doseekTo(float pos);
	protected native void doshutdown();
	protected native void dosetSurface(Surface s);
	protected native boolean doperpare();
	protected native void dosetListener(Listener l);
	protected native void dosetMovie(String filePath);
	protected native void dopause();
	protected native void doplay();
	protected native void doplayBetween(float from,float to);
	protected native void doresume();
	protected native void dorewind();
	protected native void dostop();
	protected native void dosetCoder(boolean soft);
	protected native void doDisableAudio(boolean disable);
	protected native void dosetOnStartListener(onStartListener l);
	protected native void dosetOnCompleteListener(onCompleteListener l);
	native protected long docreate();
	native protected void dodestory();
}
