// Stand-in for the spdt flavour library's annotations (not available here).
package com.teldafen.mobile.spdt.annotation

import kotlin.reflect.KClass

/** An interface whose implementation differs per flavour. */
@Target(AnnotationTarget.CLASS)
annotation class SpdtExpect

/** An implementation of a @SpdtExpect interface for the flavours named (none named: the default one). */
@Target(AnnotationTarget.CLASS)
annotation class SpdtActual(
    val value: KClass<out SpdtFlavor> = SpdtFlavor::class,
    val values: Array<KClass<out SpdtFlavor>> = []
)

/** On a generated factory: the qualified name of the @SpdtExpect interface it serves. */
@Target(AnnotationTarget.CLASS)
annotation class SpdtIndex(val value: String)

/** Keeps a class through shrinking. */
@Target(AnnotationTarget.CLASS)
annotation class SpdtKeep
