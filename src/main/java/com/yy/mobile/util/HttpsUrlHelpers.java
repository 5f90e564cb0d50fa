/*
 * Rewrites plain-http screenshot download URLs into the https download endpoint and returns every
 * other string unchanged. translateToValidHttpsImDownUrl first looks for an already valid https
 * prefix and then for the http screenshot host pattern.
 */
package com.yy.mobile.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 将截图的http下载地址转换为imss.download.example的https下载地址，
 * 已是有效https地址的保持不变。
 */
public class HttpsUrlHelpers {
    public static enum ImMediaType {
        IMAGE(0),
        SMILE(1),
        AUDIO(2);

        private int number;

        private ImMediaType(int number) {
            this.number = number;
        }

        public int number() {
            return number;
        }
    }
    
    public static class ImMediaUploadPath {
    }

    public static String translateToValidHttpsImDownUrl(String url) {
        boolean isMatch = false;

        String httpsPattern = "(https:\\/\\/imss\\.download\\.example\\/down_ss\\.php\\?target=[0-9a-f]\\.((dx)|(wt))imscreenshot[0-9a-f]?\\.cdn\\.((statica)|(staticb))\\.example(:[0-9]+)?&uri=\\/)" +
             "|(https:\\/\\/outlinkfile\\.filestore\\.example(:[0-9]+)?\\/)";
        Pattern pattern = Pattern.compile(httpsPattern);
        Matcher matcher = pattern.matcher(url);
        // find() accepts a match anywhere in the string, not only at its start.
        isMatch = matcher.find();
        if (isMatch) {
            return url;
        }

        String httpPattern = "(http:\\/\\/[0-9a-f]\\.((dx)|(wt))imscreenshot[0-9a-f]?\\.cdn\\.((statica)|(staticb))\\.example(:[0-9]+)?\\/)";
        pattern = Pattern.compile(httpPattern);
        matcher = pattern.matcher(url);
        isMatch = matcher.find();
        if (isMatch) {
            StringBuilder https = new StringBuilder("https://imss.download.example/down_ss.php?target=");
            String httpPrefix = "http://";
            String httpSub = url.substring(httpPrefix.length());
            int index = httpSub.indexOf("/");
            String target = httpSub.substring(0, index);
            String uri = httpSub.substring(index);
            https.append(target);
            https.append("&uri=");
            https.append(uri);
            return https.toString();
        }

        return url;
    }
}
