/*
 * Bridges the FileDownloader library to the rest of the app through broadcasts. As the registered
 * status listener, it converts each DownloadFileInfo into a DownloadBean and broadcasts it under
 * the "data" extra with an action naming the status, so receivers need no direct link to the
 * library. New downloads arrive through onStartCommand as a JSON list of DownloadBean; each URL is
 * detected first, then created or resumed. The listener is registered in onCreate and removed in
 * onDestroy, so status broadcasts flow only while the service exists.
 */
package com.wellelor.happyboy.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.text.TextUtils;

import com.wellelor.boyinfo.R;
import com.wellelor.happyboy.beans.DownloadBean;
import com.wellelor.lib.utils.SDCardUtils;
import com.google.gson.reflect.TypeToken;

import app.ui.ToastUtil;
import app.util.JsonUtils2;
import app.util.MessageNotifier;

import java.util.ArrayList;
import java.util.List;

import org.wlf.filedownloader.DownloadFileInfo;
import org.wlf.filedownloader.FileDownloader;
import org.wlf.filedownloader.file_download.base.HttpFailReason;
import org.wlf.filedownloader.listener.OnDetectBigUrlFileListener;
import org.wlf.filedownloader.listener.OnFileDownloadStatusListener;
import org.wlf.filedownloader.listener.OnRetryableFileDownloadStatusListener;

public class DownloadService extends Service implements OnRetryableFileDownloadStatusListener {

    /**
     * Reloaded on each completion rather than kept from onCreate.
     */
    private SharedPreferences settings;
    /**
     * Created in onCreate and released in onDestroy; used to play the download-finished
     * notification.
     */
    private MessageNotifier voiceNotifier;

    /**
     * Copies only identity, size, location and status; speed, remaining time and error message are
     * left for the callers that know them.
     */
    public DownloadBean toDownloadBean(DownloadFileInfo downloadFileInfo){
        DownloadBean downloadBean = new DownloadBean();
        downloadBean.setFileName(downloadFileInfo.getFileName());
        downloadBean.setFileDir(downloadFileInfo.getFileDir());
        downloadBean.setFileSize(downloadFileInfo.getFileSizeLong());
        downloadBean.setDownloadedSize(downloadFileInfo.getDownloadedSizeLong());
        downloadBean.setUrl(downloadFileInfo.getUrl());
        downloadBean.setId(downloadFileInfo.getId());
        downloadBean.setState(downloadFileInfo.getStatus());
        return downloadBean;
    }

    /**
     * Every status broadcast goes through here with the bean as the "data" extra, so receivers
     * read the same type for all actions.
     */
    public void broadcastDownloadBean(String action,DownloadBean downloadBean){
        Intent intent = new Intent(action);
        intent.putExtra("data",downloadBean);
        sendBroadcast(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Registered before the restarts below so status changes of those restarted files reach
        // this listener.
        FileDownloader.registerDownloadStatusListener(this);

        // Every stored download whose status is 6 is started again by URL when the service is
        // created.
        List<DownloadFileInfo> downloadFiles = FileDownloader.getDownloadFiles();
        for (int i = 0; i < downloadFiles.size(); i++) {
            if (downloadFiles.get(i).getStatus() == 6){
                FileDownloader.start(downloadFiles.get(i).getUrl());
            }
        }


        voiceNotifier = MessageNotifier.getInstance(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        FileDownloader.unregisterDownloadStatusListener(this);

        voiceNotifier.release();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onFileDownloadStatusCompleted(DownloadFileInfo downloadFileInfo) {
        // A null info ends the callback before the voice check, so no sound plays for it.
        if (downloadFileInfo == null){
            return;
        }
        // Only a fully downloaded file is checked on the SD card: if it is missing there, the
        // download is restarted and no completed broadcast is sent; if the sizes differ, completed
        // is broadcast without the check.
        if (downloadFileInfo.getDownloadedSizeLong() == downloadFileInfo.getFileSizeLong()){
            boolean fileExistsInSDCard = SDCardUtils.isFileExistsInSDCard(downloadFileInfo.getFileDir(),downloadFileInfo.getFileName());
            if (fileExistsInSDCard){
                broadcastFileInfo("com.wellelor.libdownload.completed",downloadFileInfo);
            }else {
                FileDownloader.reStart(downloadFileInfo.getUrl());
            }

        }else {
            broadcastFileInfo("com.wellelor.libdownload.completed",downloadFileInfo);
        }

        // MODE_MULTI_PROCESS makes the preference file reload here, so a "download_voice" value
        // written in another process is seen; the sound is on unless it is set false, and it plays
        // even when the file was restarted above.
        settings = getSharedPreferences("boyinfo_setting",
                Context.MODE_MULTI_PROCESS | Context.MODE_PRIVATE);
        boolean downloadVoice = settings.getBoolean("download_voice", true);
        if (downloadVoice){
            voiceNotifier.notifyDownloadFinished();
        }
    }

    @Override
    public void onFileDownloadStatusDownloading(DownloadFileInfo downloadFileInfo, float downloadSpeed, long remainingTime) {
        DownloadBean downloadBean = toDownloadBean(downloadFileInfo);
        downloadBean.setRemainTime(remainingTime);
        downloadBean.setDownloadSpeed(downloadSpeed);
        // State is forced to 4 here, whatever status the info carries.
        downloadBean.setState(4);
        broadcastDownloadBean("com.wellelor.libdownload.downloading",downloadBean);
    }

    @Override
    public void onFileDownloadStatusFailed(String url, DownloadFileInfo downloadFileInfo, OnFileDownloadStatusListener.FileDownloadStatusFailReason failReason) {
        // Falls back to the generic download error text when failReason is null or its type
        // matches none of the checks below.
        String reason = getString(R.string.main__download_error);
        if (failReason != null) {
            if (HttpFailReason.TYPE_NETWORK_DENIED.equals(failReason.getType())) {// 网络错误
                reason = getString(R.string.main__check_network);
            } else if (OnFileDownloadStatusListener.FileDownloadStatusFailReason.TYPE_URL_ILLEGAL.equals(failReason
                    .getType())) {// url不合法
                reason = getString(R.string.main__url_illegal);
            } else if (HttpFailReason.TYPE_NETWORK_TIMEOUT.equals(failReason.getType())) {// 网络超时
                reason = getString(R.string.main__network_timeout);
            } else if (OnFileDownloadStatusListener.FileDownloadStatusFailReason.TYPE_STORAGE_SPACE_IS_FULL
                    .equals(failReason.getType())) { // 存储空间不足
                reason = getString(R.string.main__storage_space_is_full);
            } else if (OnFileDownloadStatusListener.FileDownloadStatusFailReason.TYPE_STORAGE_SPACE_CAN_NOT_WRITE
                    .equals(failReason.getType())) { // 存储空间不可写
                reason = getString(R.string.main__storage_space_can_not_write);
            } else if (OnFileDownloadStatusListener.FileDownloadStatusFailReason.TYPE_FILE_NOT_DETECT.equals(failReason
                    .getType())) {// 文件检查出错
                reason = getString(R.string.main__file_not_detect);
            } else if (OnFileDownloadStatusListener.FileDownloadStatusFailReason.TYPE_BAD_HTTP_RESPONSE_CODE
                    .equals(failReason.getType())) {
                reason = getString(R.string.main__http_bad_response_code);
            } else if (OnFileDownloadStatusListener.FileDownloadStatusFailReason.TYPE_HTTP_FILE_NOT_EXIST
                    .equals(failReason.getType())) {
                reason = getString(R.string.main__http_file_not_exist);
            } else if (OnFileDownloadStatusListener.FileDownloadStatusFailReason.TYPE_SAVE_FILE_NOT_EXIST
                    .equals(failReason.getType())) {
                reason = getString(R.string.main__save_file_not_exist);
            }
        }
        // When the library gives no info, the bean carries only the URL and the message, so
        // receivers can still match it by URL.
        DownloadBean downloadBean = downloadFileInfo != null ? toDownloadBean(downloadFileInfo) : new DownloadBean();
        if (downloadFileInfo == null) {
            downloadBean.setUrl(url);
        }
        downloadBean.setErrorMsg(reason);
        broadcastDownloadBean("com.wellelor.libdownload.failed",downloadBean);
    }

    @Override
    public void onFileDownloadStatusPaused(DownloadFileInfo downloadFileInfo) {
        broadcastFileInfo("com.wellelor.libdownload.paused",downloadFileInfo);
    }

    @Override
    public void onFileDownloadStatusPrepared(DownloadFileInfo downloadFileInfo) {
        broadcastFileInfo("com.wellelor.libdownload.prepared",downloadFileInfo);
    }

    @Override
    public void onFileDownloadStatusPreparing(DownloadFileInfo downloadFileInfo) {
        broadcastFileInfo("com.wellelor.libdownload.preparing",downloadFileInfo);
    }

    @Override
    public void onFileDownloadStatusRetrying(DownloadFileInfo downloadFileInfo, int retryTimes) {
        // retryTimes is not sent; receivers get only the bean for the current state.
        broadcastFileInfo("com.wellelor.libdownload.retrying",downloadFileInfo);
    }

    @Override
    public void onFileDownloadStatusWaiting(DownloadFileInfo downloadFileInfo) {
        // Waiting reuses the preparing action; receivers can tell them apart by the bean's state.
        broadcastFileInfo("com.wellelor.libdownload.preparing",downloadFileInfo);
    }





    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each early exit and the normal end return the base Service result, so the start value
        // never depends on the request.
        if (intent == null){
            return super.onStartCommand(intent, flags, startId);
        }

        // Expects "data" to be a JSON array of DownloadBean; a missing or empty value, or one that
        // parses to null, adds nothing.
        String dataString = intent.getStringExtra("data");
        if (TextUtils.isEmpty(dataString)){
            return super.onStartCommand(intent, flags, startId);
        }
        ArrayList<DownloadBean> list = JsonUtils2.fromJson(dataString, new TypeToken<ArrayList<DownloadBean>>() {
        });
        if (list == null){
            return super.onStartCommand(intent, flags, startId);
        }

        for (int i = 0; i < list.size(); i++) {
            // Final so the anonymous listener can read the bean when detection answers.
            final DownloadBean bean = list.get(i);
            FileDownloader.detect(bean.getUrl(), new OnDetectBigUrlFileListener() {
                @Override
                public void onDetectNewDownloadFile(String url, String fileName, String saveDir, long fileSize) {
                    String name = null;
                    try {
                        // The new name keeps the bean's file name and takes the server name's
                        // ending from its first dot: bean "song" with server "track.1.mp3" gives
                        // "song.1.mp3". A server name without a dot makes substring throw, which
                        // is caught and shown as a toast.
                        name = bean.getFileName() + fileName.substring(fileName.indexOf("."), fileName.length());
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastUtil.showMessage(getApplicationContext(),"添加下载失败");
                    }
                    // The bean's directory is appended to the detected save directory by plain
                    // string concatenation, so any separator must already be part of one of them.
                    FileDownloader.createAndStart(url, saveDir + bean.getFileDir(), name);
                }

                @Override
                public void onDetectUrlFileExist(String url) {
                    // A URL the library already knows is resumed rather than created again.
                    FileDownloader.start(url);
                }

                @Override
                public void onDetectUrlFileFailed(String url, DetectBigUrlFileFailReason failReason) {
                    // Only storage-full and network-denied failures give the user a toast; the
                    // other types show nothing.
                    String failType = failReason.getType();
                    String failUrl = failReason.getUrl();
                    if (OnFileDownloadStatusListener.FileDownloadStatusFailReason.TYPE_URL_ILLEGAL.equals(failType)) {
                        // not a legal url
                    } else if (OnFileDownloadStatusListener.FileDownloadStatusFailReason.TYPE_STORAGE_SPACE_IS_FULL
                            .equals(failType)) {
                        // storage space is full
                        ToastUtil.showMessage(getApplication(), "手机存储空间不足，无法下载");
                    } else if (HttpFailReason.TYPE_NETWORK_DENIED.equals(failType)) {
                        // network is denied
                        ToastUtil.showMessage(getApplication(), "下载失败，无法访问网络");
                    } else if (HttpFailReason.TYPE_NETWORK_TIMEOUT.equals(failType)) {
                        // network timeout
                    }
                    // detail message
                    Throwable failCause = failReason.getCause();// failCause
                    // maybe null
                    String failMsg = failReason.getMessage();

                }
            });
        }



        return super.onStartCommand(intent, flags, startId);
    }

    public void broadcastFileInfo(String action,DownloadFileInfo downloadFileInfo){
        broadcastDownloadBean(action,toDownloadBean(downloadFileInfo));
    }
}
