/*
 * Stand-in for xUtils 3's HTTP error (org.xutils, not served by the registry): a reply whose status is
 * not 2xx, with the status code, the status message and the reply body.
 */
package org.xutils.ex;

import java.io.IOException;

public class HttpException extends IOException {
    private final int code;
    private String result;

    public HttpException(int code, String detailMessage) {
        super(detailMessage);
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }
}
