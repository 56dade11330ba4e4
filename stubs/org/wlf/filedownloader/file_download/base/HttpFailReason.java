package org.wlf.filedownloader.file_download.base;

/** Stand-in for the FileDownloader library (org.wlf.filedownloader.file_download.base.HttpFailReason): the network failure types. */
public class HttpFailReason {

    public static final String TYPE_NETWORK_DENIED = "HttpFailReason.TYPE_NETWORK_DENIED";
    public static final String TYPE_NETWORK_TIMEOUT = "HttpFailReason.TYPE_NETWORK_TIMEOUT";
}
