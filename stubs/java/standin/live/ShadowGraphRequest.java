/*
 * Part of the live platform stand-in, for the Java host the app runs on here: the Facebook SDK opens
 * every Graph connection in chunked streaming mode, which Android's HttpURLConnection allows on a GET
 * but the JDK's refuses ("cannot write to a URLConnection if doOutput=false"). This shadow opens the
 * connection as the SDK does, with the same headers, without that mode.
 */
package standin.live;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

import com.facebook.FacebookSdk;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.facebook.GraphRequest")
public class ShadowGraphRequest {

	@Implementation
	protected static HttpURLConnection createConnection(URL url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		connection.setRequestProperty("User-Agent", "FBAndroidSDK." + FacebookSdk.getSdkVersion());
		connection.setRequestProperty("Accept-Language", Locale.getDefault().toString());
		return connection;
	}
}
