/*
 * Null-tolerant emptiness checks for strings, collections and maps, plus toList, which returns a
 * new mutable ArrayList copy of an array, empty for null.
 */
package com.yy.mobile.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public class FP {

    public static boolean empty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean empty(Collection<?> c) {
        return c == null || c.isEmpty();
    }

    public static boolean empty(Map<?, ?> m) {
        return m == null || m.isEmpty();
    }

    public static <T> List<T> toList(T[] xs) {
        return xs == null ? new ArrayList<T>() : new ArrayList<T>(Arrays.asList(xs));
    }
}
