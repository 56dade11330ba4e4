package org.wlf.filedownloader.listener;

/** Stand-in for the FileDownloader library (org.wlf.filedownloader.listener): the answer of FileDownloader.detect, on the main thread. */
public interface OnDetectBigUrlFileListener {

    void onDetectNewDownloadFile(String url, String fileName, String saveDir, long fileSize);

    void onDetectUrlFileExist(String url);

    void onDetectUrlFileFailed(String url, DetectBigUrlFileFailReason failReason);

    /** Why a detection failed: its type is one of the status fail types. */
    class DetectBigUrlFileFailReason extends OnFileDownloadStatusListener.FileDownloadStatusFailReason {

        public DetectBigUrlFileFailReason(String url, String message, String type, Throwable cause) {
            super(url, message, type, cause);
        }
    }
}
