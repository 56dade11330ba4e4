package org.wlf.filedownloader;

import android.content.Context;

/** Stand-in for the FileDownloader library (org.wlf.filedownloader.FileDownloadConfiguration): where and how the downloader works. */
public class FileDownloadConfiguration {

    final Context context;
    final String fileDownloadDir;
    final int downloadTaskSize;
    final int retryDownloadTimes;
    final int connectTimeout;

    private FileDownloadConfiguration(Builder builder) {
        context = builder.context;
        fileDownloadDir = builder.fileDownloadDir;
        downloadTaskSize = builder.downloadTaskSize;
        retryDownloadTimes = builder.retryDownloadTimes;
        connectTimeout = builder.connectTimeout;
    }

    public static class Builder {

        private final Context context;
        private String fileDownloadDir;
        private int downloadTaskSize = 2;
        private int retryDownloadTimes = 0;
        private int connectTimeout = 15000;

        public Builder(Context context) {
            this.context = context.getApplicationContext();
            this.fileDownloadDir = this.context.getFilesDir().getAbsolutePath();
        }

        public Builder configFileDownloadDir(String fileDownloadDir) {
            this.fileDownloadDir = fileDownloadDir;
            return this;
        }

        /** How many downloads run at once (1 to 10). */
        public Builder configDownloadTaskSize(int downloadTaskSize) {
            this.downloadTaskSize = Math.max(1, Math.min(10, downloadTaskSize));
            return this;
        }

        public Builder configRetryDownloadTimes(int retryDownloadTimes) {
            this.retryDownloadTimes = Math.max(0, retryDownloadTimes);
            return this;
        }

        public Builder configDebugMode(boolean debug) {
            // The flag is ignored in this stub, unlike the FileDownloader library, which uses it
            // to switch its debug logging on or off.
            return this;
        }

        /** In milliseconds. */
        public Builder configConnectTimeout(int connectTimeout) {
            this.connectTimeout = connectTimeout;
            return this;
        }

        public FileDownloadConfiguration build() {
            return new FileDownloadConfiguration(this);
        }
    }
}
