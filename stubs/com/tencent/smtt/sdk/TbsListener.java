// Stand-in for Tencent's X5 web engine (com.tencent.smtt.sdk): the listener of kernel downloads.
package com.tencent.smtt.sdk;

public interface TbsListener {

    void onDownloadFinish(int errorCode);

    void onInstallFinish(int errorCode);

    void onDownloadProgress(int progress);
}
