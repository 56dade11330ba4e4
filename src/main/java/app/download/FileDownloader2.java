/*
 * Coordinates the download of one task in blocks. The constructor probes the content length, picks
 * the target file name, loads per-thread progress from DownloadDao or zeroes it, and derives the
 * block size and the bytes already done. download() then records the task if it is new, starts a
 * DownloadThread for each unfinished block, and polls every 1.5 s, restarting failed blocks and
 * broadcasting progress until no block is still running. Block threads call back into
 * updateThreadProgress, saveProgress, addDownloaded and the state methods, and share
 * threadProgress and downloadedBytes with this class.
 */
package app.download;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import app.data.PreferenceIdentity;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/*多线程下载
* */
public class FileDownloader2 {
    private Context context;
    private DownloadDao dao;
    /**
     * Taken from getContentLength, which gives -1 when the server sends no length; the constructor
     * rejects values of 0 or less.
     */
    private int totalSize;
    private int downloadedBytes = 0;
    private DownloadThread[] threads;
    private PreferenceIdentity task;
    // 本地保存文件
    private File targetFile;
    // 缓存各线程下载的长度
    private Map<Integer, Integer> threadProgress = new ConcurrentHashMap<Integer, Integer>();
    // 每条线程下载的大小
    private int blockSize;

    public FileDownloader2(PreferenceIdentity task, Context context, File fileSaveDir,
                           int threadCount) {
        try {
            this.task = task;
            log("downloadUrl=" + task.getDownloadUrl());
            log("dir=" + fileSaveDir);
            this.context = context;
            this.dao = new DownloadDao(context);
            // The length probe and the stored progress key use getUri, while the file name and
            // download() use getDownloadUrl.
            URL url = new URL(task.getUri());
            if (!fileSaveDir.exists()) {
                fileSaveDir.mkdirs();
            }
            this.threads = new DownloadThread[threadCount];
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            this.totalSize = conn.getContentLength();
            log("fileSize=" + totalSize);
            conn.disconnect();
            log("fileSize=" + totalSize);
            if (this.totalSize <= 0) {
                throw new RuntimeException("Unkown file size ");
            }

            // The extension is the text after the last dot of the download URL, cut to three
            // characters and lowercased. For example, "x/b.MP3?k=1" gives "MP3?k=1", then "MP3",
            // then "mp3".
            String[] parts = this.task.getDownloadUrl().split("\\.");
            String extension = truncateExtension(parts[parts.length - 1]);//后缀
            String filename = this.task.getName() + "." + extension.toLowerCase();
            log("filename=" + filename);
            this.targetFile = new File(fileSaveDir, filename);
            /**
             * 查询任务下载每一步的进度
             */
            Map<Integer, Integer> storedProgress = dao.loadThreadProgress(task.getUri());
            log("logdata.size=" + storedProgress.size());
            if (storedProgress.size() == 0) {
                // start downloading or download has error.
                for (int i = 0; i < threadCount; i++) {
                    threadProgress.put((i + 1), 0);
                }
            } else {
                // continue downloading
                for (Map.Entry<Integer, Integer> entry : storedProgress.entrySet()) {
                    threadProgress.put(entry.getKey(), entry.getValue());
                }
            }
            // 计算每条线程下载的数据长度
            this.blockSize = (totalSize % threads.length) == 0 ? totalSize
                    / threads.length
                    : totalSize / threads.length + 1;
            log("block=" + blockSize);
            // The bytes already done are summed only when the stored map has exactly one entry per
            // thread. Otherwise downloadedBytes stays 0, and download() resets the map to zeros.
            if (threadProgress.size() == threads.length) {
                for (int i = 0; i < threads.length; i++) {
                    downloadedBytes += threadProgress.get((i + 1));
                }
                log("已经下载的长度" + downloadedBytes);
            }
        } catch (Exception e) {
            log(e.toString());
            // Any failure here, including the unknown-size check, becomes this RuntimeException;
            // the cause is only logged.
            throw new RuntimeException("don't connection this url");
        }

    }

    public static String truncateExtension(String extension) {
        // Keeps at most the first three characters.
        return extension.length() > 3 ? extension.substring(0, 3) : extension;

    }

    protected synchronized void addDownloaded(int bytes) {
        // Synchronized because block threads add concurrently. A negative value undoes resumed
        // bytes that a block must fetch again.
        downloadedBytes += bytes;
    }


    /**
     * 开始下载文件
     *
     * @return 已下载文件大小
     * @throws Exception
     */
    public int download() throws Exception {
        try {
            URL url = new URL(this.task.getDownloadUrl());
            // A stored map whose size does not match the thread count is discarded, and every
            // block restarts from 0.
            if (this.threadProgress.size() != threads.length) {
                threadProgress.clear();
                for (int i = 0; i < threads.length; i++) {
                    threadProgress.put((i + 1), 0);
                }
            }
            // Rows are inserted only when no row carries this name, so a resumed task keeps its
            // existing rows.
            if (!dao.taskExists(task.getName())) {
                dao.insertThreads(task, this.totalSize, task.getUri(), threadProgress, "downloading");
            }

            for (int i = 0; i < threads.length; i++) {
                int downloadedLength = threadProgress.get((i + 1));// 通过特定的线索を获取对应的下载长度
                // Block i (0-based) needs min(blockSize, totalSize - blockSize*i) bytes. For
                // example, totalSize 1001 and blockSize 501 give 500 for i = 1. A thread starts
                // only if its block is short of that and the overall total is not yet reached.
                if (downloadedLength < Math.min(blockSize, totalSize - blockSize * i) && downloadedBytes < totalSize) {// 该线程未完成下载时,继续下载
                    threads[i] = new DownloadThread(this.context, this, url, targetFile,
                            blockSize,
                            threadProgress.get((i + 1)), i + 1, task.getName());
                    threads[i].setPriority(7);
                    threads[i].start();
                } else {
                    // Null slots are skipped by the poll loop below.
                    threads[i] = null;
                }
            }

            boolean notFinished = true;
            while (notFinished) {// 循环判断所有线程是否完成下载
                Thread.sleep(1500);
                notFinished = false;// 假定全部线程下载完成
                for (int i = 0; i < threads.length; i++) {
                    // A paused block's thread ends neither finished nor failed: it counts as done.
                    if (threads[i] != null && !threads[i].isFinished()
                            && (threads[i].isAlive() || threads[i].isFailed())) {// 如果发现线程未完成下载
                        notFinished = true;// 设置标志为下载没有完成
                        // Restarts from the progress last stored in the map, which block threads
                        // update after every buffer.
                        if (threads[i].getPosition() == -1) {// 如果下载失败,再重新下载
                            threads[i] = new DownloadThread(this.context, this, url, targetFile,
                                    blockSize,
                                    threadProgress.get((i + 1)), i + 1, task.getName());
                            threads[i].setPriority(7);
                            threads[i].start();
                        }
                    }
                }
                // Progress is published on every poll, including the final one.
                task.setDownloaded(downloadedBytes);

                //正在下载
                Intent intent = new Intent();
                intent.setAction("com.wellelor.happy.downloading");
                context.sendBroadcast(intent);
            }

            // After a pause this is less than totalSize.
            return downloadedBytes;
        } catch (Exception e) {
            log(e.toString());
            throw new Exception("file download fail");
        }
    }

    /**
     * 获取线程数
     */
    public int getThreadCount() {
        return threads.length;
    }

    /**
     * 打印日志
     */
    private static void log(String msg) {
        Log.i("FileDownloader", msg);
    }

    /**
     * 保存记录文件
     */
    protected void saveProgress() {
        // Writes the whole map, one update per thread row, on each call.
        this.dao.saveThreadProgress(task.getUri(), threadProgress);
    }

    /**
     * 关闭数据库
     */
    public void closeStore() {
        this.dao.close();
    }

    protected void updateThreadProgress(int threadId, int position) {
        this.threadProgress.put(threadId, position);
    }

    protected void updateTaskState(String bookName, String state) {
        this.dao.updateState(bookName, state);
    }

    protected String getDownloadState(String bookName) {
        return this.dao.queryState(bookName);
    }
}
