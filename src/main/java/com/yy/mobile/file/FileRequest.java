package com.yy.mobile.file;

/**
 * Comparable so the processor's priority queue can order requests.
 */
public interface FileRequest<T> extends Comparable<FileRequest<T>> {
    public static enum Priority {
        LOW,
        NORMAL,
        HIGH
    }

    public void setTag(Object tag);

    public Object getTag();

    public void finish(final String tag);

    /**
     * DefaultFileProcessor.add sets this before queueing.
     */
    public void setRequestProcessor(FileProcessor processor);

    public FileProcessor getRequestProcessor();

    /**
     * Assigned by the processor on add, rising with each add.
     */
    public void setSequence(int sequence);

    public int getSequence();

    public String getKey();

    /**
     * DefaultFileProcessor.cancelAll calls this on requests still in its current set.
     */
    public void cancel();

    public boolean isCanceled();

    public Priority getPriority();

    public void setPriority(Priority priority);


    /**
     * 获取解析出的返回对象，但是不推荐使用，Listener获取的结果是异步的。
     */
    public FileResponse<T> getResponse();

    /**
     * Subclasses must implement this to parse the response data
     * into the response object.
     *
     * @param response Response data of the request
     */
    public void parseDataToResponse(FileResponseData response) throws FileRequestException;

    /**
     * Notifies the request processor that this response has finished.
     */
    public void postResponse();

    public void postResponse(Runnable runnable);
    /**
     * Delivers the error of this request.
     */
    public void postError(FileRequestException fileRequestException);

    public void postProgress(FileProgressInfo info);

    /**
     * Mark this request as having a response delivered on it.
     */
    public void markDelivered();

    /**
     * Returns true if this request has had a response delivered for it.
     */
    public boolean hasHadResponseDelivered();

    /**
     * Getter
     */
    public FileResponseListener getSuccessListener();

    /**
     * Setter
     */
    public void setSuccessListener(FileResponseListener<T> successListener);

    /**
     * Getter
     */
    public FileResponseErrorListener getErrorListener();

    /**
     * Setter
     */
    public void setErrorListener(FileResponseErrorListener errorListener);

    /**
     * Getter
     */
    public FileProgressListener getProgressListener();

    /**
     * Setter
     */
    public void setProgressListener(FileProgressListener progressListener);

    /**
     * FilePutRequest returns null on failure here, while FileGetRequest throws.
     */
    public FileResponseData performRequest() throws FileRequestException;

}
