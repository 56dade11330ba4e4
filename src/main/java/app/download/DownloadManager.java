/*
 * Process-wide singleton that runs each download on its own new thread. The thread builds a
 * single-thread FileDownloader2 writing into the app's download directory, blocks in download()
 * until that finishes, then closes the downloader's store. Failures are only logged.
 */
package app.download;

import android.content.Context;
import android.util.Log;

import app.data.PreferenceIdentity;
import app.util.AppUtils2;

import java.io.File;

public class DownloadManager {

    private Context context ;
    private static DownloadManager instance;
    private DownloadManager(Context context){
        this.context = context;
    }

    /**
     * Not synchronized. The Context from the first call is kept and used for all later calls.
     */
    public static DownloadManager getInstance(Context context){
        if(instance==null){
            instance = new DownloadManager(context);
        }
        return instance;
    }

    public void startDownload(final PreferenceIdentity task){

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String directoryPath = AppUtils2.getDownloadDir(getContext(DownloadManager.this));
                    // One thread means FileDownloader2 uses one block spanning the whole file.
                    int threadcount = 1;
                    FileDownloader2 loader = new FileDownloader2(task, context, new File(
                            directoryPath), threadcount);
                    loader.download();
                    // Inside the try, so it is skipped when download() throws.
                    loader.closeStore();
                } catch (Exception e) {
                    Log.e("DownloadManager", "下载失败", e);
                }
            }
        }).start();
    }

    static Context getContext(DownloadManager downloadManager){
        return  downloadManager.context;
    }
}
