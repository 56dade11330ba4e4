/*
 * Handles the confirm button of the delete-all dialog. It shows a loading dialog, collects the URL
 * of every row the activity lists, and passes them all to FileDownloader.delete in one call, with
 * DeleteAllFilesListener receiving the results.
 */
package com.wellelor.happyboy.activities.download;

import android.view.View;

import com.wellelor.happyboy.beans.DownloadBean;

import java.util.ArrayList;
import java.util.List;

import app.dialog.BaseDialog;
import app.dialog.LoadingDialog;

import org.wlf.filedownloader.FileDownloader;

/**
 * 删除所有确认监听
 */
class DeleteAllConfirmListener implements BaseDialog.ButtonClickListener {
    final ItemChoiceListener choiceListener;

    DeleteAllConfirmListener(ItemChoiceListener choiceListener) {
        this.choiceListener = choiceListener;
    }

    @Override
    public void onPositiveClick(View v) {
        // The activity is reached through the chain of choice listener, long-click listener and
        // activity. The loading dialog is handed to the callback so that it can be closed when the
        // delete finishes.
        LoadingDialog deleteDialog = new LoadingDialog(choiceListener.longClickListener.activity.getActivity());
        deleteDialog.setMessageText("正在删除请稍候");
        deleteDialog.show();
        List<String> urls = new ArrayList<>();
        // Only rows in downloadBeans are collected, so tasks that loadBeans left out (status 5 or
        // 8, or no URL) are not part of this delete.
        for (int i = 0; i < choiceListener.longClickListener.activity.downloadBeans.size(); i++) {
            DownloadBean downloadBean = choiceListener.longClickListener.activity.downloadBeans.get(i);
            urls.add(downloadBean.getUrl());
        }
        FileDownloader.delete(urls, true, new DeleteAllFilesListener(this, deleteDialog));
    }

    @Override
    public void onNegativeClick(View v) {

    }
}
