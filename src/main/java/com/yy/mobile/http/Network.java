/*
 * Turns a request into raw response data, or fails with a RequestError.
 */
package com.yy.mobile.http;

public interface Network {
    ResponseData performRequest(Request<?> request) throws RequestError;
}
