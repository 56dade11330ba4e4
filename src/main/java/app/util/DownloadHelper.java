/*
 * Connects the app to DownloadService and sets up the global FileDownloader. startDownloadTasks
 * sends a batch of DownloadBeans to the service as JSON. startDownloadService starts the service
 * with no batch. initFileDownloader sets the library's download directory and limits.
 */
package app.util;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.wellelor.happyboy.beans.DownloadBean;
import com.wellelor.happyboy.service.DownloadService;

import java.io.File;
import java.util.ArrayList;

import org.wlf.filedownloader.FileDownloadConfiguration;
import org.wlf.filedownloader.FileDownloader;
import org.wlf.filedownloader.base.Log;

public class DownloadHelper {

  /**
   * The service receives the whole list as one JSON string in the "data" extra.
   */
  public static void startDownloadTasks(Context context, ArrayList<DownloadBean> list) {
    Intent intent = new Intent(context, DownloadService.class);
    intent.putExtra("data", JsonUtils2.toJson(list));
    context.startService(intent);
  }

  /**
   * The save directory is the external storage root plus path, so "Music" gives "<external
   * root>/Music". FileDownloader.init applies this configuration process-wide.
   */
  public static void initFileDownloader(Context context, String path) {
    // 1.create FileDownloadConfiguration.Builder
    FileDownloadConfiguration.Builder builder = new FileDownloadConfiguration.Builder(context);
    // 2.config FileDownloadConfiguration.Builder
    builder.configFileDownloadDir(
        Environment.getExternalStorageDirectory().getAbsolutePath()
            + File.separator
            + path); // 配置下载文件的保存路径
    builder.configDownloadTaskSize(3); // 配置同时下载任务数量
    builder.configRetryDownloadTimes(5); // 配置下载失败时尝试重试的次数
    builder.configDebugMode(true); // 设置是否开启调试模式
    builder.configConnectTimeout(25000); // 配置连接超时时间，单位毫秒
    // 3.use FileDownloadConfiguration.Builder to create FileDownloadConfiguration
    FileDownloadConfiguration configuration = builder.build();
    // 4.init FileDownloader with the configuration
    FileDownloader.init(configuration);
    //关闭log
    Log.setDebugMode(false);
  }

  /**
   * Starts the service without a "data" extra.
   */
  public static void startDownloadService(Context context, boolean force) {
    Intent downIntent = new Intent(context, DownloadService.class);
    context.startService(downIntent);
  }
}
