// Stand-in for the spdt flavour library (not available here): the build flavour and the lookup
// of the generated factory (one per @SpdtExpect interface) through java.util.ServiceLoader.
package com.teldafen.mobile.spdt

import com.teldafen.mobile.spdt.annotation.SpdtFlavor
import com.teldafen.mobile.spdt.annotation.SpdtIndex
import java.util.ServiceLoader
import java.util.concurrent.ConcurrentHashMap

object Spdt {

    private val actuals = ConcurrentHashMap<Class<*>, Any>()

    @Volatile
    private var flavor: SpdtFlavor? = null

    /** The flavour the app was built for, from the generated SpdtFlavor_SpdtFactory. */
    @JvmStatic
    fun currentFlavor(): SpdtFlavor {
        flavor?.let { return it }
        val factoryClass = Class.forName(SpdtFlavor::class.java.name + "_SpdtFactory")
        @Suppress("UNCHECKED_CAST")
        val created = (factoryClass.getDeclaredConstructor().newInstance() as SpdtExpectToActualFactory<SpdtFlavor>).create()
            ?: throw IllegalStateException("no flavour")
        flavor = created
        return created
    }

    /** The actual of [expect] for the current flavour, made once by the factory whose @SpdtIndex names it. */
    @JvmStatic
    fun <T> of(expect: Class<T>): T {
        @Suppress("UNCHECKED_CAST")
        actuals[expect]?.let { return it as T }
        val name = expect.canonicalName
        for (factory in ServiceLoader.load(SpdtExpectToActualFactory::class.java, Spdt::class.java.classLoader)) {
            if (factory.javaClass.getAnnotation(SpdtIndex::class.java)?.value == name) {
                val actual = factory.create() ?: throw IllegalStateException("no actual of $name")
                @Suppress("UNCHECKED_CAST")
                return (actuals.putIfAbsent(expect, actual) ?: actual) as T
            }
        }
        throw IllegalStateException("no spdt factory for $name")
    }
}
