package com.quaretor.component.luban;

/** Whether the file at a path is to be compressed; one that is not is handed back as it is. */
public interface CompressionPredicate {

    /**
     * Called with the absolute path, on the compression thread.
     */
    boolean apply(String path);
}
