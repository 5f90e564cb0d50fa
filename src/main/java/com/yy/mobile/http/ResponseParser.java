package com.yy.mobile.http;

/**
 * Turns a response body into the caller's result.
 */
public interface ResponseParser<T, R> {
    /**
     * May throw any Exception, so every caller has to handle it.
     */
    R parse(T content) throws Exception;
}
