// Stand-in for Google Play services' advertising-id service, which the served Facebook SDK binds
// to from AppEventsLogger.activateApp (an ad service, not rebuilt). Under Robolectric the binding
// never answers, so each app start left an AsyncTask thread waiting for ever until the AsyncTask
// pool was used up; here the SDK simply gets no advertising id, as on a phone without that service.
package standin.facebook;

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
