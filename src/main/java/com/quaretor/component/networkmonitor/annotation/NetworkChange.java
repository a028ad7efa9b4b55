/*
 * Marks a subscriber's public, single-argument void method as a network callback. RUNTIME
 * retention lets the receiver find it by reflection, and networkType chooses which changes reach
 * it.
 */
package com.quaretor.component.networkmonitor.annotation;

import com.quaretor.component.networkmonitor.model.NetworkType;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface NetworkChange {
    NetworkType networkType() default NetworkType.AUTO;
}
