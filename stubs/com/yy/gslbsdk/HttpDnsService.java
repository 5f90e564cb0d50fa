// Stand-in for the YY GSLB HTTP DNS SDK (not available here): resolves through the system resolver
// (InetAddress) on the task executor it is given, and keeps the flags and the hosts it is given.
package com.yy.gslbsdk;

import android.content.Context;

import com.yy.gslbsdk.thread.ThreadPoolMgr;

import java.net.Inet6Address;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class HttpDnsService {
    private static final long LOOKUP_TIMEOUT_MS = 10000;
    private static HttpDnsService sService;

    public final ThreadPoolMgr.ITaskExecutor executor;
    public volatile boolean networkSupportV6 = true;
    public volatile boolean enableIpv6;
    public volatile boolean logEnabled;
    public volatile int httpsLevel;
    public volatile boolean backgroundModel;
    public volatile GslbEvent.GslbEventListener eventListener;
    /** every host asked for, oldest first */
    public final List<String> hosts = new CopyOnWriteArrayList<>();

    private HttpDnsService(ThreadPoolMgr.ITaskExecutor executor) {
        this.executor = executor;
    }

    public static synchronized HttpDnsService getService(Context context, String accountId,
                                                         ThreadPoolMgr.ITaskExecutor executor, String isp) {
        if (sService == null) {
            sService = new HttpDnsService(executor);
        }
        return sService;
    }

    public DnsResultInfo getIpsByHost(final String host) {
        hosts.add(host);
        final DnsResultInfo info = new DnsResultInfo();
        final CountDownLatch done = new CountDownLatch(1);
        executor.addTask(new Runnable() {
            @Override
            public void run() {
                List<String> ips = new ArrayList<>();
                try {
                    for (InetAddress address : InetAddress.getAllByName(host)) {
                        if (!(address instanceof Inet6Address) || (enableIpv6 && networkSupportV6)) {
                            ips.add(address.getHostAddress());
                        }
                    }
                } catch (Exception e) {
                    info.mErrorCode = 1;
                    if (logEnabled) {
                        android.util.Log.w("HttpDnsService", "lookup failed: " + host, e);
                    }
                }
                info.mIps = ips.toArray(new String[0]);
                done.countDown();
            }
        });
        try {
            if (done.await(LOOKUP_TIMEOUT_MS, TimeUnit.MILLISECONDS)) {
                return info;
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        DnsResultInfo timedOut = new DnsResultInfo();
        timedOut.mErrorCode = 2;
        return timedOut;
    }

    public void setNetworkSupportV6(boolean support) {
        networkSupportV6 = support;
    }

    public void setEnableIpv6(boolean enable) {
        enableIpv6 = enable;
    }

    public void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    public void setHttpsEnable(int level) {
        httpsLevel = level;
    }

    public void setGslbEventMessager(GslbEvent.GslbEventListener listener) {
        eventListener = listener;
    }

    public void setBackgroundModel(boolean isBackground) {
        backgroundModel = isBackground;
    }
}
