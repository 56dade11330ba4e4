package org.wlf.filedownloader.base;

/** Stand-in for the FileDownloader library (org.wlf.filedownloader.base.Log): its log switch; the stand-in logs nothing. */
public class Log {

    public static void setDebugMode(boolean debug) {
    }
}
