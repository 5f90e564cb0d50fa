package com.yy.mobile.http.utils;

import com.yy.mobile.http.ByteArrayPool;

public class Utils {
    /**
     * Created once at class load, so every caller of getByteArrayPool gets this same instance.
     */
    private static final ByteArrayPool sByteArrayPool = new ByteArrayPool(16 * 1024);

    /**
     * @return the pool of I/O buffers shared by the http code
     */
    public static ByteArrayPool getByteArrayPool() {
        return sByteArrayPool;
    }
}
