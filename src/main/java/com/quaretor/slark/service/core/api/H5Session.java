/*
 * Keeps the open pages in opening order under the instance lock; the last one added is the top
 * page, and null means no page is open.
 */
package com.quaretor.slark.service.core.api;

import java.util.ArrayList;
import java.util.List;

/**
 * The pages that are open, the newest on top.
 */
public class H5Session {

    private final List<H5Page> pages = new ArrayList<>();

    public synchronized H5Page getTopPage() {
        return pages.isEmpty() ? null : pages.get(pages.size() - 1);
    }

    public synchronized void addPage(H5Page page) {
        pages.add(page);
    }

    public synchronized void removePage(H5Page page) {
        pages.remove(page);
    }
}
