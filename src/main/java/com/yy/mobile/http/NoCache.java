/*
 * get always returns null and the other methods do nothing, so in HttpNetImp a request using it
 * always reaches the network.
 */
package com.yy.mobile.http;

/**
 * A cache that keeps nothing.
 */
public class NoCache implements Cache {
    @Override
    public void initialize() {
    }

    @Override
    public Entry get(String key) {
        return null;
    }

    @Override
    public void put(String key, Entry entry) {
    }

    @Override
    public void clear() {
    }

    @Override
    public void shrink() {
    }
}
