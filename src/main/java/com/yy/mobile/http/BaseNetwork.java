/*
 * Turns a Request into a ResponseData. performRequest loops over perform, which sends once, copies
 * the whole body into memory while reporting progress, and gathers the headers into a
 * case-insensitive map. Each attempt builds a client from the shared one with that request's
 * timeouts. The request's own headers are applied before the additional ones, so the additional
 * ones win.
 */
package com.yy.mobile.http;

import com.yy.mobile.http.utils.Utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request.Builder;
import okhttp3.ResponseBody;

/**
 * Sends a request with OkHttp ({@link BaseHttpClient}), retrying failed attempts as its RetryPolicy allows.
 * A response that is not 2xx is an error.
 */
public class BaseNetwork implements Network {

    @Override
    public ResponseData performRequest(Request<?> request) throws RequestError {
        // The loop ends only by returning data or by an exception. Each IOException is logged and
        // passed to the RetryPolicy, whose retry has to throw once attempts run out, or the loop
        // would never stop.
        while (true) {
            try {
                return perform(request, new HashMap<String, String>());
            } catch (IOException e) {
                HttpLog.e(e, "performRequest failed, retry %d url=%s", request.getRetryPolicy().getCurrentRetryCount(), request.getUrl());
                request.getRetryPolicy().retry(new RequestError(e));
            }
        }
    }

    /**
     * One attempt.
     */
    protected ResponseData perform(Request<?> request, Map<String, String> additionalHeaders) throws IOException, RequestError {
        // try-with-resources closes the OkHttp response, and with it the body, on every path,
        // including the RequestError thrown below.
        try (okhttp3.Response response = send(request, additionalHeaders)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            readBody(request, response.body(), out, 0);
            ResponseData data = new ResponseData(response.code(), out.toByteArray(), toMap(response));
            // The body is read before the status check, so a RequestError carries the full error
            // body and the headers.
            if (!response.isSuccessful()) {
                throw new RequestError(data);
            }
            return data;
        }
    }

    protected okhttp3.Response send(Request<?> request, Map<String, String> additionalHeaders) throws IOException {
        // newBuilder keeps the shared client's settings but applies this request's timeouts, read
        // afresh on each attempt; the read and write timeouts both come from getTimeoutMs.
        OkHttpClient client = BaseHttpClient.getOkHttpClient().newBuilder()
                .connectTimeout(request.getConnectTimeoutMs(), TimeUnit.MILLISECONDS)
                .readTimeout(request.getTimeoutMs(), TimeUnit.MILLISECONDS)
                .writeTimeout(request.getTimeoutMs(), TimeUnit.MILLISECONDS)
                .build();
        return client.newCall(createHttpRequest(request, additionalHeaders)).execute();
    }

    protected okhttp3.Request createHttpRequest(Request<?> request, Map<String, String> additionalHeaders) {
        Builder builder = new Builder().url(request.getUrl());
        for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
            builder.header(header.getKey(), header.getValue());
        }
        // header() replaces an earlier value of the same name, so an additional header overrides
        // one set by the request.
        for (Map.Entry<String, String> header : additionalHeaders.entrySet()) {
            builder.header(header.getKey(), header.getValue());
        }
        // Codes 0 and 1 match the values BaseRequest documents; any other code is logged and sent
        // as a GET.
        switch (request.getMethod()) {
            case 0: // GET
                builder.get();
                break;
            case 1: // POST
                builder.post(request.getRequestBody());
                break;
            default:
                HttpLog.e("Unknown request method.");
                builder.get();
                break;
        }
        return builder.build();
    }

    /**
     * Copies the body to out, reporting progress (from offset, of offset + length) when the request has a listener.
     */
    protected void readBody(Request<?> request, ResponseBody body, OutputStream out, long offset) throws IOException {
        // contentLength is -1 when the length is unknown. total then stays -1, so no progress is
        // posted, though the body is still copied.
        long length = body.contentLength();
        long total = length < 0 ? -1 : offset + length;
        long done = offset;
        long lastPercent = -1;
        ByteArrayPool pool = Utils.getByteArrayPool();
        // 4096 is only a minimum; a larger pooled array may come back, and reads then fill it
        // whole.
        byte[] buffer = pool.getBuf(4096);
        try (InputStream in = body.byteStream()) {
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
                done += count;
                // A post is made only when the whole-number percent changes, and total > 0
                // excludes empty bodies. For example, with offset 0, length 10000 and 4096-byte
                // reads, the posts are 40, 81 and then 100.
                if (total > 0 && request.getProgressListener() != null && done * 100 / total != lastPercent) {
                    lastPercent = done * 100 / total;
                    request.postProgress(new ProgressInfo(done, total));
                }
            }
        } finally {
            // Returned in finally, so a failed read still gives the buffer back.
            pool.returnBuf(buffer);
        }
    }

    protected static Map<String, String> toMap(okhttp3.Response response) {
        // CASE_INSENSITIVE_ORDER makes content-type and Content-Type find the same entry.
        // response.header gives the last value of a repeated header, so only that value is kept.
        Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        for (String name : response.headers().names()) {
            headers.put(name, response.header(name));
        }
        return headers;
    }
}
