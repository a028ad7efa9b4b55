/*
 * A class with no members of its own.
 */
package com.quaretor.slark.service.core.appcenter.download;

public class H5DownloadCallback {
}
