/*
 * Turns Bundles, iterables and arrays into fastjson objects and arrays and converts nested values
 * the same way, so a Bundle holding a String[] becomes a JSONObject that contains a JSONArray.
 */
package com.quaretor.slark.service.core.util;

import android.os.Bundle;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.lang.reflect.Array;

public class H5BundleUtils {

    /** A Bundle as a JSONObject and an array or list as a JSONArray, recursively; anything else as it is. */
    public static Object wrap(Object o) {
        if (o instanceof Bundle) {
            Bundle bundle = (Bundle) o;
            JSONObject json = new JSONObject();
            for (String key : bundle.keySet()) {
                json.put(key, wrap(bundle.get(key)));
            }
            return json;
        }
        // Covers any Iterable, not only List; a Set keeps its own iteration order.
        if (o instanceof Iterable) {
            JSONArray array = new JSONArray();
            for (Object item : (Iterable<?>) o) {
                array.add(wrap(item));
            }
            return array;
        }
        if (o != null && o.getClass().isArray()) {
            JSONArray array = new JSONArray();
            // Reflection also covers primitive arrays: an int[] {1, 2} becomes [1, 2] with boxed
            // elements.
            for (int i = 0; i < Array.getLength(o); i++) {
                array.add(wrap(Array.get(o, i)));
            }
            return array;
        }
        // Null and plain values such as strings and numbers pass through unchanged.
        return o;
    }
}
