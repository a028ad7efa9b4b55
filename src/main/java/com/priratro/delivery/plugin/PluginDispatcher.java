/*
 * Routes page calls to native plugins. onPrepare registers each known plugin name as an action,
 * and onRelease passes release on to kept plugins that are also H5Plugins. handleEvent picks a
 * class by name, creates it on first use through its no-argument constructor, keeps it in
 * instances and passes the event on. The name map is read from the application on every call, so
 * until the app's scan is ready each lookup scans again.
 */
package com.priratro.delivery.plugin;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.priratro.MyApplication;
import com.priratro.delivery.annotations.PluginType;
import com.priratro.delivery.constants.CommonPluginConstant;
import com.quaretor.slark.service.core.api.H5BridgeContext;
import com.quaretor.slark.service.core.api.H5Event;
import com.quaretor.slark.service.core.api.H5EventFilter;
import com.quaretor.slark.service.core.api.H5Plugin;
import com.quaretor.slark.service.core.api.H5SimplePlugin;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The app's H5 plugin: hands a page's call to the @PluginType plugin named by the param's
 * commonPluginFlag, or else by the call's action. One instance is kept per plugin class, since
 * plugins hold state between a call and its activity result.
 */
public class PluginDispatcher extends H5SimplePlugin {

    private static final String TAG = "PluginDispatcher";
    public static final String PLUGIN_PACKAGE = "com.priratro.delivery.plugin.impl";
    /**
     * The application context, so no activity is held.
     */
    private final Context context;
    /**
     * Guarded by its own lock, which handleEvent and onRelease both take.
     */
    private final Map<Class<?>, IBasePlugin> instances = new LinkedHashMap<>();

    public PluginDispatcher(Context context) {
        this.context = context.getApplicationContext();
    }

    /** The plugins by name; scans now when the app's scan has not finished yet. */
    private Map<String, Class<?>> plugins() {
        Map<String, Class<?>> plugins = MyApplication.Companion.getAnnotatedClasses();
        if (plugins == null) {
            try {
                plugins = ClassScanner.scanForAnnotation(context, PLUGIN_PACKAGE, PluginType.class);
            } catch (Exception e) {
                Log.e(TAG, "plugin scan failed", e);
                // A failed scan gives an empty map, so that call finds no plugin.
                plugins = new HashMap<>();
            }
        }
        return plugins;
    }

    @Override
    public void onPrepare(H5EventFilter filter) {
        for (String name : plugins().keySet()) {
            filter.addAction(name);
        }
    }

    @Override
    public boolean handleEvent(H5Event event, H5BridgeContext bridgeContext) {
        String name = event.getParam().getString(CommonPluginConstant.COMMON_PLUGIN_FLAG);
        // An empty or missing flag falls back to the action name.
        Class<?> type = plugins().get(TextUtils.isEmpty(name) ? event.getAction() : name);
        if (type == null) {
            return false;
        }
        IBasePlugin plugin;
        synchronized (instances) {
            plugin = instances.get(type);
            if (plugin == null) {
                try {
                    // The class must have an accessible no-argument constructor and implement
                    // IBasePlugin; a ClassCastException is not caught here.
                    plugin = (IBasePlugin) type.getDeclaredConstructor().newInstance();
                } catch (ReflectiveOperationException e) {
                    Log.e(TAG, "cannot create " + type, e);
                    return false;
                }
                instances.put(type, plugin);
            }
        }
        // Called outside the lock so one slow plugin does not hold up others; its result is
        // ignored once a plugin has been found.
        plugin.pluginResult(event, bridgeContext);
        return true;
    }

    @Override
    public void onRelease() {
        // Released plugins stay in the map, so the next event reuses them.
        synchronized (instances) {
            for (IBasePlugin plugin : instances.values()) {
                if (plugin instanceof H5Plugin) {
                    ((H5Plugin) plugin).onRelease();
                }
            }
        }
    }
}
