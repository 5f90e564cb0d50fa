/*
 * Reports whether the device has IPv4, IPv6, both or neither, judged from the addresses on its up
 * network interfaces. Each of the three public checks runs a fresh scan and compares the result
 * with one IP value. Wildcard addresses are skipped as well.
 */
package com.yy.mobile.http.dns

import java.net.Inet4Address
import java.net.Inet6Address
import java.net.NetworkInterface

/**
 * 根据本机网卡上的地址判断当前网络栈（不发任何请求）
 */
object CommonUtilsKt {

    enum class IP { IPV4_ONLY, IPV6_ONLY, V4_V6, NONE }

    fun isIpv4Only(includeLoopback: Boolean): Boolean = currentStack(includeLoopback) == IP.IPV4_ONLY

    fun isIpv6Only(includeLoopback: Boolean): Boolean = currentStack(includeLoopback) == IP.IPV6_ONLY

    fun isDoubleStack(includeLoopback: Boolean): Boolean = currentStack(includeLoopback) == IP.V4_V6

    /**
     * 已启用网卡上的可用地址：IPv4 除链路本地(169.254/16)，IPv6 除链路本地(fe80::/10)；回环地址只在 includeLoopback 时算
     */
    private fun currentStack(includeLoopback: Boolean): IP {
        var v4 = false
        var v6 = false
        val interfaces = try {
            // A null enumeration, or an exception while listing, counts as no interfaces, which
            // yields NONE.
            NetworkInterface.getNetworkInterfaces()?.toList().orEmpty()
        } catch (e: Exception) {
            emptyList()
        }
        for (ni in interfaces) {
            // An interface whose state cannot be read is treated as down.
            if (!runCatching { ni.isUp }.getOrDefault(false)) continue
            for (address in ni.inetAddresses.toList()) {
                if (address.isLinkLocalAddress || address.isAnyLocalAddress) continue
                if (address.isLoopbackAddress && !includeLoopback) continue
                if (address is Inet4Address) v4 = true
                if (address is Inet6Address) v6 = true
            }
        }
        return when {
            v4 && v6 -> IP.V4_V6
            v4 -> IP.IPV4_ONLY
            v6 -> IP.IPV6_ONLY
            else -> IP.NONE
        }
    }
}
