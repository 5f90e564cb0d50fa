/*
 * Reads a named field by reflection, searching the object's class first and then each superclass.
 */
package com.yy.mobile.util.taskexecutor;

import android.util.Log;

import java.lang.reflect.Field;

public class ReflectionHelper {

    /**
     * 读取对象的字段(可为私有, 也可在父类中声明), 读不到时返回null.
     */
    public static Object getFieldValue(Object object, String fieldName) {
        for (Class<?> clazz = object.getClass(); clazz != null; clazz = clazz.getSuperclass()) {
            try {
                // The first class that declares the name wins, so a subclass field hides a
                // superclass field of the same name.
                Field field = clazz.getDeclaredField(fieldName);
                field.setAccessible(true);
                return field.get(object);
            } catch (NoSuchFieldException e) {
                // look in the super class
            } catch (Throwable t) {
                // Any other failure is logged and gives null, as does a name no class declares.
                Log.e("ReflectionHelper", "getFieldValue " + fieldName, t);
                return null;
            }
        }
        return null;
    }
}
