package com.yy.mobile.file;

import android.content.Context;
import android.os.Handler;

import com.yy.mobile.http.ByteArrayPool;

/**
 * Runs file requests and delivers their results through its handler.
 */
public interface FileProcessor {

    /**
     * Results, errors and progress of every request are posted to this handler, so it must be set
     * before requests run.
     */
    void setHandler(Handler handler);

    Handler getHandler();

    ByteArrayPool getByteArrayPool();

    void cancelAll(FileRequestFilter filter);

    void cancelAll(Object tag);

    FileRequest add(FileRequest request);

    void finish(FileRequest request);

    Context getContext();
}
