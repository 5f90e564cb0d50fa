/*
 * String params become plain form parts placed ahead of the file parts. Each file is sent as
 * application/octet-stream under its own file name. The built body is wrapped so that each chunk
 * written to the sink is counted. The count and the body's contentLength are pushed as progress
 * whenever a ProgressListener is set.
 */
package com.yy.mobile.http;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

/**
 * multipart/form-data POST of the string params and the files, reporting the bytes sent.
 */
public class MultipartPostRequest extends AbstractUploadRequest<String> {

    public MultipartPostRequest(String url, RequestParam params, ResponseListener<String> listener,
                                ResponseErrorListener errorListener) {
        super(url, params, listener, errorListener);
    }

    public MultipartPostRequest(String url, RequestParam params, ResponseListener<String> listener,
                                ResponseErrorListener errorListener, ProgressListener progressListener) {
        super(url, params, listener, errorListener, progressListener);
    }

    @Override
    public RequestBody getRequestBody() {
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Map.Entry<String, String> entry : mRequestParam.getUrlParams().entrySet()) {
            builder.addFormDataPart(entry.getKey(), entry.getValue());
        }
        for (Map.Entry<String, File> entry : mRequestParam.getFileParams().entrySet()) {
            File file = entry.getValue();
            // The part's file name comes from the File itself, not from the parameter key.
            builder.addFormDataPart(entry.getKey(), file.getName(),
                    RequestBody.create(MediaType.parse("application/octet-stream"), file));
        }
        final MultipartBody body = builder.build();
        return new RequestBody() {
            @Override
            public MediaType contentType() {
                return body.contentType();
            }

            @Override
            public long contentLength() throws IOException {
                return body.contentLength();
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                final long total = contentLength();
                // Every write passes through this forwarding sink, which adds the chunk's size to
                // a running count before reporting it.
                BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
                    long written;

                    @Override
                    public void write(Buffer source, long byteCount) throws IOException {
                        // Counting happens after the write succeeds, so the reported progress is
                        // the bytes already handed to the sink.
                        super.write(source, byteCount);
                        written += byteCount;
                        if (mProgressListener != null) {
                            pushProgress(written, total);
                        }
                    }
                });
                body.writeTo(counting);
                // The buffered wrapper can hold bytes, so flushing pushes them through the counter
                // into sink before writeTo returns.
                counting.flush();
            }
        };
    }
}
