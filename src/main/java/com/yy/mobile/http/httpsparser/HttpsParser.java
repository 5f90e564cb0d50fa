/*
 * Rewrites a URL's scheme between http and https per host, using a static host map and a force
 * flag set from outside. convertToHttps and convertToHttp extract the host with getHost and ask
 * needsConvert. needsConvert scans the map keys for one contained in the host: the value 1 means
 * convert, and any other value means leave alone. The force flag applies only when no key matches.
 */
package com.yy.mobile.http.httpsparser;

import android.support.annotation.NonNull;

import java.net.URI;
import java.util.Map;
import java.util.Set;

public class HttpsParser {
    private static Map<String, Integer> mHostMap;
    private static int mForce = 0;

    public static String getHost(String hostUrl) {
        if (hostUrl == null)
            return null;
        if (!hostUrl.startsWith("http"))
            return null;
        try {
            URI uri = new URI(hostUrl);
            // Falls back to the whole URL when parsing fails or yields no host, so needsConvert
            // then matches keys against the full URL.
            return uri.getHost() == null ? hostUrl : uri.getHost();
        } catch (Throwable r) {
            return hostUrl;
        }
    }

    public static boolean needsConvert(@NonNull String url) {
        // The local reference means a concurrent setHostMap cannot swap the map mid-scan.
        Map<String, Integer> tmpMap = mHostMap;
        if (tmpMap == null || tmpMap.size() <= 0) {
            return false;
        }

        Set<String> set = tmpMap.keySet();
        // The first matching key decides, so with overlapping keys the result follows the map's
        // iteration order.
        for (String key : set) {
            if (url.indexOf(key) != -1) {
                if (tmpMap.get(key) == 1) {
                    return true;
                } else {
                    return false;
                }
            }
        }

        if (mForce == 1) {
            return true;
        }

        return false;
    }

    public static String convertToHttps(String url) {
        if (url == null || url.isEmpty() || !url.startsWith("http:")) {
            return url;
        }

        String host = getHost(url);
        if (host == null || host.isEmpty() || host.startsWith("https:")) {
            return url;
        }

        if (needsConvert(host)) {
            url = url.replaceFirst("http:", "https:");
        }

        return url;
    }

    public static String convertToHttp(String url) {
        if (url == null || url.isEmpty() || !url.startsWith("https:")) {
            return url;
        }

        String host = getHost(url);
        if (host == null || host.isEmpty() || host.startsWith("http:")) {
            return url;
        }

        if (needsConvert(host)) {
            url = url.replaceFirst("https:", "http:");
        }

        return url;
    }

    public static void setHostMap(@NonNull Map<String, Integer> hostMap) {
        mHostMap = hostMap;
    }

    public static void setForce(int i) {
        mForce = i;
    }
}
