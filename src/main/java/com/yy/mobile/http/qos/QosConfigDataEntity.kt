/*
 * Mutable holder of QoS report settings, defaulting to zero percent and an empty blacklist;
 * toString prints the list's elements rather than the array reference.
 */
package com.yy.mobile.http.qos

/**
 * Http质量上报配置：上报的百分比和不上报的url黑名单
 */
class QosConfigDataEntity {
    var mQosPercentage: Int = 0
    var blackList: Array<String> = emptyArray()

    override fun toString() = "QosConfigDataEntity(mQosPercentage=$mQosPercentage, blackList=${blackList.contentToString()})"
}
