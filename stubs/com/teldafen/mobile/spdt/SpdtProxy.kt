// Stand-in for the spdt flavour library (not available here): a property delegate giving Spdt.of(expect).
package com.teldafen.mobile.spdt

import kotlin.reflect.KProperty

class SpdtProxy<T>(private val expect: Class<T>) {
    operator fun getValue(thisRef: Any?, property: KProperty<*>): T = Spdt.of(expect)
}
