package app.util;

import android.util.Log;

/** Writes a caught exception to the log. */
public class ErrorLogger {

    public static void log(Throwable error) {
        Log.e("ErrorLogger", String.valueOf(error.getMessage()), error);
    }
}
