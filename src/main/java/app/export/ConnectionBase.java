package app.export;

import java.io.File;

/**
 * File checks for the book openers.
 */
public class ConnectionBase {
    public static boolean fileExists(String path) {
        return new File(path).exists();
    }
}
