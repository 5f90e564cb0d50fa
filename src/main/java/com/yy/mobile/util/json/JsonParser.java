/*
 * Serializes any object to JSON through one shared Gson instance.
 */
package com.yy.mobile.util.json;

import com.google.gson.Gson;

public class JsonParser {

    private static final Gson sGson = new Gson();

    public static String toJson(Object obj) {
        return sGson.toJson(obj);
    }
}
