/*
 * LogPathGetter implementation registered by SpdtActual for the MEIPAI flavor; it declares no
 * members.
 */
package com.yy.mobile.config;

import com.teldafen.mobile.spdt.annotation.MEIPAI;
import com.teldafen.mobile.spdt.annotation.SpdtActual;

@SpdtActual(MEIPAI.class)
public class MPLogPathGetter implements LogPathGetter {
}
