package com.yy.mobile.http;

import java.io.File;
import java.util.Map;

/**
 * Parameters of a request: string params (query string, form or multipart parts), files for multipart,
 * and the cache controller.
 */
public interface RequestParam extends CacheControlable {

    /**
     * Implementations may drop null keys or values, as DefaultRequestParam does.
     */
    void put(String key, String value);

    Map<String, String> getUrlParams();

    void putFile(String key, File file);

    Map<String, File> getFileParams();

    /**
     * @return the string params url-encoded as "k1=v1&k2=v2"
     */
    String getParamString();
}
