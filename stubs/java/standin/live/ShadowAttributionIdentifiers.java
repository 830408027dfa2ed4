/*
 * Stand-in for Google Play services' advertising-id service, which the Facebook SDK binds to when
 * the app starts (AppEventsLogger/publishInstall). This host has no Play services: the SDK is told
 * there is no such service, as on a phone without them, instead of waiting forever for a binder
 * that never comes (which used up the AsyncTask threads the Graph requests run on).
 */
package standin.live;

import android.content.Context;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.facebook.internal.AttributionIdentifiers")
public class ShadowAttributionIdentifiers {

	@Implementation
	protected static Object getAndroidIdViaService(Context context) {
		return null;
	}
}
