/*
 * LogPathGetter implementation registered by SpdtActual for both the HEYTAP and ANCHORHEYTAP
 * flavors; it declares no members of its own.
 */
package com.yy.mobile.config;

import com.teldafen.mobile.spdt.annotation.ANCHORHEYTAP;
import com.teldafen.mobile.spdt.annotation.HEYTAP;
import com.teldafen.mobile.spdt.annotation.SpdtActual;

@SpdtActual(values = {HEYTAP.class, ANCHORHEYTAP.class})
public class OPLogPathGetter implements LogPathGetter {
}
