/*
 * Marks a type with a string value that is kept at runtime, so reflection can read it from the
 * class.
 */
package com.priratro.delivery.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 插件类型标识注解
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface PluginType {
    String value();
}
