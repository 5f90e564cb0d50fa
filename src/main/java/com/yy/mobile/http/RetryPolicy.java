package com.yy.mobile.http;

public interface RetryPolicy {

    /**
     * In ms, as DefaultRetryPolicy keeps it; it grows with each retry.
     */
    int getCurrentTimeout();

    int getCurrentRetryCount();

    /**
     * Prepares the next attempt; throws the error when no attempt is left.
     */
    void retry(RequestError error) throws RequestError;
}
