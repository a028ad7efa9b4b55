/*
 * Implements the page container's service: it opens the H5 screen, keeps one session shared by
 * every page, and routes each bridge call to plugins by action name. registerPlugin asks a plugin
 * for its actions and files it under each one. dispatch looks up the plugins for the call's
 * action, offers the call to each plugin's interceptEvent and then to each handleEvent, and stops
 * at the first that returns true. The instance lock guards both plugin collections, and dispatch
 * and releasePlugins work on copies so that plugin callbacks run outside the lock.
 */
package com.quaretor.slark.impl.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.quaretor.slark.impl.core.ui.H5Activity;
import com.quaretor.slark.service.core.api.H5BridgeContext;
import com.quaretor.slark.service.core.api.H5Bundle;
import com.quaretor.slark.service.core.api.H5Event;
import com.quaretor.slark.service.core.api.H5EventFilter;
import com.quaretor.slark.service.core.api.H5Plugin;
import com.quaretor.slark.service.core.api.H5Session;
import com.quaretor.slark.service.core.service.H5Service;
import com.quaretor.slark.service.core.util.H5Log;
import com.quaretor.slark.service.init.SlarkRuntime;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class H5ServiceImpl extends H5Service {

    private static final String TAG = "H5ServiceImpl";
    /**
     * One session for all screens; getTopSession never returns null here.
     */
    private final H5Session session = new H5Session();
    /**
     * Maps each action name to its plugins in registration order; a plugin that names several
     * actions appears in several lists.
     */
    private final Map<String, List<H5Plugin>> pluginsByAction = new HashMap<>();
    /**
     * Every registered plugin in order, kept for releasePlugins; registering the same plugin twice
     * lists it twice.
     */
    private final List<H5Plugin> plugins = new ArrayList<>();

    @Override
    public boolean startPage(Context context, H5Bundle bundle) {
        // A null context falls back to the application context from the runtime config.
        Context from = context != null ? context : SlarkRuntime.slarkConfig.getApplicationContext();
        Intent intent = new Intent(from, H5Activity.class).putExtras(bundle.getParams());
        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a context that
        // is not an activity.
        if (!(from instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        from.startActivity(intent);
        return true;
    }

    @Override
    public H5Session getTopSession() {
        return session;
    }

    @Override
    public synchronized void registerPlugin(H5Plugin plugin) {
        H5EventFilter filter = new H5EventFilter();
        // onPrepare runs only here, once; actions added to the filter after this call are never
        // read.
        plugin.onPrepare(filter);
        for (String action : filter.getActions()) {
            List<H5Plugin> list = pluginsByAction.get(action);
            if (list == null) {
                list = new ArrayList<>();
                pluginsByAction.put(action, list);
            }
            list.add(plugin);
        }
        plugins.add(plugin);
    }

    /** Hands a page's call to the plugins of its action; a call that none handles is answered with an error. */
    public void dispatch(H5Event event, H5BridgeContext context) {
        List<H5Plugin> list;
        synchronized (this) {
            List<H5Plugin> registered = pluginsByAction.get(event.getAction());
            // Copying under the lock lets plugins register while a call is being handled; an
            // unknown action gives an empty list and falls through to the error.
            list = registered == null ? new ArrayList<>() : new ArrayList<>(registered);
        }
        // Every plugin gets a chance to intercept before any plugin handles the call, so an
        // interceptor pre-empts handlers that were registered earlier.
        for (H5Plugin plugin : list) {
            if (plugin.interceptEvent(event, context)) {
                return;
            }
        }
        for (H5Plugin plugin : list) {
            if (plugin.handleEvent(event, context)) {
                return;
            }
        }
        H5Log.w(TAG, "no plugin handles " + event.getAction());
        // The page receives error code 1 and a message that names the action.
        context.sendError(event, H5Event.Error.NOT_FOUND);
    }

    /** Called when a page closes. */
    public void releasePlugins() {
        List<H5Plugin> copy;
        synchronized (this) {
            copy = new ArrayList<>(plugins);
        }
        // Runs for every registered plugin, not only those the closing page used, and the plugins
        // stay registered afterwards.
        for (H5Plugin plugin : copy) {
            plugin.onRelease();
        }
    }

    @Override
    protected void onCreate(Bundle params) {
    }

    @Override
    protected void onDestroy(Bundle params) {
    }
}
