// Stand-in for the spdt flavour library (not available here): a generated factory gives the
// @SpdtActual implementation of one @SpdtExpect interface for the current flavour.
package com.teldafen.mobile.spdt

interface SpdtExpectToActualFactory<T> {
    fun create(): T?
}
