/*
 * Builds a download request that skips the cache and writes the response to a file through a
 * download network. With allowResume the network continues an existing download, otherwise it
 * starts a plain one. An empty or null path is only logged, leaving the network, cache flag and
 * retry policy unset here.
 */
package com.yy.mobile.http;

public class DownloadRequest<T> extends StringQueryRequest {
	/**
	 * @param allowResume 支持断点续传
	 */
	public DownloadRequest(String url, String downloadFilePath, ResponseListener responseListener, ResponseErrorListener errorListener,
                           ProgressListener progressListener, boolean allowResume) {
		super(new NoCache(), url,  responseListener, errorListener);
		mProgressListener = progressListener;
		
		// The network, cache flag and retry policy are all configured only when a path is given.
		if(downloadFilePath == null || downloadFilePath.length() == 0){
			HttpLog.e("DownloadFilePath is empty.");
		} else {
			if (allowResume) {
				mNetwork = new DownloadContinueNetwork(downloadFilePath);
			} else {
				mNetwork = new DownloadNetwork(downloadFilePath);
			}
			setShouldCache(false);
			setRetryPolicy(new DefaultRetryPolicy(5000, 2, 1.0F));
		}
	}
	
	/**
	 * Reports this request under the "HighTraffic" threshold type with a threshold of 2.
	 */
	@Override
	public String getThresholdType() {
		return "HighTraffic";
	}

	@Override
	public int getThreshold() {
		return 2;
	}
}
