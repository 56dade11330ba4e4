/*
 * Sends one block of a file as an HTTP request body, starting at the block's offset. The
 * constructor sizes a byte buffer to the block, and contentLength reports that size. writeTo reads
 * the file into the buffer and streams it to the sink in pieces of at most 5 KB, with up to five
 * reads.
 */
package com.vivo.speechsdk.module.net.http;

import com.vivo.speechsdk.common.utils.FileUtils;
import com.vivo.speechsdk.common.utils.LogUtil;
import com.vivo.speechsdk.module.api.net.ReqMultiBody;

import okio.BufferedSink;

import java.io.File;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class MultiRequestBody extends RequestBody {
    private final String TAG = "MultiRequestBody";
    private final String filePath;
    private final int offset;
    private final MediaType mediaType;
    private byte[] buffer;
    private final int BUFFER_SIZE = 1024 * 5;

    public MultiRequestBody(ReqMultiBody body, String mime) {
        this.filePath = body.getUrl();
        this.offset = body.getOffest();
        long rest = body.getFileLength() - this.offset;
        LogUtil.d(TAG, "rest "+rest+" offest "+offset+" blockSize "+body.getBlockSize());
        // The block size is capped by the bytes left after the offset and is never negative. For
        // example, file length 12000, offset 10000 and block size 4096 give rest 2000 and a
        // 2000-byte buffer.
        int size = rest > body.getBlockSize() ? (int) body.getBlockSize() : (rest < 0 ? 0 : (int) rest);
        buffer = new byte[size];
        mediaType = MediaType.parse(mime);
    }

    @Override
    public final void writeTo(BufferedSink sink) throws IOException {
        File file = new File(filePath);
        int readSize;
        int allReadSize = 0;
        // 最多读取5次
        int readTimes = 0;
        do {
            // Writing stops as soon as the total bytes read reach the buffer length.
            if (allReadSize >= buffer.length) {
                return;
            }
            readSize = FileUtils.readFile(file, buffer, buffer.length - allReadSize, offset + allReadSize);
            int index = 0;
            while (index < readSize) {
                // Each write and flush covers at most 5120 bytes; a readSize of 12000 gives writes
                // of 5120, 5120 and 1760.
                int len = Math.min(readSize - index, BUFFER_SIZE);
                sink.write(buffer, index, len);
                sink.flush();
                index += BUFFER_SIZE;
            }
            allReadSize += readSize;

            LogUtil.d(TAG, "readSize "+readSize+" allReadSize "+allReadSize);
        } while (++readTimes <= 4);
    }

    @Override
    public long contentLength() {
        return buffer.length;
    }

    @Override
    public MediaType contentType() {
        return mediaType;
    }
}
