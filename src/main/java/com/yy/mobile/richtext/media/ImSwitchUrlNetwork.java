/*
 * Turns the app's request objects into OkHttp requests: method 0 becomes GET, 1 becomes POST with
 * the request body, and any other value is logged and sent as GET. On a GET retry the URL passes
 * through switchToBackupHost, which swaps between two host keywords, while POST keeps its URL on
 * every attempt.
 */
package com.yy.mobile.richtext.media;

import com.yy.mobile.http.BaseNetwork;
import com.yy.mobile.http.HttpLog;
import com.yy.mobile.util.log.MLog;

import java.util.Map;

import okhttp3.Request;

/**
 * 切换线路的类
 */
public class ImSwitchUrlNetwork extends BaseNetwork {
    @Override
    protected Request createHttpRequest(com.yy.mobile.http.Request<?> request, Map<String, String> additionalHeaders) {
        Request.Builder builder = new Request.Builder();

        String url = request.getUrl();
        switch (request.getMethod()) {
            case 0: // GET
                // A retry count above zero means this is not the first attempt, so the alternate
                // host is used.
                if (request.getRetryPolicy().getCurrentRetryCount() > 0) {
                    url = switchToBackupHost(url);
                }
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

        builder.url(url);

        return builder.build();
    }

    public static String switchToBackupHost(String url) {
        if (url != null) {
            // Because dx is checked first, a URL holding both keywords only has dx swapped. A call
            // turns a/dximscreenshot/b into a/wtimscreenshot/b, and a second call turns it back.
            // Null passes through.
            if (url.indexOf("dximscreenshot") != -1) {
                url = url.replaceAll("dximscreenshot", "wtimscreenshot");
            } else if (url.indexOf("wtimscreenshot") != -1) {
                url = url.replaceAll("wtimscreenshot", "dximscreenshot");
            }
        }
        MLog.info("Httplog", "switchToBackupHost url=%s", url);
        return url;
    }
}
