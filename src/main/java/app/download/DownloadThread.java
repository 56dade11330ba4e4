/*
 * Downloads one block of the target file with an HTTP Range request and writes it into the shared
 * file at the block's offset. position counts bytes already written in this block. After each
 * buffer the thread reports to FileDownloader2, which stores the progress, and it re-reads the
 * task state so that "pause" stops the loop. When the stream ends without a pause it marks the
 * task "downloaded" and sends broadcasts. Any exception sets failed and sets position to -1, and
 * the owner's poll loop then restarts the block.
 */
package app.download;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import app.util.AppUtils2;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadThread extends Thread {

    private Context context ;
    private FileDownloader2 downloader;
    private URL url;
    private File file;
    private int blockSize;
    private int position;
    private int threadIndex;
    /**
     * Set only when the read loop ends without a pause. failed is set only in the catch block.
     */
    private boolean finished = false;
    private boolean failed = false;
    private String bookName;

    public DownloadThread(Context context, FileDownloader2 downloader, URL url,
                          File file, int blockSize, int position, int threadIndex,String bookName) {
        this.context = context;
        this.bookName = bookName;
        this.downloader = downloader;
        this.url = url;
        this.file = file;
        this.blockSize = blockSize;
        this.position = position;
        this.threadIndex = threadIndex;
    }

    @Override
    public void run() {

        try {
            // A block that is already complete does nothing, and the thread ends neither finished
            // nor failed.
            if (position < blockSize) {
                String downding_state = "downloading";
                HttpURLConnection http = (HttpURLConnection) url
                        .openConnection();
                //设置超时时间为5秒
                http.setConnectTimeout(5 * 1000);
                http.setReadTimeout(5 * 1000);
                //设置字符编码
                http.setRequestProperty("Charset", "utf-8");
                //设置请求方式为GET
                http.setRequestMethod("GET");
                http.setRequestProperty("Accept", "image/gif, image/jpeg, image/pjpeg, image/pjpeg, application/x-shockwave-flash, application/xaml+xml, application/vnd.ms-xpsdocument, application/x-ms-xbap, application/x-ms-application, application/vnd.ms-excel, application/vnd.ms-powerpoint, application/msword, */*");
                //设置客户端语言
                http.setRequestProperty("Accept-Language", "zh-CN");
                //设置请求的头
                http.setRequestProperty("Content-Type", "application/octet-stream");
                //设置请求的头
                http.setRequestProperty("Referer", url.toString());
                /*
                 * 设置获取实体数据的范围：Content-Range: bytes (unit first byte pos) - [last byte
                 * pos]/[entity legth]
                 */
                int startPos = blockSize * (threadIndex - 1) + position;// 开始位置
                // Example: blockSize 1000, threadIndex 2 and position 150 give startPos 1150 and
                // endPos 1999. For the last block endPos is raised by one, so with one thread and
                // blockSize 1000 the header is "bytes=0-1000".
                int endPos = blockSize * threadIndex - 1;// 结束位置
                if (threadIndex == downloader.getThreadCount()) {//最后一块
                    endPos+=1;
                }
                http.setRequestProperty("Range", "bytes=" + startPos + "-" + endPos);
                http.setRequestProperty(
                        "User-Agent",
                        "Mozilla/5.0 (Windows; U; Windows NT 6.1; en-GB;     rv:1.9.2.13) Gecko/20101203 Firefox/3.6.13 (.NET CLR 3.5.30729)");
                //设置Connection的方式
                http.setRequestProperty("Connection", "Keep-Alive");
                InputStream inStream = null;
                RandomAccessFile threadFile = null;
                try {
                int responseCode = http.getResponseCode();
                AppUtils2.logInfo("DownloadThread", "返回结果:" + responseCode);
                // A server that ignores Range sends the whole file with 200. A single block then
                // starts again at byte 0; any other block fails.
                if (responseCode == HttpURLConnection.HTTP_OK && startPos != 0) {
                    if (downloader.getThreadCount() != 1) {
                        throw new IOException("Range not served: " + responseCode);
                    }
                    // The resumed bytes will arrive again, so they are taken back out of the
                    // shared total. For example, position 300 subtracts 300 before the write
                    // restarts at offset 0.
                    downloader.addDownloaded(-position);
                    startPos = position = 0;
                }
                inStream = http.getInputStream();
                byte[] buffer = new byte[10240];
                int bytesRead = 0;
                threadFile = new RandomAccessFile(
                        this.file, "rwd");
                threadFile.seek(startPos);
                while ((bytesRead = inStream.read(buffer, 0, 10240)) != -1) {

                    threadFile.write(buffer, 0, bytesRead);
                    position += bytesRead;
                    // For each buffer: record this block's position, persist the whole progress
                    // map through the DAO, then add the bytes to the shared total.
                    downloader.updateThreadProgress(threadIndex, position);
                    downloader.saveProgress();
                    downloader.addDownloaded(bytesRead);
                    // The pause check uses the state read in the previous iteration. When the
                    // query returns "pause", one more buffer is written and counted before the
                    // loop exits.
                    if ("pause".equals(downding_state)) break;
                    downding_state = downloader.getDownloadState(bookName);
                    AppUtils2.logInfo("DownloadThread", bookName+"\n downding state :"+downding_state);
                }
                } finally {
                    if (threadFile != null) threadFile.close();
                    if (inStream != null) inStream.close();
                    http.disconnect();
                }
                // Reached after the stream ends, whether or not the block was paused.
                downloader.closeStore();
                if (!"pause".equals(downding_state)) {
                     /*刷新目录*/
                    Uri uri = Uri.fromFile(file);
                    final Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
                    context.sendBroadcast(intent);
                    finished = true;
                    // Marks every row of the task as downloaded, then sends the app's own
                    // broadcast carrying the name under "broadcast_bookname".
                    downloader.updateTaskState(bookName, "downloaded");
                    Intent downloaded = new Intent();
                    downloaded.putExtra("broadcast_bookname", bookName);
                    downloaded.setAction("com.wellelor.happy.downloaded");
                    context.sendBroadcast(downloaded);
                    AppUtils2.logInfo("DownloadThread",bookName + " is " + finished);
                }else {
                    AppUtils2.logInfo("DownloadThread",bookName + " is pause");
                }

            }
        } catch (Exception e) {
            this.failed = true;
            // -1 is the signal FileDownloader2's poll loop checks. It then starts a new thread for
            // this block from the last progress stored in its map.
            position = -1;//那块未写。
            AppUtils2.logInfo("DownloadThread", "Thread " + threadIndex + ":" + e);
            e.printStackTrace();
        }
    }

    public boolean isFinished() {
        return finished;
    }

    /**
     * 已经下载的内容大小
     *
     * @return 如果返回值为-1,代表下载失败
     */
    public long getPosition() {
        // Bytes written in this block, counted from the block start rather than the file start.
        return position;
    }

    public boolean isFailed() {
        return failed;
    }
}
