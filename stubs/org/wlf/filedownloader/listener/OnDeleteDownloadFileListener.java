package org.wlf.filedownloader.listener;

import org.wlf.filedownloader.DownloadFileInfo;

/** Stand-in for the FileDownloader library (org.wlf.filedownloader.listener): the answer of deleting one download, on the main thread. */
public interface OnDeleteDownloadFileListener {

    void onDeleteDownloadFilePrepared(DownloadFileInfo downloadFileNeedDelete);

    void onDeleteDownloadFileSuccess(DownloadFileInfo downloadFileDeleted);

    void onDeleteDownloadFileFailed(DownloadFileInfo downloadFileInfo, DeleteDownloadFileFailReason failReason);

    /** Why a deletion failed. */
    class DeleteDownloadFileFailReason extends Exception {

        public DeleteDownloadFileFailReason(String message) {
            super(message);
        }
    }
}
