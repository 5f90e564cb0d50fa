// Stand-in for the yyproto signal SDK (not available here): LoginRequest.ConfigDbgItem, the debug
// access-point setting (business name and appid) that SignalAPConfigManager maps by type.
package com.yyproto.outlet;

public class LoginRequest {

    public static class ConfigDbgItem {
        public String biz;
        public String appid;

        public ConfigDbgItem(String biz, String appid) {
            this.biz = biz;
            this.appid = appid;
        }
    }
}
