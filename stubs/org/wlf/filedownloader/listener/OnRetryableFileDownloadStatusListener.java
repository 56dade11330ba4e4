package org.wlf.filedownloader.listener;

import org.wlf.filedownloader.DownloadFileInfo;

/** Stand-in for the FileDownloader library (org.wlf.filedownloader.listener): status callbacks that also hear of each retry. */
public interface OnRetryableFileDownloadStatusListener extends OnFileDownloadStatusListener {

    void onFileDownloadStatusRetrying(DownloadFileInfo downloadFileInfo, int retryTimes);
}
