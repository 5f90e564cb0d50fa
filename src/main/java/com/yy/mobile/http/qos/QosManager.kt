/*
 * Reports the response time and a status code for HTTP requests to HiidoSDK under one fixed scode,
 * but only on the share of app instances picked by a remote percentage. getInstance creates the
 * singleton and starts startInit, which pulls a config once through Publess. The config callback
 * sets the shared hit, blackList and hasInit fields that submitHttpQuality reads later. A report
 * first needs a finished init and a hit. The URL then loses its query, blacklisted URLs are
 * dropped, static-domain URLs shrink to the domain, and getStatusCode maps the result.
 */
package com.yy.mobile.http.qos

import com.example.configcenter.Publess
import com.yy.hiidostatis.api.HiidoSDK
import com.yy.mobile.config.BasicConfig
import com.yy.mobile.uniondif.AppIdConfig
import com.yy.mobile.util.NetworkUtils
import com.yy.mobile.util.log.MLog
import io.reactivex.disposables.Disposable
import java.util.Random
import java.util.concurrent.atomic.AtomicBoolean

class QosManager private constructor() {

    /**
     * Read once when the singleton is built, and used for every report after that.
     */
    private val httpQosScode: Int = AppIdConfig.getAppIds().qosHttpScode

    private var hit = false
    private var blackList = emptyList<String>()
    var staticDomains = setOf<String>(
        "files1.site-a.example",
        "photo-dl.site-b.example",
        "static.site-a.example",
        "photo-ul.site-b.example",
        "logo.site-b.example",
        "moments-dl.site-b.example",
        "files1.site-b.example",
        "code-cdn.site-b.example"
    )

    private var disposable : Disposable? = null

    private var hasInit = false

    private var initDoing = AtomicBoolean(false)

    companion object {

        private var instance: QosManager? = null

        // Not synchronized itself; it is private and called only from the synchronized
        // getInstance.
        private fun getOrCreateInstance(): QosManager? {
            if (instance == null) {
                instance = QosManager()
            }
            return instance
        }

        @Synchronized
        fun getInstance(): QosManager {
            getOrCreateInstance()?.startInit()
            return getOrCreateInstance()!!
        }
    }

    fun startInit() {
        try {
            // The hasInit check and the compare-and-set let only one pull be in flight at a time.
            // After a success, later calls do nothing, and after a failure initDoing is cleared so
            // a later call can retry.
            if (!hasInit && initDoing.compareAndSet(false,true)) {
                disposable?.dispose()
                disposable =  Publess.of(QosConfigDataEntity::class.java)
                    .pull().subscribe({ qosConfigDataEntity ->
                        val percentage = qosConfigDataEntity.mQosPercentage
                        // nextInt(100) gives 0..99, so a percentage of 30 makes about 30% of
                        // instances report; 0 never hits and 100 or more always hits.
                        hit = Random().nextInt(100) < percentage
                        blackList =qosConfigDataEntity.blackList.toList()
                        MLog.info(
                            "QosManager",
                            "update hit = $hit， $qosConfigDataEntity"
                        )
                        // hasInit is set before initDoing is cleared, so a startInit that runs
                        // between the two lines still sees init as done and does not pull again.
                        hasInit = true
                        initDoing.set( false)
                    },
                        { throwable->
                            initDoing.set( false)
                            MLog.error(
                                "QosManager",
                                "QosManager init error",
                                throwable
                            )
                        })
            }
        } catch (e: Exception) {
            MLog.error(
                "QosManager",
                "QosManager init error",
                e
            )
            // Covers exceptions thrown while the pull is being set up, before any callback runs,
            // so init can be retried.
            initDoing.set( false)
        }
    }

    fun hit() = hit

    fun submitHttpQuality(
        uri: String,
        rspTime: Long,
        code: Int,
        hasError: Boolean = false,
        exception: Exception? = null
    ) {
        // Reports that come before the config has arrived are dropped, not queued; the call only
        // starts init.
        if (!hasInit) {
            startInit()
            return
        }
        if (!hit) {
            return
        }
        val statusCode: String = getStatusCode(code, exception)
        var title: String = simplify(uri)

        // Blacklist entries match as substrings anywhere in the query-stripped URL, including
        // scheme and host.
        val isInBlackList = blackList.firstOrNull{
            title.contains(it)
        }
        if (isInBlackList != null) {
            return
        }
        // 静态资源域名只按域名上报
        val isInDomain = staticDomains.firstOrNull{
            title.contains(it)
        }
        if (!isInDomain.isNullOrEmpty()) {
            title = isInDomain
        }
        MLog.info(
            "QosManager",
            "submitHttpQuality: uri = $title, rspTime = $rspTime, error = $hasError, scode = $httpQosScode, statusCode = $statusCode"
        )

        HiidoSDK.instance().reportReturnCode(
            httpQosScode, title, rspTime, statusCode
        )
    }

    /**
     * A missing network gives -2 whatever the code is. A 2xx code or -1 gives -3 when an exception
     * is present and 0 otherwise. Any other code, such as 404, gives -1, even when there is an
     * exception.
     */
    private fun getStatusCode(code: Int,exception: Exception?): String {
        val basicConfig = BasicConfig.getInstance()
        if (!NetworkUtils.isNetworkAvailable(basicConfig.appContext)) {
            return "-2"
        }

        if (code in 200..299 || code == -1) {
            //0：成功；−1：其他状态码；−2：没网络连接；−3：请求出现异常
            if (exception != null) {
                MLog.error("QosManager", "getStatusCode found error -> ", exception)
                return "-3"
            }
            return "0"
        } else {
            MLog.error("QosManager", "getStatusCode found error SERVER_NORMAL_ERROR -> code = $code")
            return "-1"
        }
    }

    private fun simplify(originUrl: String): String {
        val i = originUrl.indexOf("?")
        if (i > 0) {
            return originUrl.substring(0, i)
        }
        return originUrl
    }
}
