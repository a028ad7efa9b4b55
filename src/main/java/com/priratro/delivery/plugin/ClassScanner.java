/*
 * Maps each annotation value to its class in two steps. First it collects class names, from the
 * app's dex or else by walking the class loader's folders for the package path. Then it loads each
 * top-level name in the package without running static initializers, keeping those that carry the
 * annotation.
 */
package com.priratro.delivery.plugin;

import android.content.Context;

import java.io.File;
import java.lang.annotation.Annotation;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import dalvik.system.DexFile;

/**
 * Finds the classes of a package that carry an annotation, keyed by the annotation's value().
 * On a device the classes come from the app's dex; on a JVM (tests) from the class folders.
 */
public class ClassScanner {

    public static Map<String, Class<?>> scanForAnnotation(Context context, String packageName,
                                                          Class<? extends Annotation> annotation) throws Exception {
        ClassLoader loader = context.getClassLoader();
        List<String> names = new ArrayList<>();
        try {
            Enumeration<String> entries = new DexFile(context.getPackageCodePath()).entries();
            while (entries.hasMoreElements()) {
                names.add(entries.nextElement());
            }
        } catch (Throwable notADex) {
            names.clear();
            String path = packageName.replace('.', '/');
            Enumeration<URL> urls = loader.getResources(path);
            while (urls.hasMoreElements()) {
                // getFile keeps escapes such as %20, so it is decoded first; a jar URL gives a
                // path that is not a folder, and listClasses then adds nothing.
                listClasses(new File(URLDecoder.decode(urls.nextElement().getFile(), "UTF-8")), packageName, names);
            }
        }
        Map<String, Class<?>> found = new HashMap<>();
        for (String name : names) {
            // Names containing $ are nested or anonymous classes; classes in subpackages still
            // pass the prefix test.
            if (!name.startsWith(packageName + ".") || name.contains("$")) {
                continue;
            }
            Class<?> clazz = Class.forName(name, false, loader);
            Annotation mark = clazz.getAnnotation(annotation);
            if (mark != null) {
                // value() is called by reflection because the annotation type is a parameter, so
                // it must exist and return a String; a repeated value keeps only the class seen
                // last.
                found.put((String) annotation.getMethod("value").invoke(mark), clazz);
            }
        }
        return found;
    }

    private static void listClasses(File dir, String packageName, List<String> names) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                listClasses(file, packageName + "." + file.getName(), names);
            } else if (file.getName().endsWith(".class")) {
                // Recursion extends the package per folder, so a/B.class under com.x gives
                // com.x.a.B; the 6 characters removed are ".class".
                names.add(packageName + "." + file.getName().substring(0, file.getName().length() - 6));
            }
        }
    }
}
