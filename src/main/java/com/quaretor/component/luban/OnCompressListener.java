package com.quaretor.component.luban;

import java.io.File;

/** Told on the main thread: before compressing, then the result or the error. */
public interface OnCompressListener {

    void onStart();

    /**
     * The compressed file, or the original one when it was not compressed.
     */
    void onSuccess(File file);

    void onError(Throwable e);
}
