/*
 * Download callback base that adds an onAppHasDownloaded hook, empty by default, for subclasses to
 * override.
 */
package com.quaretor.slark.service.mthird.download;

import com.quaretor.slark.service.core.appcenter.download.H5DownloadCallback;

public class MpaasNebulaDownloadCallback extends H5DownloadCallback {
    public void onAppHasDownloaded(String appId, String version) {
    }
}
