package com.yy.mobile.http;

/**
 * An error of a request: no response (with its cause), or a response that is not 2xx.
 */
public class RequestError extends Exception {
    /**
     * Null unless built from a response. When set, it holds the status and body of the non-2xx
     * reply.
     */
    public final ResponseData responseData;

    public RequestError(Throwable cause) {
        super(cause);
        responseData = null;
    }

    public RequestError(String message) {
        super(message);
        responseData = null;
    }

    public RequestError(ResponseData responseData) {
        // responseData must not be null here.
        super("HTTP status " + responseData.statusCode);
        this.responseData = responseData;
    }
}
