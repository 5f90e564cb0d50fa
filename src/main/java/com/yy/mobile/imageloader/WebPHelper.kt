/*
 * Rewrites image URLs on the listed storage hosts so the server returns WebP at quality 75; URLs
 * on any other host are logged and returned unchanged.
 */
package com.yy.mobile.imageloader

import com.yy.mobile.util.log.MLog

object WebPHelper {
    fun covertWebPUrl(imageUrl: String): String {
        var coverToWebPUrl = imageUrl
        if (coverToWebPUrl.contains("snap.img-host.example")) {
            val tokens = coverToWebPUrl.split("/")
            if (tokens.size > 3) {
                val target = "snap.img-host.example/" + tokens[3]
                val replacement = tokens[3] + ".dl.store.example"
                coverToWebPUrl = coverToWebPUrl.replace(
                    target,
                    replacement
                )
            }
        }
        if (coverToWebPUrl.contains("dl.store.example")
            || coverToWebPUrl.contains("dl-tls.store.example")
            || coverToWebPUrl.contains("edge.store.example")
        ) {
            // A URL that already has a query string gets the conversion suffix after | instead of
            // a second ?.
            return if (coverToWebPUrl.contains("?")) {
                "${coverToWebPUrl}|ips_convert/format=webp/q/75"
            } else {
                "${coverToWebPUrl}?ips_convert/format=webp/q/75"
            }
        } else {
            MLog.info("WebPHelper", "未经处理的url:" + imageUrl)
            return imageUrl
        }
    }
}
