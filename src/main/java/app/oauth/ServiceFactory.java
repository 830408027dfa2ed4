/*
 * Builds a service of type T from an OAuthConfig.
 */
package app.oauth;

import com.github.scribejava.core.model.OAuthConfig;
import app.oauth.service.OAuthApi;

public interface ServiceFactory<T extends OAuthApi> {
    T createService(OAuthConfig config);
}
