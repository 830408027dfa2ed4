/*
 * Base for OAuth 2 provider descriptions: subclasses give the authorization base URL and the token
 * endpoint. createService wraps this description and a config in an OAuth2Service. Token requests
 * default to POST and to the shared extractor instance; both can be overridden.
 */
package app.oauth;

import com.github.scribejava.core.model.OAuth2AccessToken;
import com.github.scribejava.core.model.OAuthConfig;
import com.github.scribejava.core.model.ParameterList;
import com.github.scribejava.core.model.Verb;
import app.oauth.extractor.AccessTokenExtractor;
import app.oauth.extractor.AccessTokenExtractors;
import app.oauth.service.OAuth2Service;

import java.util.Map;

public abstract class AbstractOAuth2Api implements ServiceFactory<OAuth2Service> {
    @Override
    public OAuth2Service createService(OAuthConfig config) {
        return new OAuth2Service(this, config);
    }

    protected abstract String getAuthorizationBaseUrl();

    /**
     * @return the URL where you should redirect your users
     */
    public String getAuthorizationUrl(OAuthConfig config, Map<String, String> additionalParams) {
        // Starts from the caller's extra parameters, then always adds response_type and client_id;
        // redirect_uri, scope and state are added only when the config value is non-null.
        ParameterList params = new ParameterList(additionalParams);
        params.add("response_type", config.getResponseType());
        params.add("client_id", config.getApiKey());
        String callback = config.getCallback();
        if (callback != null) {
            params.add("redirect_uri", callback);
        }
        String scope = config.getScope();
        if (scope != null) {
            params.add("scope", scope);
        }
        String state = config.getState();
        if (state != null) {
            params.add("state", state);
        }
        // appendTo attaches the parameter list as the query string of the provider's base URL.
        return params.appendTo(getAuthorizationBaseUrl());
    }

    public AccessTokenExtractor<OAuth2AccessToken> getAccessTokenExtractor()
    {
        return AccessTokenExtractors.instance();
    }

    public Verb getAccessTokenVerb()
    {
        return Verb.POST;
    }


    public abstract String getAccessTokenEndpoint();
}
