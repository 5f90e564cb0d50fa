/*
 * OkHttp interceptor that rewrites requests for three listed image hosts to an "ipv6-"-prefixed
 * host when the IPv6 decision allows it, and reports timing and outcome of every request to
 * QosManager. The decision flag mParseV6Host lives in the companion, so all instances share it.
 * updateFlag sets it from local stack checks, and updateParseV6Host sets it from a given stack
 * type. Building an instance registers a network listener that reruns updateFlag after changes,
 * then runs updateFlag once. Requests pass through unchanged until the SDK-installed status has
 * been seen true.
 */
package com.yy.mobile.http

import android.util.Log

import com.yy.mobile.http.dns.CommonUtilsKt
import com.yy.mobile.http.qos.QosManager
import com.yy.mobile.util.NetworkUtils
import com.yy.mobile.util.SdkInitStatusRecorder
import com.yy.mobile.util.log.MLog

import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.io.IOException
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

/**
 * Glide请求使用的IPv6拦截器
 *
 * 根据AB开关和当前网络栈决定是否把已知域名替换成ipv6-前缀的域名
 */
class GlideIPv6Interceptors : Interceptor {

    /**
     * 需要替换成IPv6域名的已知域名
     */
    private val replaceList = listOf("img1.host.example", "img2.host.example", "img3.host.example")

    /**
     * debounce处理
     */
    @JvmField
    var mNetDispose: Disposable? = null

    /**
     * sdk初始化
     */
    private lateinit var sdkInitStatus : AtomicBoolean

    /**
     * The listener only schedules delayed work, and sdkInitStatus is assigned before the direct
     * updateFlag call that reads it; reading the lateinit field unassigned would throw.
     */
    init {
        // 当网络发生变化之后，需要判断否是IPv6再处理
        NetworkUtils.addListenerList(object : NetworkUtils.NetworkUpdateListener {
            override fun networkUpdate() {

                // Disposing the pending task means a burst of network changes leads to one
                // updateFlag call, three seconds after the last change.
                mNetDispose?.dispose()

                // The empty error handler swallows any exception thrown by updateFlag.
                mNetDispose = Observable.just("go")
                    .subscribeOn(Schedulers.io())
                    .delay(3, TimeUnit.SECONDS)
                    .subscribe({ updateFlag() }, { })

            }
        }
        )

        sdkInitStatus = AtomicBoolean(true)

        updateFlag()
    }

    /**
     * 用于网络切换，更新flag
     */
    fun updateFlag() {
        // Overwrites the initial true with the recorded status; while the SDK is not installed,
        // mParseV6Host keeps its previous value.
        sdkInitStatus.set(SdkInitStatusRecorder.isInstalled().get())

        if (sdkInitStatus.get().not()){
            Log.d("GlideIPv6Interceptors-GslbDns_", "sdk is not ready")
            return
        }

        val v4Stack = CommonUtilsKt.isIpv4Only(false)
        val v6Stack = CommonUtilsKt.isIpv6Only(false)

        // Example: with abFlag true on a dual stack, both checks are false, so this gives true. On
        // a v4-only stack it gives false. On a v6-only stack it gives true even with abFlag false.
        mParseV6Host = (abFlag && !v4Stack) || v6Stack

        MLog.info("GlideIPv6Interceptors-GslbDns_", "init canParse2Ipv6:${mParseV6Host}" + ",v4Stack:$v4Stack,v6Stack:$v6Stack")
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        var request = chain.request()
        MLog.info("GlideIPv6Interceptors-GslbDns_", "intercept url = ${request.url()}")
        // sdk未初始化或不需要走IPv6时直接请求
        if (!sdkInitState() || !mParseV6Host) {
            return submitHttpQuality(chain, request)
        }

        val host = request.url().host()
        if (replaceList.contains(host)) {
            // 包含在硬实现的域名里
            val schema = request.url().scheme()
            var url = request.url().toString()
            url = url.replace("$schema://$host", "$schema://ipv6-$host")

            MLog.info("GlideIPv6Interceptors-GslbDns_", "after replace = $url")

            // HttpUrl.newBuilder(String) resolves the text against the current URL and returns
            // null if it cannot be parsed; the request is then sent unchanged.
            val builder = request.url().newBuilder(url)
            if (builder != null) {
                request = request.newBuilder().url(builder.build()).build()
            } else {
                MLog.error("GlideIPv6Interceptors-GslbDns_", "abc:$url")
            }
        }

        return submitHttpQuality(chain, request)
    }

    /**
     * sdk初始化状态
     */
    private var mInitFinish = false
    /**
     * Latches: once sdkInitStatus has been seen true, this stays true even if updateFlag later
     * stores false.
     */
    private fun sdkInitState(): Boolean {
        if (!mInitFinish) {
            mInitFinish = sdkInitStatus.get()
        }
        return mInitFinish
    }

    /**
     * Times from the call to chain.proceed until it returns. The reported failure flag is set for
     * any non-2xx code. On IOException it reports code -1 with the exception and rethrows, so the
     * caller still sees the error. Other exception types are not reported.
     */
    private fun submitHttpQuality(
        chain: Interceptor.Chain,
        request: Request
    ): Response {
        val start = System.currentTimeMillis()
        val HttpRequestUrl = request.url().toString()
        MLog.info("GlideIPv6Interceptors-GslbDns_", "HttpRequestUrl: $HttpRequestUrl")
        return try {
            val response = chain.proceed(request)
            val end = System.currentTimeMillis()
            QosManager.getInstance().submitHttpQuality(HttpRequestUrl, end - start, response.code(), !response.isSuccessful)
            response
        } catch (e: IOException) {
            val end = System.currentTimeMillis()
            QosManager.getInstance().submitHttpQuality(HttpRequestUrl, end - start, -1, true, e)
            throw e
        }
    }

    companion object {
        /**
         * IPV6的AB开关
         */
        var abFlag = false

        /**
         * 是否把域名替换成IPv6域名
         */
        @JvmField
        var mParseV6Host = false

        /**
         * 根据网络栈类型更新ipv6状态
         *
         * @param ip 网络栈类型
         */
        fun updateParseV6Host(ip: CommonUtilsKt.IP) {
            // Same rule as updateFlag but driven by the given stack type; NONE with abFlag true
            // also gives true.
            mParseV6Host = (abFlag && ip != CommonUtilsKt.IP.IPV4_ONLY) || ip == CommonUtilsKt.IP.IPV6_ONLY
            MLog.info("GlideIPv6Interceptors-GslbDns_", "updateParseV6Host: mParseV6Host = $mParseV6Host")
        }
    }
}
