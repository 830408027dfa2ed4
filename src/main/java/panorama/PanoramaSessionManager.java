/*
 * Process-wide owner of one panorama session and the controls built on it. createSession prepares
 * a PanoramaSession over an IP transport. Only on success does it build the capture, preview and
 * stream controls, all sharing that session. destroySession releases the session and drops it. The
 * getters keep returning the controls from the last successful createSession, even after
 * destroySession.
 */
package panorama;

import app.logging.FileLogger;
import control.PlaybackControl;
import control.PreviewControl;
import control.StreamControl;

public class PanoramaSessionManager {

	private static final String tag = "d";

	private static PanoramaSessionManager instance = null;

	private PanoramaSession panoramaSession;

	private StreamControl streamControl;


	private PreviewControl previewControl;//播放控制


	private PlaybackControl captureControl;//抓拍控制


	private PanoramaSessionManager(){}

	/**
	 * Synchronized so concurrent first calls still create a single instance.
	 */
	public static synchronized PanoramaSessionManager getInstance(){
		if (PanoramaSessionManager.instance == null){
			PanoramaSessionManager.instance = new PanoramaSessionManager();
		}
		return PanoramaSessionManager.instance;
	}



	public boolean destroySession(){
		FileLogger.logDebug(tag, "begin destroyPanoramaSession");
		boolean ret = false;
		if(panoramaSession != null){
			ret = panoramaSession.destroySession();
			// Dropping the reference makes a second call return false without touching the old
			// session.
			panoramaSession = null;
		}
		FileLogger.logDebug(tag, "end destroyPanoramaSession ret=" + ret);
		return ret;
	}

	public StreamControl getStreamControl(){
		return streamControl;
	}


	public PreviewControl getPreviewControl(){
		return previewControl;
	}

	public PlaybackControl getCaptureControl(){
		return captureControl;
	}


	/**
	 * Requires a prepared panoramaSession; all three controls receive the same
	 * ICatchPancamSession.
	 */
	void initControls(){
		this.captureControl  = new PlaybackControl(this.panoramaSession.getSession());
		this.previewControl  = new PreviewControl(this.panoramaSession.getSession());
		this.streamControl = new StreamControl(this.panoramaSession.getSession());
	}


	/**
	 * 创建并准备 session，成功后初始化各控制器
	 */
	public boolean createSession(){
		panoramaSession = new PanoramaSession();
        // The camera address comes from the system property pancam.camera.address, or the literal
        // default when it is unset.
        app.camera.transport.Transport transport = new app.camera.transport.IpTransport(System.getProperty("pancam.camera.address", "192.168.1.1"));

		boolean ret = panoramaSession.prepareSession(transport);
		// On failure panoramaSession stays assigned, so a later destroySession still releases it.
		if (ret) {
			initControls();
		}
		return ret;
	}

}
