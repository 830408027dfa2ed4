/*
 * Wraps one ICatchPancamSession for the panorama camera. prepareSession creates a new session and
 * prepares it over the given transport, using a black background and the screen's pixel density.
 * destroySession releases that session. Both methods log the result and return false when the
 * library call throws.
 */
package panorama;

import android.content.res.Resources;
import android.util.DisplayMetrics;

import app.logging.FileLogger;

import com.evsalor.pancam.customer.ICatchPancamSession;
import com.evsalor.pancam.customer.type.ICatchGLColor;
import com.evsalor.pancam.customer.type.ICatchGLDisplayPPI;
import com.evsalor.reliant.customer.exception.IchInvalidSessionException;
import com.evsalor.reliant.customer.exception.IchTransportException;

//获取session
public class PanoramaSession {
	private static final String tag = "f";
	private ICatchPancamSession session;

	public boolean destroySession(){


		boolean ret = false;
		// If prepareSession was never called, nothing is logged and false is returned.
		if(session != null) {
			try{
				ret = session.destroySession();
			}catch(IchInvalidSessionException e){

				e.printStackTrace();
			}
			FileLogger.logDebug(tag, "ICatchPancamSession destroyPanoramaSession ret=" + ret );
		}

		return ret;

	}

	public ICatchPancamSession getSession(){
		return session;
	}

	public boolean prepareSession(app.camera.transport.Transport transport){
		// Each call creates a fresh session and overwrites the field, whatever was held before.
		this.session = ICatchPancamSession.createSession();
		// The system Resources give whole-screen metrics without a Context; xdpi and ydpi are
		// physical pixels per inch on each axis.
		DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
		ICatchGLDisplayPPI ppi = new ICatchGLDisplayPPI(dm.xdpi, dm.ydpi);
		boolean ret = false;
		try {
			// If the transport throws, ret stays false but the new session stays held, so
			// getSession still returns it.
			ret = session.prepareSession(transport, ICatchGLColor.BLACK, ppi);
		} catch (IchTransportException e) {
			e.printStackTrace();
		}

		FileLogger.logDebug(tag, "ICatchPancamSession preparePanoramaSession ret=" + ret );
		return ret;

	}



}
