package com.wellelor.lib.utils;

import java.io.File;

/** Files in a folder of the shared storage. */
public class SDCardUtils {

    public static boolean isFileExistsInSDCard(String dir, String name) {
        return new File(dir, name).exists();
    }

    /** Deletes dir/name when it exists; true when it is gone. */
    public static boolean deleteSDFile(String dir, String name) {
        File file = new File(dir, name);
        return !file.exists() || file.delete();
    }
}
