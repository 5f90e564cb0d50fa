package com.yy.mobile.http;

public class DefaultRetryPolicy implements RetryPolicy {
    private int mCurrentTimeoutMs;
    private int mCurrentRetryCount;
    private final int mMaxNumRetries;
    private final float mBackoffMultiplier;

    /**
     * @param initialTimeoutMs  timeout of the first attempt
     * @param maxNumRetries     attempts after the first one
     * @param backoffMultiplier each retry's timeout grows by this part of the last one
     */
    public DefaultRetryPolicy(int initialTimeoutMs, int maxNumRetries, float backoffMultiplier) {
        mCurrentTimeoutMs = initialTimeoutMs;
        mMaxNumRetries = maxNumRetries;
        mBackoffMultiplier = backoffMultiplier;
    }

    @Override
    public int getCurrentTimeout() {
        return mCurrentTimeoutMs;
    }

    @Override
    public int getCurrentRetryCount() {
        return mCurrentRetryCount;
    }

    @Override
    public void retry(RequestError error) throws RequestError {
        mCurrentRetryCount++;
        // The timeout grows before the limit check. Example: 2500 ms with multiplier 1 gives 5000,
        // then 10000.
        mCurrentTimeoutMs += (int) (mCurrentTimeoutMs * mBackoffMultiplier);
        // With maxNumRetries 1, the first retry() passes (count 1) and the second throws (count
        // 2). That makes 1 + maxNumRetries attempts in all.
        if (mCurrentRetryCount > mMaxNumRetries) {
            throw error;
        }
    }
}
