/*
 * LogPathGetter implementation registered by SpdtActual for both the VIVO and ANCHORVIVO flavors;
 * it declares no members of its own.
 */
package com.yy.mobile.config;

import com.teldafen.mobile.spdt.annotation.ANCHORVIVO;
import com.teldafen.mobile.spdt.annotation.SpdtActual;
import com.teldafen.mobile.spdt.annotation.VIVO;

@SpdtActual(values = {VIVO.class, ANCHORVIVO.class})
public class VivoLogPathGetter implements LogPathGetter {
}
