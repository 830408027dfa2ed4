/*
 * Part of the live platform stand-in: the Facebook SDK's Graph host is fixed to https://graph.<domain>;
 * this shadow of its ServerProtocol reads the Graph base URL from the setting "facebook.graph.url"
 * (set by LivePlatformStandIn.start()), and keeps the SDK's own value when it is not set.
 */
package standin.live;

import com.facebook.FacebookSdk;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.facebook.internal.ServerProtocol")
public class ShadowServerProtocol {

	@Implementation
	protected static String getGraphUrlBase() {
		// An empty setting still replaces the host.
		String base = System.getProperty("facebook.graph.url");
		return base != null ? base : "https://graph." + FacebookSdk.getFacebookDomain();
	}
}
