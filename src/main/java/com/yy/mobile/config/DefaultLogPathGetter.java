/*
 * LogPathGetter implementation marked SpdtActual with no flavor class; it declares no members.
 */
package com.yy.mobile.config;

import com.teldafen.mobile.spdt.annotation.SpdtActual;

@SpdtActual
public class DefaultLogPathGetter implements LogPathGetter {
}
