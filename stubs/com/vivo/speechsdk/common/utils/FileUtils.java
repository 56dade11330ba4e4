// Stand-in for the vivo speech SDK's file helper.
package com.vivo.speechsdk.common.utils;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class FileUtils {
    /** Reads up to len bytes from fileOffset into the start of buffer; answers the count, 0 at the end or on error. */
    public static int readFile(File file, byte[] buffer, int len, int fileOffset) {
        try (RandomAccessFile raf = new RandomAccessFile(file, "r")) {
            raf.seek(fileOffset);
            int total = 0;
            while (total < len) {
                int n = raf.read(buffer, total, len - total);
                if (n < 0) {
                    break;
                }
                total += n;
            }
            return total;
        } catch (IOException e) {
            LogUtil.w("FileUtils", "readFile " + file, e);
            return 0;
        }
    }
}
