/*
 * Shared storage constants: the converted-books folder under external storage, its PDF subfolder,
 * and a public static mutable list that any code may change.
 */
package app.storage;

import android.os.Environment;

import java.io.File;
import java.util.ArrayList;

public class StoragePaths {
    public static final String BOOK_DIR =
            Environment.getExternalStorageDirectory() + File.separator + "快乐保益/已转换的书籍";
    public static final String PDF_DIR = Environment.getExternalStorageDirectory() + File.separator
            + "快乐保益/已转换的书籍" + File.separator + "PDF";
    public static ArrayList<Object> cache = new ArrayList<Object>();
}
