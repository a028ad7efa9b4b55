// Stand-in for Tencent's X5 web engine (com.tencent.smtt.sdk): the kernel downloader. It never
// opens a connection; a download fails at once.
package com.tencent.smtt.sdk;

import android.content.Context;

public abstract class X5Downloader {

    private String url;

    public X5Downloader(Context context) {
    }

    public abstract void onProgress(int progress);

    public abstract void onFinished();

    public abstract void onFailed(int code, String msg);

    public X5Downloader setDownloadUrl(String url) {
        this.url = url;
        return this;
    }

    public void startDownload() {
        onFailed(-1, "no X5 kernel download here: " + url);
    }
}
