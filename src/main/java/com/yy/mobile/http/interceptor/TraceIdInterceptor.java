package com.yy.mobile.http.interceptor;

import com.yy.mobile.http.time.UUIDManager;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Adds a trace id (a UUID and the yyyyMMddHHmm time) to every request.
 */
public class TraceIdInterceptor implements Interceptor {
    public static final String HEADER_TRACE_ID = "traceid";

    @Override
    public Response intercept(Chain chain) throws IOException {
        // header() replaces rather than adds, so a request never carries two traceid values.
        Request request = chain.request().newBuilder()
                .header(HEADER_TRACE_ID, UUIDManager.INSTANCE.getTraceId())
                .build();
        return chain.proceed(request);
    }
}
