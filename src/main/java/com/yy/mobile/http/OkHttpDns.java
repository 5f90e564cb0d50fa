/*
 * Serves as OkHttp's DNS resolver, trying the GSLB service before falling back to the platform
 * resolver. One shared instance comes from getInstance. The public useGslb flag, together with the
 * IPv6 setting from GslbDns, decides whether GSLB is consulted. Hostnames and results are
 * Base64-encoded before they are logged.
 */
package com.yy.mobile.http;

import android.util.Base64;

import com.yy.mobile.http.dns.GslbDns;
import com.yy.mobile.http.dnsparser.DnsParser;
import com.yy.mobile.util.log.MLog;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.Dns;

public class OkHttpDns implements Dns {
    private static OkHttpDns instance = null;
    public static boolean useGslb = true;

    /**
     * Creates the instance lazily on first call and logs every call.
     */
    public static OkHttpDns getInstance() {
        if (instance == null) {
            instance = new OkHttpDns();
        }

        MLog.info("OkHttpDns", "getInstance");
        return instance;
    }

    private OkHttpDns() {
    }

    @Override
    public List<InetAddress> lookup(String hostname) throws UnknownHostException {
        MLog.info("OkHttpDns", "lookup getByName.hostname: %s, useGslb = %b", Base64.encodeToString(hostname.getBytes(), android.util.Base64.NO_WRAP), useGslb);

        // GSLB is asked when the parser says the hostname needs conversion and useGslb is on. It
        // is always asked when GslbDns reports IPv6 enabled, whatever useGslb says.
        if ((DnsParser.needsConvertOnly(hostname) && useGslb) || GslbDns.inst().isEnableIpv6()) {
            List<String> info = GslbDns.inst().getIps(hostname);
            if (info != null && info.size() > 0) {
                List<InetAddress> inetAddresses = new ArrayList<InetAddress>();
                for (int i = 0; i < info.size(); i++) {
                    // Each GSLB entry is turned into an InetAddress one at a time, and an
                    // UnknownHostException from any entry propagates out of lookup.
                    InetAddress addr = InetAddress.getByName(info.get(i));
                    inetAddresses.add(addr);
                }

                MLog.info("OkHttpDns", "get info from gslb = " + Base64.encodeToString(inetAddresses.toString().getBytes(), android.util.Base64.NO_WRAP));

                return inetAddresses;
            }
        }

        // A null or empty GSLB answer falls through to the system resolver.
        try {
            List<InetAddress> res = SYSTEM.lookup(hostname);
            MLog.info("OkHttpDns", "get info from SYSTEM dns = " + Base64.encodeToString(res.toString().getBytes(), android.util.Base64.NO_WRAP));

            return res != null ? res : Collections.<InetAddress>emptyList();
        } catch (IllegalArgumentException ex) {
            MLog.error("OkHttpDns", "lookup -> exception = ", ex);
            return Collections.<InetAddress>emptyList();
        }
    }
}
