package storage;

import android.os.Environment;

import java.io.File;

/**
 * The app's folder on external storage, which pronunciation-correction files are exported to and
 * imported from.
 */
public class AppPaths {
    public static final String DIR = Environment.getExternalStorageDirectory() + File.separator + "快乐保益";
}
