/*
 * Opens a text or epub file for reading. It first checks that the file exists, unless the reader
 * context already holds a uri. It then fills a TxtFileMsg with the detected encoding, name, size,
 * path and epub flag, stores it on the context, and hands the context and callback to
 * TxtFileLoadTask.
 */
package app.media2;

import com.wellelor.happyboy.activities.bookstore.localbook.model.TxtFileMsg;
import com.wellelor.happyboy.activities.bookstore.localbook.model.TxtReaderContext;

import app.export.ConnectionBase;
import app.reader.load.TxtFileLoadTask;
import app.reader2.LoadCallback;
import app.util.EncodingUtil;

import java.io.File;

public class TxtFileOpener {

    public static int maxSentenceLength = 500;

    private void fillFileMsg(String filePath, String fileName, boolean isEpub,
                             TxtReaderContext readerContext) {
        File file = new File(filePath);
        TxtFileMsg fileMsg = new TxtFileMsg();
        fileMsg.FileCode = getFileCode(filePath);
        // A null or blank name falls back to the file's own name. open always passes null, so the
        // name comes from the path.
        fileMsg.FileName = (fileName == null || fileName.trim().length() == 0) ? file.getName() : fileName;
        fileMsg.FileSize = file.length();
        fileMsg.FilePath = filePath;
        fileMsg.isEpub = isEpub;
        readerContext.setFileMsg(fileMsg);
    }

    private void openFile(String filePath, String fileName, boolean isEpub,
                          TxtReaderContext readerContext, LoadCallback loadTaskCallback) {
        // With a uri set, the path is not checked. A missing file reports failure to the callback,
        // marks initialisation not done, and starts no load.
        if (readerContext.uri == null && !ConnectionBase.fileExists(filePath)) {
            loadTaskCallback.onFailure("文件不存在");
            readerContext.setInitDone(false);
            return;
        }
        fillFileMsg(filePath, fileName, isEpub, readerContext);
        new TxtFileLoadTask().startLoading(loadTaskCallback, readerContext);
    }

    public String getFileCode(String filePath) {
        // Delegates encoding detection to EncodingUtil using the file path.
        return EncodingUtil.detectPath(filePath);
    }

    public void open(String filePath, TxtReaderContext readerContext, boolean isEpub,
                     LoadCallback loadCallback) {
        openFile(filePath, null, isEpub, readerContext, loadCallback);
    }
}
