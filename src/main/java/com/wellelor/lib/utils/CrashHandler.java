/*
 * A single shared handler comes from getInstance and is installed by init. On a crash,
 * uncaughtException writes the thread name and stack trace to a timestamped file, then delegates
 * to the handler it replaced.
 */
package com.wellelor.lib.utils;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Uncaught-exception logger: writes the stack trace of a crash into a log file under
 * <external storage>/<appName>/log, then hands the crash on to the previous handler.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static CrashHandler instance;
    private final String appName;
    private Thread.UncaughtExceptionHandler previous;

    private CrashHandler(String appName) {
        this.appName = appName;
    }

    /**
     * The first caller's appName is kept; later calls with another name get the same instance and
     * the original log folder.
     */
    public static synchronized CrashHandler getInstance(String appName) {
        if (instance == null) {
            instance = new CrashHandler(appName);
        }
        return instance;
    }

    public void init(Context context) {
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // Guards against a second init call storing this as previous, which would make
        // uncaughtException call itself endlessly.
        if (current != this) {
            previous = current;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    public File getLogDir() {
        return new File(Environment.getExternalStorageDirectory(), appName + File.separator + "log");
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        File dir = getLogDir();
        dir.mkdirs();
        // Names have one-second precision, and FileWriter truncates an existing file, so two
        // crashes in the same second leave only the later log.
        String time = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.CHINA).format(new Date());
        try (PrintWriter out = new PrintWriter(new FileWriter(new File(dir, "crash-" + time + ".log")))) {
            out.println(thread.getName());
            ex.printStackTrace(out);
        } catch (Exception e) {
            // A failed write, for example without storage access, is only logged; the crash is
            // still passed on below.
            Log.e("CrashHandler", "could not write the crash log", e);
        }
        if (previous != null) {
            previous.uncaughtException(thread, ex);
        }
    }
}
