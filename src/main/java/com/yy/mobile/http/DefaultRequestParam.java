/*
 * Collects string and file parameters in insertion order and renders the string ones as a
 * URL-encoded query. put and putFile drop any pair with a null key or value. A repeated key
 * replaces the earlier value but keeps its first position. Requests read the stored cache
 * controller back through getCacheController.
 */
package com.yy.mobile.http;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

public class DefaultRequestParam implements RequestParam {
    /**
     * The LinkedHashMap keeps the order in which keys were first put, and getParamString and the
     * form bodies follow that order.
     */
    protected final Map<String, String> mUrlParams = new LinkedHashMap<>();
    protected final Map<String, File> mFileParams = new LinkedHashMap<>();
    protected CacheController mCacheController;

    @Override
    public synchronized void put(String key, String value) {
        if (key != null && value != null) {
            mUrlParams.put(key, value);
        }
    }

    @Override
    public Map<String, String> getUrlParams() {
        // Returns the live map, not a copy, and reading it is not synchronized with put.
        return mUrlParams;
    }

    @Override
    public synchronized void putFile(String key, File file) {
        if (key != null && file != null) {
            mFileParams.put(key, file);
        }
    }

    @Override
    public Map<String, File> getFileParams() {
        return mFileParams;
    }

    @Override
    public synchronized String getParamString() {
        StringBuilder result = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : mUrlParams.entrySet()) {
                if (result.length() > 0) {
                    result.append('&');
                }
                // Example: key "a b" and value "x&y" become "a+b=x%26y".
                result.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            HttpLog.e(e, "getParamString");
        }
        return result.toString();
    }

    @Override
    public void setCacheController(CacheController cacheController) {
        mCacheController = cacheController;
    }

    @Override
    public CacheController getCacheController() {
        return mCacheController;
    }
}
