/*
 * Reflection helpers that find methods and fields by name or type, make them accessible, and read
 * or call them. Most return null instead of throwing when the lookup or the access fails.
 */
package com.quaretor.component.recordScreenMonitor.reflect;

import android.text.TextUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ReflectUtils {

    public static final String TAG = "ReflectUtils";

    /**
     * getMethod finds public methods, inherited ones included. The fallback getDeclaredMethod adds
     * non-public methods declared on clazz itself, but not those of superclasses.
     */
    public static Method findMethod(Class<?> clazz, String methodName, Class<?>[] paramTypes) {
        if (clazz != null && !TextUtils.isEmpty(methodName)) {
            try {
                return clazz.getMethod(methodName, paramTypes);
            } catch (Throwable e) {
                // fall back to non-public methods declared on the class itself
                try {
                    return clazz.getDeclaredMethod(methodName, paramTypes);
                } catch (Throwable e1) {
                    return null;
                }
            }
        } else {
            return null;
        }
    }

    public static Object getFieldValue(Object fromObject, String fieldName) {
        try {

            Field field = findField(fromObject, fieldName);
            // A missing field makes findField return null; the resulting exception is caught below
            // and the method returns null.
            return field.get(fromObject);
        } catch (Throwable t) {
            t.printStackTrace();
            return null;
        }
    }


    public static Object invokeStaticMethod(Class<?> clazz, String method, Object... params) {
        // Null types and arguments mean only a zero-parameter method matches. Passing an object in
        // params makes it the receiver, so the method then need not be static.
        return invokeMethod(clazz, method, null, null, params);
    }

    /**
     * parameters holds the call arguments, while params only supplies the receiver in its first
     * entry; any further entries are ignored.
     */
    public static Object invokeMethod(Class<?> clazz, String method, Class<?>[] parameterTypes, Object[] parameters, Object... params) {
        Method m = null;
        if (clazz != null && !TextUtils.isEmpty(method)) {
            if (parameterTypes == null) {
                parameterTypes = new Class[0];
            }

            if (parameters == null) {
                parameters = new Object[0];
            }

            try {
                m = findMethod(clazz, method, parameterTypes);
                if (m == null) {
                    return null;
                } else {
                    // Needed so that a private method found through getDeclaredMethod can be
                    // invoked.
                    m.setAccessible(true);
                    // the first extra argument, if any, is the receiver
                    if (params != null && params.length > 0) {
                        return m.invoke(params[0], parameters);
                    } else {
                        return m.invoke(null, parameters);
                    }
                }
            } catch (Throwable e) {
                return null;
            }
        } else {
            return null;
        }
    }

    public static Object getFieldValueByType(Object fromObject, Class<?> fieldType) {
        if (fromObject != null && fieldType != null) {
            try {
                Field[] fields = fromObject.getClass().getDeclaredFields();

                for (int i = 0; i < fields.length; ++i) {
                    fields[i].setAccessible(true);
                    // Types are matched by exact class name, so a field declared as a supertype or
                    // subtype of fieldType does not match. Only fields declared on the object's
                    // own class are searched, and the first match wins.
                    if (fields[i].getType().getName().equals(fieldType.getName())) {
                        return fields[i].get(fromObject);
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }

            return null;
        } else {
            return null;
        }
    }

    public static Field findField(Object instance, String name) {
        Class clazz = instance.getClass();

        // Walks from the runtime class up through its superclasses and stops before Object. The
        // most derived declaration wins, so a subclass field hides a superclass field of the same
        // name.
        while (clazz != null && !clazz.getName().equals("java.lang.Object")) {
            Field[] fields = clazz.getDeclaredFields();
            int count = fields.length;

            for (int i = 0; i < count; ++i) {
                Field field = fields[i];
                if (TextUtils.equals(field.getName(), name)) {

                    field.setAccessible(true);
                    return field;
                }
            }

            clazz = clazz.getSuperclass();
        }

        return null;
    }

}
