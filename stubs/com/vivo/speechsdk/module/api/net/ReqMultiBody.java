// Stand-in for the vivo speech SDK's file-block body: one block of a local file, from an offset.
package com.vivo.speechsdk.module.api.net;

import java.io.File;

public class ReqMultiBody extends ReqBody {
    private final String fileName;
    private final String path;
    private final int offset;
    private final long blockSize;

    public ReqMultiBody(String contentType, String fileName, String path, int offset, long blockSize) {
        super(contentType, null);
        this.fileName = fileName;
        this.path = path;
        this.offset = offset;
        this.blockSize = blockSize;
    }

    public String getFileName() {
        return fileName;
    }

    public String getUrl() {
        return path;
    }

    public int getOffest() {
        return offset;
    }

    public long getFileLength() {
        return new File(path).length();
    }

    public long getBlockSize() {
        return blockSize;
    }
}
