/*
 * Rewrites each request, when the device reports no network, to carry a cache control that accepts
 * a cached response up to 30 seconds old; with a network the request passes on unchanged to the
 * next interceptor.
 */
package com.yy.mobile.http.interceptor;

import com.yy.mobile.config.BasicConfig;
import com.yy.mobile.util.NetworkUtils;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.CacheControl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class CacheInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        if (!NetworkUtils.isNetworkAvailable(BasicConfig.getInstance().getAppContext())) {
            //无网络时允许使用30秒内的缓存
            request = request.newBuilder().cacheControl(new CacheControl.Builder().maxAge(30, TimeUnit.SECONDS).build())
                    .build();
        }
        return chain.proceed(request);
    }
}
