package com.yy.mobile.http;

import java.util.Date;
import java.util.Map;

import okhttp3.CacheControl;
import okhttp3.Headers;

public class HttpHeaderParser {

    /**
     * @return the charset of the Content-Type header, UTF-8 when it names none
     */
    public static String parseCharset(Map<String, String> headers) {
        // The lookup uses the exact key "Content-Type" unless the map ignores case.
        String contentType = headers == null ? null : headers.get("Content-Type");
        if (contentType != null) {
            for (String param : contentType.split(";")) {
                // Example: "text/html; charset=GBK" gives "GBK". Quotes around the value are kept.
                String[] pair = param.trim().split("=", 2);
                if (pair.length == 2 && pair[0].trim().equalsIgnoreCase("charset")) {
                    return pair[1].trim();
                }
            }
        }
        return "UTF-8";
    }

    /**
     * @return the cache entry of the response, its freshness from the controller when there is one, else from the
     * Cache-Control / Expires headers; null when the request or the response must not be cached
     */
    public static Cache.Entry parseCacheHeaders(ResponseData response, CacheController controller, Request<?> request) {
        if (!request.shouldCache()) {
            return null;
        }
        long now = System.currentTimeMillis();
        long ttl = 0;
        // A controller wins over the headers, even over no-store or no-cache.
        if (controller != null) {
            long maxAge = controller.getMaxAge();
            // Clamped instead of overflowing, so the forever controller's ttl stays at
            // Long.MAX_VALUE.
            ttl = maxAge > Long.MAX_VALUE - now ? Long.MAX_VALUE : now + maxAge;
        } else {
            Headers headers = Headers.of(response.headers);
            CacheControl cacheControl = CacheControl.parse(headers);
            if (cacheControl.noStore() || cacheControl.noCache()) {
                return null;
            }
            Date expires = headers.getDate("Expires");
            // max-age wins over Expires, so max-age=60 gives now + 60000 ms. When neither is
            // present, ttl stays 0.
            if (cacheControl.maxAgeSeconds() >= 0) {
                ttl = now + cacheControl.maxAgeSeconds() * 1000L;
            } else if (expires != null) {
                ttl = expires.getTime();
            }
        }
        Cache.Entry entry = new Cache.Entry();
        entry.data = response.data;
        entry.responseHeaders = response.headers;
        entry.ttl = ttl;
        return entry;
    }
}
