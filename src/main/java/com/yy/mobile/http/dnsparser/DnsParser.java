package com.yy.mobile.http.dnsparser;

import java.util.regex.Pattern;

public class DnsParser {
    private static final Pattern IPV4 = Pattern.compile("\\d{1,3}(\\.\\d{1,3}){3}");

    /**
     * 只有域名需要走DNS解析，IP字面量（IPv4或含':'的IPv6）不需要
     */
    public static boolean needsConvertOnly(String host) {
        return host != null && !host.isEmpty() && host.indexOf(':') < 0 && !IPV4.matcher(host).matches();
    }
}
