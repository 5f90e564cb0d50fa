/*
 * Holds one OkHttpClient for the whole process. Callers can inject their own client with
 * initOkHttpClient. Otherwise getOkHttpClient builds a default on first use, with 10-second
 * connect, read and write timeouts, a dispatcher running on the shared IO thread pool, retry on
 * connection failure, a TraceIdInterceptor and OkHttpDns.
 */
package com.yy.mobile.http;

import com.yy.mobile.http.interceptor.TraceIdInterceptor;
import com.yy.mobile.util.taskexecutor.YYTaskExecutorHelper;

import java.util.concurrent.TimeUnit;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

public class BaseHttpClient {


    private static OkHttpClient okHttpClient = null;

    private static OkHttpClient initDefaultOkhttp() {
        try {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.connectTimeout(10 * 1000, TimeUnit.MILLISECONDS);
            builder.readTimeout(10 * 1000, TimeUnit.MILLISECONDS);
            builder.writeTimeout(10 * 1000, TimeUnit.MILLISECONDS);
            builder.dispatcher(new Dispatcher(YYTaskExecutorHelper.INSTANCE.getIOThreadPool()));
            builder.retryOnConnectionFailure(true);
            builder.addInterceptor(new TraceIdInterceptor());
            //add dns
            return builder.dns(OkHttpDns.getInstance()).build();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Ignores null. A non-null client replaces the current one, even a default that
     * getOkHttpClient has already built.
     */
    public static void initOkHttpClient(OkHttpClient okHttpClient) {
        if (okHttpClient != null) {
            BaseHttpClient.okHttpClient = okHttpClient;
        }
    }

    /**
     * Double-checked locking lets only the first caller build the default client. A failure while
     * building surfaces as a RuntimeException.
     */
    public static OkHttpClient getOkHttpClient() {
        if (null == okHttpClient) {
            synchronized (BaseHttpClient.class) {
                if (null == okHttpClient) {
                    okHttpClient = initDefaultOkhttp();
                }
            }
        }
        return okHttpClient;
    }
}
