/*
 * Exposes a native media player built on FFmpeg libraries; the native player is created only on
 * Android Lollipop or later. On older systems the handle stays -1, so every public call returns
 * early and perpare returns false. Public methods check the handle, update a Java-side integer
 * state and pass the call to the matching native do-method.
 */
package cn.sytalia.mediacodec;

import android.os.Build;
import android.view.Surface;

/**
 * 说明：对外提供播放器的创建、销毁、操作和设置等接口
 * */
public class EZMediaPlayer {
	private static String TAG = EZMediaPlayer.class.getSimpleName();

	static {
		System.loadLibrary("swscale");
		System.loadLibrary("avutil");
		System.loadLibrary("swresample");
		System.loadLibrary("avcodec");
		System.loadLibrary("avformat");
		System.loadLibrary("avdevice");
		System.loadLibrary("avfilter");
		// The player library loads only from API level 21. The constructor applies the same check
		// before calling docreate.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) 
		{
			System.loadLibrary("EZMediaPlayer");
		}
	}
	
	protected long objectPointer = -1;
	
	public EZMediaPlayer()
	{
		state = 0;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			objectPointer = docreate();
		}
	}
	
	public void finalize()
	{
		if (-1 == objectPointer){
			return ;
		}
		dodestory();
		objectPointer = -1;
	}	

	protected EZMediaPlayerListener listener;
	/**
	 * Java-side code only, never read back from native. It is 0 at construction, 2 after play or
	 * resume, 3 after pause and 4 after stop.
	 */
	protected int state;
	
	public void checkoutInfos()
	{
		if (-1 == objectPointer){
			return ;
		}		
		docheckoutInfos();
	}
	public void pause()
	{
		if (-1 == objectPointer){
			return ;
		}		
		state = 3;
		dopause();
	}
	public boolean perpare()
	{
		if (-1 == objectPointer){
			return false;
		}
		return doperpare();
	}
	public void play()
	{
		if (-1 == objectPointer){
			return ;
		}
		// While state is 2, repeated play calls are ignored. doplay runs again only after pause or
		// stop has changed the state.
		if (2 == state)
		{
			return ;
		}
		state = 2;
		doplay();
	}
	public void resume()
	{
		if (-1 == objectPointer){
			return ;
		}		
		doresume();
		state = 2;
	}
	public void setListener(EZMediaPlayerListener l)
	{
		if (-1 == objectPointer){
			return ;
		}		
		listener = l;
		dosetListener(l);
	}
	public void setMovie(String filePath)
	{
		if (-1 == objectPointer){
			return ;
		}		
		dosetMovie(filePath);
	}
	public void setSurface(Surface s)
	{
		if (-1 == objectPointer){
			return ;
		}		
		dosetSurface(s);
	}
	public void stop()
	{
		if (-1 == objectPointer){
			return ;
		}		
		state = 4;
		dostop();
	}
	
	protected native void dosetSurface(Surface s);
	protected native void docheckoutInfos();
	protected native boolean doperpare();
	protected native void dosetListener(EZMediaPlayerListener l);
	protected native void dosetMovie(String filePath);
	protected native void dopause();
	protected native void doplay();
	protected native void doresume();
	protected native void dostop();
	native protected long docreate();
	native protected void dodestory();
}
