package app.storage;

import java.io.File;

/**
 * The converted-books folder with a trailing separator, for names appended directly: the books
 * (BOOK_DIR) and the UMD side files (basePath) both live there.
 */
public class BookPaths {
    public static final String BOOK_DIR = StoragePaths.BOOK_DIR + File.separator;
    public static final String basePath = BOOK_DIR;
}
