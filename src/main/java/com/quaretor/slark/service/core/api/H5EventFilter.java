/*
 * Collects the action names a plugin answers; the linked set drops duplicates and keeps the order
 * in which they were added.
 */
package com.quaretor.slark.service.core.api;

import java.util.LinkedHashSet;
import java.util.Set;

public class H5EventFilter {

    private final Set<String> actions = new LinkedHashSet<>();

    public void addAction(String action) {
        actions.add(action);
    }

    public Set<String> getActions() {
        return actions;
    }
}
