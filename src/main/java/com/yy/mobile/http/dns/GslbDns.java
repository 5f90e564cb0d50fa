/*
 * Wraps a GSLB HttpDnsService in a lazily built process-wide singleton that resolves host names to
 * IP lists and toggles IPv6. inst() configures the service through initHttpDns before publishing
 * the instance. getIps queries the service, and the IPv6 and background-mode setters adjust it
 * later. canEnableGslbIpv6 and updateIpv6ConfigAsync share one rule: IPv6 is on for an IPv6-only
 * network, or for a dual-stack network when config is true.
 */
package com.yy.mobile.http.dns;

import com.yy.gslbsdk.DnsResultInfo;
import com.yy.gslbsdk.GslbEvent;
import com.yy.gslbsdk.HttpDnsService;
import com.yy.mobile.config.BasicConfig;
import com.yy.mobile.util.log.MLog;
import com.yy.mobile.util.taskexecutor.smartdns.GSLBDnsExecutor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GslbDns {

    private final String accountID = "YOUR_GSLB_ACCOUNT_ID";
    private HttpDnsService mHttpDnsService = null;

    /**
     * Volatile so the double-checked lock in inst() publishes a fully configured instance.
     */
    private static volatile GslbDns mInstance = null;
    private boolean enableIpv6 = false;

    private GslbDns() {

    }

    public static GslbDns inst() {
        if (mInstance == null) {
            synchronized (GslbDns.class) {
                if (mInstance == null) {
                    // The instance is configured on a local before assignment, so a thread passing
                    // the unlocked null check never sees a half-built instance.
                    GslbDns dns = new GslbDns();
                    dns.initHttpDns();
                    mInstance = dns;
                }
            }
        }
        return mInstance;
    }

    public List<String> getIps(String hostname) {
        DnsResultInfo info = mHttpDnsService.getIpsByHost(hostname);
        // Failure returns null, not an empty list, so callers must null-check. The error code is
        // logged only if a result object came back.
        if (info == null || info.mIps == null || info.mIps.length <= 0 ) {

            MLog.info("GslbDns", "getIpsByHost error.hostname:" + hostname
                + " mErrorCode:" + (info != null ? info.mErrorCode : null));
            return null;
        } else {
            List<String> list = new ArrayList<>();
            for (int i = 0; i < info.mIps.length; i++) {
                list.add(info.mIps[i]);
            }
            MLog.info("GslbDns", "hostname:" + hostname
                + " mDataSource:" + info.mDataSource
                + " mErrorCode:" + info.mErrorCode
                + " res.IPList:" + Arrays.asList(info.mIps));

            return list;
        }
    }

    /**
     * The network-support flag is always forwarded, but the service's IPv6 switch is set only when
     * enabling, so passing false leaves it unchanged.
     */
    public void setEnableIpv6(boolean ableIpv6) {
        this.enableIpv6 = ableIpv6;
        if (mHttpDnsService != null) {
            mHttpDnsService.setNetworkSupportV6(ableIpv6);
            if (ableIpv6) {
                mHttpDnsService.setEnableIpv6(ableIpv6);
            }
            MLog.info("GslbDns", "GslbDns_ setEnableIpv6:" + ableIpv6);
        }
    }

    public boolean isEnableIpv6() {
        return enableIpv6;
    }

    private void initHttpDns() {
        mHttpDnsService = HttpDnsService.getService(BasicConfig.getInstance().getAppContext(),
                accountID, new GSLBDnsExecutor(), "");
        mHttpDnsService.setLogEnabled(true);

        // Passing false means dual stack alone does not enable IPv6 at start-up; only an IPv6-only
        // network does.
        enableIpv6 = canEnableGslbIpv6(false);

        mHttpDnsService.setEnableIpv6(enableIpv6);
        mHttpDnsService.setHttpsEnable(2);
        mHttpDnsService.setGslbEventMessager(new GslbEvent.GslbEventListener() {
            @Override
            public void onMessage(String msg) {
            }
        });
    }

    /**
     * An IPv4-only network returns false first. Otherwise config true on dual stack gives true,
     * config false on dual stack gives false, and IPv6-only gives true either way.
     */
    public static boolean canEnableGslbIpv6(boolean config) {
        boolean isDoubleStack = CommonUtilsKt.INSTANCE.isDoubleStack(false);
        boolean isIPv6Only = CommonUtilsKt.INSTANCE.isIpv6Only(false);
        boolean isIPv4Only = CommonUtilsKt.INSTANCE.isIpv4Only(false);
        if (isIPv4Only) {
            MLog.info("GslbDns", "canEnableGslbIpv6 config = " + config + "isIPv4Only is true, " +
                    ", isDoubleStack = " + isDoubleStack +
                    ", isIPv6Only = " + isIPv6Only);
            return false;
        }
        MLog.info("GslbDns", "canEnableGslbIpv6 config = " + config +
                ", isDoubleStack = " + isDoubleStack +
                ", isIPv6Only = " + isIPv6Only);
        return (config && isDoubleStack) || isIPv6Only;
    }

    public void updateIpv6ConfigAsync(boolean config, CommonUtilsKt.IP type) {

        MLog.info("GslbDns", "updateIpv6ConfigAsync: current stack is %s, config = %b", type, config);
        // Same rule as canEnableGslbIpv6, but driven by the passed stack type rather than a
        // network probe; it runs on the caller's thread.
        if ((config && type == CommonUtilsKt.IP.V4_V6) || type == CommonUtilsKt.IP.IPV6_ONLY) {
            GslbDns.inst().setEnableIpv6(true);
        } else {
            GslbDns.inst().setEnableIpv6(false);
        }
    }

    /**
     *  setBackgroundModel: 切换sdk工作模式。
     * @param isBackground true：低电耗模式，false：正常的工作模式。
     */
    public void setBackgroundModel(Boolean isBackground) {
        if (mHttpDnsService != null) {
            mHttpDnsService.setBackgroundModel(isBackground);
        }
    }
}
