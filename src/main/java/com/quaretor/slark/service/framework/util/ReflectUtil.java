/*
 * Static reflection helpers that invoke a declared method or read or write a declared field after
 * setAccessible(true), so private members work too. Each accepts a Class, or any other object
 * whose String.valueOf gives a class name for Class.forName.
 */
package com.quaretor.slark.service.framework.util;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ReflectUtil {
	
	/**
	 * getDeclaredMethod sees only members declared on cls itself, not inherited ones; pass null as
	 * obj for a static method.
	 */
	public static Object invokeMethod(Object clazz, String methodName, Class<?>[] paramTypes, Object obj, Object[] paramValues)throws NoSuchMethodException, InvocationTargetException, IllegalAccessException, ClassNotFoundException {
		Class<?> cls = null;
		if (clazz instanceof Class) {
			cls = (Class<?>) clazz;
		} else {
			cls = Class.forName(String.valueOf(clazz));
		}

		Method declaredMethod = cls.getDeclaredMethod(methodName, paramTypes);
		declaredMethod.setAccessible(true);
		return declaredMethod.invoke(obj, paramValues);
	}

	public static Object getField(Object clazz, String field, Object instance) throws ClassNotFoundException, NoSuchFieldException, IllegalAccessException {
		Class<?> cls = null;
		if (clazz instanceof Class) {
			cls = (Class<?>) clazz;
		} else {
			cls = Class.forName(String.valueOf(clazz));
		}
		Field declaredField = cls.getDeclaredField(field);
		declaredField.setAccessible(true);
		Object source = declaredField.get(instance);
		return source;
	}

	public static void setField(Object clazz, String field, Object instance, Object value) throws NoSuchFieldException, IllegalAccessException, ClassNotFoundException {
		Class<?> cls = null;
		if (clazz instanceof Class) {
			cls = (Class<?>) clazz;
		} else {
			cls = Class.forName(String.valueOf(clazz));
		}
		// instance is ignored for a static field; a primitive field needs a value of its wrapper
		// type.
		Field sockFiled = cls.getDeclaredField(field);
		sockFiled.setAccessible(true);
		sockFiled.set(instance, value);
	}
}
