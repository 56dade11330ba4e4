package org.wlf.filedownloader;

import android.os.Handler;
import android.os.Looper;

import org.wlf.filedownloader.file_download.base.HttpFailReason;
import org.wlf.filedownloader.listener.OnDeleteDownloadFileListener;
import org.wlf.filedownloader.listener.OnDeleteDownloadFilesListener;
import org.wlf.filedownloader.listener.OnDetectBigUrlFileListener;
import org.wlf.filedownloader.listener.OnFileDownloadStatusListener;
import org.wlf.filedownloader.listener.OnFileDownloadStatusListener.FileDownloadStatusFailReason;
import org.wlf.filedownloader.listener.OnRetryableFileDownloadStatusListener;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Stand-in for the FileDownloader library (org.wlf.filedownloader.FileDownloader): HTTP
 * downloads over HttpURLConnection into the configured folder, a few at once, resumed with a
 * Range request after a pause, retried on network failures. A file is written as name + ".temp"
 * and renamed when complete. The task list is kept in the app's files folder
 * (file_downloader.txt), so it outlives the process; tasks that were running come back paused.
 * Every callback runs on the main thread.
 */
public class FileDownloader {

    private static final String TEMP_SUFFIX = ".temp";

    private static FileDownloadConfiguration configuration;
    private static ExecutorService executor;
    private static File store;
    private static final Map<String, DownloadFileInfo> files = new LinkedHashMap<>();
    private static final Map<String, Task> tasks = new ConcurrentHashMap<>();
    private static final Map<String, String> detectedNames = new ConcurrentHashMap<>();
    private static final List<OnFileDownloadStatusListener> listeners = new CopyOnWriteArrayList<>();

    public static synchronized void init(FileDownloadConfiguration config) {
        configuration = config;
        if (executor != null) {
            executor.shutdown();
        }
        executor = Executors.newFixedThreadPool(config.downloadTaskSize);
        store = new File(config.context.getFilesDir(), "file_downloader.txt");
        files.clear();
        tasks.clear();
        load();
    }

    public static synchronized List<DownloadFileInfo> getDownloadFiles() {
        return new ArrayList<>(files.values());
    }

    public static void registerDownloadStatusListener(OnFileDownloadStatusListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static void unregisterDownloadStatusListener(OnFileDownloadStatusListener listener) {
        listeners.remove(listener);
    }

    /**
     * Asks the server for the file's name and size. A url that already has a task answers
     * onDetectUrlFileExist; a new one answers with the configured folder as saveDir.
     */
    public static void detect(final String url, final OnDetectBigUrlFileListener listener) {
        synchronized (FileDownloader.class) {
            if (files.containsKey(url)) {
                post(() -> listener.onDetectUrlFileExist(url));
                return;
            }
        }
        new Thread(() -> {
            HttpURLConnection connection = null;
            try {
                connection = connect(url, 0);
                long size = connection.getContentLengthLong();
                String name = fileNameOf(connection);
                detectedNames.put(url, name);
                final String saveDir = configuration.fileDownloadDir;
                post(() -> listener.onDetectNewDownloadFile(url, name, saveDir, Math.max(size, 0)));
            } catch (FileDownloadStatusFailReason e) {
                OnDetectBigUrlFileListener.DetectBigUrlFileFailReason reason =
                        new OnDetectBigUrlFileListener.DetectBigUrlFileFailReason(url, e.getMessage(), e.getType(), e.getCause());
                post(() -> listener.onDetectUrlFileFailed(url, reason));
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }, "FileDownloader-detect").start();
    }

    /** Adds a task saving url as saveDir/fileName and starts it; a known url is just started. */
    public static void createAndStart(String url, String saveDir, String fileName) {
        synchronized (FileDownloader.class) {
            if (!files.containsKey(url)) {
                if (fileName == null || fileName.isEmpty()) {
                    String detected = detectedNames.get(url);
                    fileName = detected != null ? detected : fileNameOf(url);
                }
                int id = 1;
                for (DownloadFileInfo info : files.values()) {
                    id = Math.max(id, info.id + 1);
                }
                String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
                DownloadFileInfo info = new DownloadFileInfo(id, url, saveDir, fileName, now);
                info.status = DownloadFileInfo.STATUS_WAITING;
                files.put(url, info);
                save();
            }
        }
        start(url);
    }

    /** Starts or resumes the task of url, unless it runs already or is complete. */
    public static void start(String url) {
        DownloadFileInfo info;
        synchronized (FileDownloader.class) {
            info = files.get(url);
            if (info == null || tasks.containsKey(url) || info.getStatus() == DownloadFileInfo.STATUS_COMPLETED) {
                return;
            }
            Task task = new Task(info);
            tasks.put(url, task);
            info.status = DownloadFileInfo.STATUS_WAITING;
            notifyStatus(info, info.status, null, 0, 0);
            task.future = executor.submit(task);
        }
    }

    /** Stops the task of url; it keeps what it has downloaded. */
    public static synchronized void pause(String url) {
        Task task = tasks.get(url);
        if (task == null) {
            return;
        }
        task.stopped = true;
        if (task.future.cancel(false)) {
            task.finish(DownloadFileInfo.STATUS_PAUSED, null);
        }
    }

    /** Downloads the file of url again from the start. */
    public static void reStart(String url) {
        DownloadFileInfo info;
        synchronized (FileDownloader.class) {
            info = files.get(url);
            if (info == null) {
                return;
            }
            stop(url);
            info.status = DownloadFileInfo.STATUS_WAITING;
            info.downloadedSize = 0;
            new File(info.fileDir, info.fileName + TEMP_SUFFIX).delete();
            new File(info.fileDir, info.fileName).delete();
        }
        start(url);
    }

    public static void delete(String url, boolean deleteDownloadedFile, OnDeleteDownloadFileListener listener) {
        DownloadFileInfo info;
        synchronized (FileDownloader.class) {
            info = files.get(url);
        }
        if (info == null) {
            post(() -> listener.onDeleteDownloadFileFailed(null,
                    new OnDeleteDownloadFileListener.DeleteDownloadFileFailReason("no download for " + url)));
            return;
        }
        post(() -> listener.onDeleteDownloadFilePrepared(info));
        if (remove(info, deleteDownloadedFile)) {
            post(() -> listener.onDeleteDownloadFileSuccess(info));
        } else {
            post(() -> listener.onDeleteDownloadFileFailed(info,
                    new OnDeleteDownloadFileListener.DeleteDownloadFileFailReason("can not delete " + info.getFilePath())));
        }
    }

    public static void delete(List<String> urls, boolean deleteDownloadedFile, OnDeleteDownloadFilesListener listener) {
        List<DownloadFileInfo> needDelete = new ArrayList<>();
        synchronized (FileDownloader.class) {
            for (String url : urls) {
                if (files.containsKey(url)) {
                    needDelete.add(files.get(url));
                }
            }
        }
        List<DownloadFileInfo> deleted = new ArrayList<>();
        List<DownloadFileInfo> skipped = new ArrayList<>();
        post(() -> listener.onDeleteDownloadFilesPrepared(needDelete));
        for (DownloadFileInfo info : needDelete) {
            (remove(info, deleteDownloadedFile) ? deleted : skipped).add(info);
            List<DownloadFileInfo> deletedNow = new ArrayList<>(deleted);
            List<DownloadFileInfo> skippedNow = new ArrayList<>(skipped);
            post(() -> listener.onDeletingDownloadFiles(needDelete, deletedNow, skippedNow, info));
        }
        post(() -> listener.onDeleteDownloadFilesCompleted(needDelete, deleted));
    }

    /** Drops the task of info, and its files when asked; false when a file stays. */
    private static synchronized boolean remove(DownloadFileInfo info, boolean deleteDownloadedFile) {
        stop(info.url);
        files.remove(info.url);
        save();
        File temp = new File(info.fileDir, info.fileName + TEMP_SUFFIX);
        File file = new File(info.fileDir, info.fileName);
        return !deleteDownloadedFile || ((!temp.exists() || temp.delete()) && (!file.exists() || file.delete()));
    }

    /** Ends the running task of url without a callback. */
    private static void stop(String url) {
        Task task = tasks.remove(url);
        if (task != null) {
            task.stopped = true;
            task.future.cancel(false);
        }
    }

    /** One run of a download; it ends at completion, failure, pause or stop. */
    private static class Task implements Runnable {

        final DownloadFileInfo info;
        volatile boolean stopped;
        Future<?> future;

        Task(DownloadFileInfo info) {
            this.info = info;
        }

        @Override
        public void run() {
            // a stopped run of the same file may still be closing it
            synchronized (info) {
                int retries = 0;
                while (true) {
                    try {
                        transfer();
                        return;
                    } catch (FileDownloadStatusFailReason reason) {
                        if (stopped) {
                            finish(DownloadFileInfo.STATUS_PAUSED, null);
                            return;
                        }
                        boolean network = HttpFailReason.TYPE_NETWORK_DENIED.equals(reason.getType())
                                || HttpFailReason.TYPE_NETWORK_TIMEOUT.equals(reason.getType());
                        if (!network || retries >= configuration.retryDownloadTimes) {
                            finish(DownloadFileInfo.STATUS_ERROR, reason);
                            return;
                        }
                        retries++;
                        final int times = retries;
                        post(() -> {
                            for (OnFileDownloadStatusListener listener : listeners) {
                                if (listener instanceof OnRetryableFileDownloadStatusListener) {
                                    ((OnRetryableFileDownloadStatusListener) listener).onFileDownloadStatusRetrying(info, times);
                                }
                            }
                        });
                    }
                }
            }
        }

        private void transfer() throws FileDownloadStatusFailReason {
            if (stopped) {
                finish(DownloadFileInfo.STATUS_PAUSED, null);
                return;
            }
            File dir = new File(info.fileDir);
            File temp = new File(dir, info.fileName + TEMP_SUFFIX);
            if (!temp.exists()) {
                info.downloadedSize = 0;
            }
            setStatus(DownloadFileInfo.STATUS_PREPARING);
            HttpURLConnection connection = connect(info.url, info.downloadedSize);
            try {
                // the answer is read already: a ranged request may be answered in full
                boolean append = info.downloadedSize > 0 && connection.getHeaderField("Content-Range") != null;
                if (!append) {
                    info.downloadedSize = 0;
                }
                long length = connection.getContentLengthLong();
                info.fileSize = length < 0 ? 0 : info.downloadedSize + length;
                if (!dir.mkdirs() && !dir.isDirectory()) { // another task may make it meanwhile
                    throw failure(FileDownloadStatusFailReason.TYPE_STORAGE_SPACE_CAN_NOT_WRITE, "can not create " + dir, null);
                }
                if (length > 0 && dir.getUsableSpace() < length) {
                    throw failure(FileDownloadStatusFailReason.TYPE_STORAGE_SPACE_IS_FULL, "no room for " + length + " bytes", null);
                }
                setStatus(DownloadFileInfo.STATUS_PREPARED);
                FileOutputStream out;
                try {
                    out = new FileOutputStream(temp, append);
                } catch (IOException e) {
                    throw failure(FileDownloadStatusFailReason.TYPE_STORAGE_SPACE_CAN_NOT_WRITE, e.getMessage(), e);
                }
                try (FileOutputStream file = out; InputStream in = connection.getInputStream()) {
                    byte[] buffer = new byte[8192];
                    long since = System.currentTimeMillis();
                    long sinceSize = info.downloadedSize;
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        if (stopped) {
                            throw failure(HttpFailReason.TYPE_NETWORK_DENIED, "stopped", null);
                        }
                        file.write(buffer, 0, n);
                        info.downloadedSize += n;
                        long now = System.currentTimeMillis();
                        if (now - since >= 1000 || info.status != DownloadFileInfo.STATUS_DOWNLOADING) {
                            float speed = (info.downloadedSize - sinceSize) / 1024f / Math.max(1, now - since) * 1000;
                            long remaining = info.fileSize <= 0 || speed <= 0 ? -1
                                    : (long) ((info.fileSize - info.downloadedSize) / 1024f / speed);
                            info.status = DownloadFileInfo.STATUS_DOWNLOADING;
                            notifyStatus(info, info.status, null, speed, remaining);
                            since = now;
                            sinceSize = info.downloadedSize;
                        }
                    }
                } catch (IOException e) {
                    throw failure(e instanceof SocketTimeoutException ? HttpFailReason.TYPE_NETWORK_TIMEOUT
                            : HttpFailReason.TYPE_NETWORK_DENIED, e.getMessage(), e);
                }
            } finally {
                connection.disconnect();
            }
            info.fileSize = info.downloadedSize;
            if (!temp.renameTo(new File(dir, info.fileName))) {
                throw failure(FileDownloadStatusFailReason.TYPE_SAVE_FILE_NOT_EXIST, "can not rename " + temp, null);
            }
            finish(DownloadFileInfo.STATUS_COMPLETED, null);
        }

        private FileDownloadStatusFailReason failure(String type, String message, Throwable cause) {
            return new FileDownloadStatusFailReason(info.url, message, type, cause);
        }

        private void setStatus(int status) {
            info.status = status;
            notifyStatus(info, status, null, 0, 0);
        }

        /** Ends this run with a final status and tells the listeners, unless it was dropped. */
        void finish(int status, FileDownloadStatusFailReason reason) {
            synchronized (FileDownloader.class) {
                if (tasks.get(info.url) != this) {
                    return;
                }
                tasks.remove(info.url);
                info.status = status;
                save();
                notifyStatus(info, status, reason, 0, 0);
            }
        }
    }

    private static void post(Runnable callback) {
        new Handler(Looper.getMainLooper()).post(callback);
    }

    /** Tells every listener, on the main thread, that info has come to status. */
    private static void notifyStatus(DownloadFileInfo info, int status, FileDownloadStatusFailReason reason, float speed, long remaining) {
        post(() -> {
            for (OnFileDownloadStatusListener listener : listeners) {
                switch (status) {
                    case DownloadFileInfo.STATUS_WAITING:
                        listener.onFileDownloadStatusWaiting(info);
                        break;
                    case DownloadFileInfo.STATUS_PREPARING:
                        listener.onFileDownloadStatusPreparing(info);
                        break;
                    case DownloadFileInfo.STATUS_PREPARED:
                        listener.onFileDownloadStatusPrepared(info);
                        break;
                    case DownloadFileInfo.STATUS_DOWNLOADING:
                        listener.onFileDownloadStatusDownloading(info, speed, remaining);
                        break;
                    case DownloadFileInfo.STATUS_PAUSED:
                        listener.onFileDownloadStatusPaused(info);
                        break;
                    case DownloadFileInfo.STATUS_COMPLETED:
                        listener.onFileDownloadStatusCompleted(info);
                        break;
                    default:
                        listener.onFileDownloadStatusFailed(info.url, info, reason);
                        break;
                }
            }
        });
    }

    /** Opens a GET of url from byte offset `from`; bad urls and answers become fail reasons. */
    private static HttpURLConnection connect(String url, long from) throws FileDownloadStatusFailReason {
        if (url == null || !(url.startsWith("http://") || url.startsWith("https://"))) {
            throw new FileDownloadStatusFailReason(url, "not an http url", FileDownloadStatusFailReason.TYPE_URL_ILLEGAL, null);
        }
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(configuration.connectTimeout);
            connection.setReadTimeout(configuration.connectTimeout);
            if (from > 0) {
                connection.setRequestProperty("Range", "bytes=" + from + "-");
            }
            int code = connection.getResponseCode();
            if (code == HttpURLConnection.HTTP_NOT_FOUND || code == HttpURLConnection.HTTP_GONE) {
                connection.disconnect();
                throw new FileDownloadStatusFailReason(url, "HTTP " + code, FileDownloadStatusFailReason.TYPE_HTTP_FILE_NOT_EXIST, null);
            }
            if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                connection.disconnect();
                throw new FileDownloadStatusFailReason(url, "HTTP " + code, FileDownloadStatusFailReason.TYPE_BAD_HTTP_RESPONSE_CODE, null);
            }
            return connection;
        } catch (SocketTimeoutException e) {
            throw new FileDownloadStatusFailReason(url, e.getMessage(), HttpFailReason.TYPE_NETWORK_TIMEOUT, e);
        } catch (IOException | IllegalArgumentException e) {
            throw new FileDownloadStatusFailReason(url, e.getMessage(), HttpFailReason.TYPE_NETWORK_DENIED, e);
        }
    }

    /** The name the server gives (Content-Disposition), else the url's last path segment. */
    private static String fileNameOf(HttpURLConnection connection) {
        String disposition = connection.getHeaderField("Content-Disposition");
        if (disposition != null && disposition.contains("filename=")) {
            String name = disposition.substring(disposition.indexOf("filename=") + 9).replace("\"", "").trim();
            if (!name.isEmpty()) {
                return name;
            }
        }
        return fileNameOf(connection.getURL().toString());
    }

    private static String fileNameOf(String url) {
        String path = url.replaceFirst("[?#].*$", "");
        String name = path.substring(path.lastIndexOf('/') + 1);
        try {
            name = URLDecoder.decode(name, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            // keep it as it is
        }
        return name.isEmpty() ? "download" : name;
    }

    /** One line a task: id, url, folder, name, size, downloaded, status, created; tab-separated. */
    private static void save() {
        try (PrintWriter writer = new PrintWriter(store, "UTF-8")) {
            for (DownloadFileInfo info : files.values()) {
                writer.println(info.id + "\t" + info.url + "\t" + info.fileDir + "\t" + info.fileName + "\t"
                        + info.fileSize + "\t" + info.downloadedSize + "\t" + info.status + "\t" + info.createDatetime);
            }
        } catch (IOException e) {
            // the list stays in memory
        }
    }

    private static void load() {
        if (!store.exists()) {
            return;
        }
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(store), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                String[] f = line.split("\t");
                if (f.length < 8) {
                    continue;
                }
                DownloadFileInfo info = new DownloadFileInfo(Integer.parseInt(f[0]), f[1], f[2], f[3], f[7]);
                info.fileSize = Long.parseLong(f[4]);
                info.downloadedSize = Long.parseLong(f[5]);
                int status = Integer.parseInt(f[6]);
                // a task that was running when the process ended comes back paused
                info.status = status < DownloadFileInfo.STATUS_COMPLETED ? DownloadFileInfo.STATUS_PAUSED : status;
                files.put(info.url, info);
            }
        } catch (IOException | NumberFormatException e) {
            // what was read stays
        }
    }
}
