/*
 * Uploads a file, or the byte range from mStart to mEnd within it, as the body of an OkHttp
 * request. The constructor sets the range end to the file length. setStart and setEnd can narrow
 * it before the body is built. getRequestBody streams the range through a progress-reporting
 * entity into memory and keeps the bytes in mRequestBodyByte. getRequestBodyByte reuses those
 * bytes, or reads the range itself if no body has been built yet.
 */
package com.yy.mobile.http;

import android.text.TextUtils;

import com.yy.mobile.http.form.RandomProgressStreamEntity;
import com.yy.mobile.http.form.RandomStreamToByte;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class FileUploadRequest<T> extends AbstractUploadRequest {
    protected File mFile;

    public FileUploadRequest(String url, RequestParam params,
                             ResponseListener<T> listener, ResponseErrorListener errorListener, File file) {
        this(url, params, listener, errorListener, null, file);
    }

    public FileUploadRequest(String url, RequestParam params,
                             ResponseListener<T> listener, ResponseErrorListener errorListener,
                             ProgressListener progressListener, File file) {
        super(url, params, listener, errorListener, progressListener);
        mFile = file;

        // With no file the end stays 0, and getRequestBody then fails to open a stream and returns
        // null.
        if (mFile != null) {
            mEnd = mFile.length();
        }
    }
    private String tag = "FileUploadRequest";
    protected String mContentType = "application/octet-stream";
    protected String mCharset = "utf-8";
    protected long mStart;
    protected long mEnd;

    @Override
    public RequestBody getRequestBody() {
        RandomProgressStreamEntity entity = null;
        // Any failure here, including a missing file, leaves entity null, so the method returns
        // null instead of a body.
        try {
            FileInputStream inputStream = new FileInputStream(mFile);
            entity = new RandomProgressStreamEntity(inputStream, this, mFile, mStart, mEnd);
        }catch (Throwable e){
            HttpLog.e(e, "FilePostRequest getPostEntity error.");
        }finally {
            try {
                if(entity != null) {
                    entity.consumeContent();
                }
            } catch (IOException e) {
                HttpLog.e(e, "FilePostRequest consumeContent error.");
            }
        }
        if(entity == null){
            return null;
        }
        RequestBody body = null;
        // The buffer is presized from the entity's content length, so the whole range is held in
        // memory.
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream((int) entity.getContentLength());
        try {
            entity.writeTo(outputStream);
            // A non-empty Content-Type header takes priority over mContentType and also replaces
            // it for later calls.
            if (getHeaders().get("Content-Type") != null && !TextUtils.isEmpty(getHeaders().get("Content-Type").toString()))
                mContentType = getHeaders().get("Content-Type").toString();
            mRequestBodyByte = outputStream.toByteArray();
            // The media type joins the two fields, for example "application/octet-stream;
            // charset=utf-8" with the defaults.
            body = RequestBody.create(MediaType.parse(mContentType + "; charset=" + mCharset), mRequestBodyByte);
        } catch (Throwable e) {
            HttpLog.e(tag, e);
        } finally {
            try {
                outputStream.close();
            } catch (Throwable e) {
                HttpLog.e(tag, e);
            }
        }
        return body;
    }

    public void setContentType(String contentType) {
        mContentType = contentType;
    }

    public void setCharset(String mCharset) {
        this.mCharset = mCharset;
    }

    public void setStart(long start) {
        mStart = start;
    }

    protected byte[] mRequestBodyByte;
    /**
     * The range is read only on the first call when getRequestBody has not already filled the
     * cache. On a read error it logs and returns null.
     */
    public byte[] getRequestBodyByte(){
        if(mRequestBodyByte == null){
            try {
                RandomStreamToByte bayteToStream = new RandomStreamToByte(mFile, mStart, mEnd);
                mRequestBodyByte = bayteToStream.writeTo();
            } catch (Throwable e) {
                HttpLog.e(tag, "getRequestBodyByte " + e);
            }
        }
        return mRequestBodyByte;
      }
    
    /**
     * setEnd clamps against the current mStart, so call setStart first. For example, with mStart
     * 100, setEnd(50) stores 100. With mStart 0 and a 1000-byte file, setEnd(0) stores 1000,
     * because 0 means up to the end of the file.
     */
    public void setEnd(long end){
        if (end < mStart) {
            end = mStart;
        }
 
        if (end == 0 && mFile != null) {
            end = mFile.length();
        }
       mEnd = end;
    }
}
