/*
 * Exposes US-ASCII as a shared default charset constant.
 */
package com.yy.mobile.http.form;

import java.nio.charset.Charset;

public final class MIME {
    public static final Charset DEFAULT_CHARSET = Charset.forName("US-ASCII");
}
