// Stand-in for the athena core Axis service locator (not available here): gives the services of the
// stand-in SDKs, here the KLog log service.
package tv.athena.core.axis

import tv.athena.klog.api.ILogService
import tv.athena.klog.hide.LogService

class Axis {
    companion object {
        private val services: Map<Class<*>, Any> = mapOf(ILogService::class.java to LogService.INSTANCE)

        @Suppress("UNCHECKED_CAST")
        fun <T> getService(clazz: Class<T>): T? = services[clazz] as T?
    }
}
