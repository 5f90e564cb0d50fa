/*
 * Encodes the inherited user name and password once as an HTTP Basic credential, returned as a
 * Proxy-Authorization header line for TCP or as an Authorization map entry for HTTP.
 */
package com.yy.mobile.proxy;

import android.util.Base64;

import java.util.HashMap;
import java.util.Map;

public class UnicomAuthInfo extends AuthInfo {

    private String mAuthValue;

    public UnicomAuthInfo(String user, String passwd) {
        super(user, passwd);
        // NO_WRAP keeps the Base64 value on one header line.
        mAuthValue = String.format("Basic %s", Base64.encodeToString((username + ":" +password).getBytes(), Base64.NO_WRAP));
    }

    @Override
    public String getTcpProxyAuthInfo() {
        return String.format("Proxy-Authorization: %s", mAuthValue);
    }

    @Override
    public Map<String, String> getHttpProxyAuthInfo() {
        Map<String, String> map = new HashMap<>();
        map.put("Authorization", mAuthValue);
        return map;
    }
}
