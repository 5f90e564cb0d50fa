/*
 * Base for proxy credentials that holds a public username and password and leaves subclasses to
 * render them for TCP or HTTP proxies.
 */
package com.yy.mobile.proxy;

import java.util.Map;

/**
 * 代理的认证信息：tcp 代理的认证头行与 http 代理的认证头
 */
public abstract class AuthInfo {

    public String username;

    public String password;

    public AuthInfo(String user, String passwd) {
        username = user;
        password = passwd;
    }

    public abstract String getTcpProxyAuthInfo();

    public abstract Map<String, String> getHttpProxyAuthInfo();
}
