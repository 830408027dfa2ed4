/*
 * Stand-in for xUtils 3's request description (org.xutils, not served by the registry): a URL and the
 * body parameters, sent form-urlencoded by org.xutils.HttpManager.
 */
package org.xutils.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class RequestParams {
    private final String uri;
    private final List<String[]> bodyParams = new ArrayList<>();

    public RequestParams(String uri) {
        this.uri = uri;
    }

    public String getUri() {
        return uri;
    }

    public void addBodyParameter(String name, String value) {
        bodyParams.add(new String[]{name, value});
    }

    /** The body parameters as application/x-www-form-urlencoded text. */
    public String toFormBody() {
        StringBuilder body = new StringBuilder();
        try {
            for (String[] p : bodyParams) {
                if (body.length() > 0) body.append('&');
                body.append(URLEncoder.encode(p[0], "UTF-8")).append('=')
                        .append(p[1] == null ? "" : URLEncoder.encode(p[1], "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return body.toString();
    }

    @Override
    public String toString() {
        return uri;
    }
}
