/*
 * Lazily builds one shared Gson with double-checked locking; setSingletonGson can replace it at
 * any time, and later get calls return the replacement.
 */
package com.quaretor.component.gsonfactory;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/** The Gson that the HTTP component parses answers with. */
public class GsonFactory {

    private static volatile Gson singletonGson;

    public static Gson getSingletonGson() {
        // The volatile field lets this unlocked check see a fully built Gson; the second check
        // inside the lock stops two threads from each creating one.
        if (singletonGson == null) {
            synchronized (GsonFactory.class) {
                if (singletonGson == null) {
                    singletonGson = newGsonBuilder().create();
                }
            }
        }
        return singletonGson;
    }

    public static void setSingletonGson(Gson gson) {
        singletonGson = gson;
    }

    public static GsonBuilder newGsonBuilder() {
        return new GsonBuilder();
    }
}
