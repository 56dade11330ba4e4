/*
 * Handles the confirm button of the delete-one dialog. It shows a loading dialog and asks
 * FileDownloader to delete the task whose URL belongs to the long-pressed row, with
 * DeleteSingleFileListener receiving the result.
 */
package com.wellelor.happyboy.activities.download;

import android.view.View;

import app.dialog.BaseDialog;
import app.dialog.LoadingDialog;

import org.wlf.filedownloader.FileDownloader;

/**
 * 删除单个确认监听
 */
class DeleteSingleConfirmListener implements BaseDialog.ButtonClickListener {
    final ItemChoiceListener choiceListener;

    DeleteSingleConfirmListener(ItemChoiceListener choiceListener) {
        this.choiceListener = choiceListener;
    }

    @Override
    public void onPositiveClick(View v) {
        LoadingDialog deleteDialog = new LoadingDialog(choiceListener.longClickListener.activity.getActivity());
        deleteDialog.setMessageText("正在删除请稍候");
        deleteDialog.show();
        // The loading dialog is passed on so that either outcome callback can close it.
        FileDownloader.delete(choiceListener.bean.getUrl(), true, new DeleteSingleFileListener(this,deleteDialog));
    }

    @Override
    public void onNegativeClick(View v) {

    }
}
