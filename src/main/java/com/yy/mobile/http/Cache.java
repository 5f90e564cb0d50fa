package com.yy.mobile.http;

import java.util.Map;

/**
 * A cache of HTTP responses, keyed by {@link Request#getKey()}.
 */
public interface Cache {

    void initialize();

    /**
     * @return the entry for the key, or null
     */
    Entry get(String key);

    void put(String key, Entry entry);

    /**
     * 清空缓存
     */
    void clear();

    /**
     * 缩减缓存到 最大容量 * 缩减系数
     */
    void shrink();

    class Entry {
        public byte[] data;
        public Map<String, String> responseHeaders;
        /** Time (ms) after which the entry is no longer fresh. */
        public long ttl;

        public boolean isExpired() {
            // ttl is an absolute time, not a duration, so an entry whose ttl equals the current
            // time is still fresh.
            return ttl < System.currentTimeMillis();
        }
    }
}
