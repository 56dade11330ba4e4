package org.wlf.filedownloader;

import java.io.File;

/**
 * Stand-in for the FileDownloader library (org.wlf.filedownloader.DownloadFileInfo): one download task. Status codes: 1 waiting, 2 preparing, 3 prepared,
 * 4 downloading, 5 completed, 6 paused, 7 error, 8 completed but the file is gone.
 */
public class DownloadFileInfo {

    public static final int STATUS_WAITING = 1;
    public static final int STATUS_PREPARING = 2;
    public static final int STATUS_PREPARED = 3;
    public static final int STATUS_DOWNLOADING = 4;
    public static final int STATUS_COMPLETED = 5;
    public static final int STATUS_PAUSED = 6;
    public static final int STATUS_ERROR = 7;
    public static final int STATUS_FILE_NOT_EXIST = 8;

    final int id;
    final String url;
    final String fileDir;
    final String fileName;
    final String createDatetime;
    volatile long fileSize;
    volatile long downloadedSize;
    volatile int status;

    DownloadFileInfo(int id, String url, String fileDir, String fileName, String createDatetime) {
        this.id = id;
        this.url = url;
        this.fileDir = fileDir;
        this.fileName = fileName;
        this.createDatetime = createDatetime;
    }

    public int getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public String getFileDir() {
        return fileDir;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFilePath() {
        return new File(fileDir, fileName).getAbsolutePath();
    }

    /** "yyyy-MM-dd HH:mm:ss" */
    public String getCreateDatetime() {
        return createDatetime;
    }

    public long getFileSizeLong() {
        return fileSize;
    }

    public long getDownloadedSizeLong() {
        return downloadedSize;
    }

    public int getStatus() {
        if (status == STATUS_COMPLETED && !new File(fileDir, fileName).exists()) {
            return STATUS_FILE_NOT_EXIST;
        }
        return status;
    }
}
