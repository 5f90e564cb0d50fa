/*
 * Drains a shared blocking queue on a background-priority thread. For each request it runs
 * performRequest, then parseDataToResponse, then markDelivered and postResponse, and any failure
 * becomes postError. The thread returns only from a take() that is interrupted while the quit flag
 * is set.
 */
package com.yy.mobile.file;

import android.os.Process;

import com.yy.mobile.util.log.MLog;

import java.util.concurrent.BlockingQueue;

/**
 * A thread taking file requests from the queue and running them one by one.
 */
public class FileDispatcher extends Thread {
    private final BlockingQueue<FileRequest> mQueue;
    private final FileProcessor mProcessor;
    private volatile boolean mQuit = false;

    public FileDispatcher(BlockingQueue<FileRequest> queue, String name, FileProcessor processor) {
        super(name + "-FileDispatcher");
        mQueue = queue;
        mProcessor = processor;
    }

    public void quit() {
        mQuit = true;
        // The flag is set before the interrupt; the interrupt wakes take(), and without the flag
        // the loop would treat the wake-up as spurious and keep waiting.
        interrupt();
    }

    @Override
    public void run() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        while (true) {
            FileRequest request;
            try {
                request = mQueue.take();
            } catch (InterruptedException e) {
                if (mQuit) {
                    return;
                }
                continue;
            }
            try {
                if (request.isCanceled()) {
                    request.finish("file-discard-cancelled");
                    continue;
                }
                FileResponseData data = request.performRequest();
                // Null data is turned into a FileRequestException, so it reaches the error
                // listener like any other failure.
                if (data == null) {
                    throw new FileRequestException("No data for " + request.getKey());
                }
                request.parseDataToResponse(data);
                request.markDelivered();
                request.postResponse();
            } catch (FileRequestException e) {
                request.postError(e);
            } catch (Exception e) {
                MLog.error("FileDispatcher", "Unhandled exception " + request, e);
                request.postError(new FileRequestException(e));
            }
        }
    }
}
