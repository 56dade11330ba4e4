/*
 * Reacts to the outcome of a single-task delete started by DeleteSingleConfirmListener. On failure
 * it shows a toast and closes the loading dialog. On success it also removes the long-pressed row
 * from the activity's list and refreshes the adapter. The prepared callback does nothing.
 */
package com.wellelor.happyboy.activities.download;

import app.dialog.LoadingDialog;
import app.ui.ToastUtil;

import org.wlf.filedownloader.DownloadFileInfo;
import org.wlf.filedownloader.listener.OnDeleteDownloadFileListener;

/**
 * 删除单个任务的监听
 */
class DeleteSingleFileListener implements OnDeleteDownloadFileListener {
    final DeleteSingleConfirmListener confirmListener;
    final LoadingDialog dialog;

    DeleteSingleFileListener(DeleteSingleConfirmListener confirmListener, LoadingDialog deleteDialog) {
        this.confirmListener = confirmListener;
        this.dialog = deleteDialog;
    }

    @Override
    public void onDeleteDownloadFilePrepared(DownloadFileInfo downloadFileInfo) {

    }

    @Override
    public void onDeleteDownloadFileFailed(DownloadFileInfo downloadFileInfo, DeleteDownloadFileFailReason
            deleteDownloadFileFailReason) {
        ToastUtil.showMessage(confirmListener.choiceListener.longClickListener.activity.getApplicationContext(), "删除失败");
        // The dialog is dismissed in both the failure and success paths, so the spinner closes
        // whichever way the delete ends.
        dialog.dismissIfShowing();
    }

    @Override
    public void onDeleteDownloadFileSuccess(DownloadFileInfo downloadFileInfo) {
        ToastUtil.showMessage(confirmListener.choiceListener.longClickListener.activity.getApplicationContext(), "删除成功");
        // The row is removed by the index recorded at long-press time
        // (ItemChoiceListener.position), not by URL or id; for example, a press on the third row
        // removes index 2 from downloadBeans.
        confirmListener.choiceListener.longClickListener.activity.downloadBeans.remove(confirmListener.choiceListener.position);
        confirmListener.choiceListener.longClickListener.activity.adapter.notifyDataSetChanged();
        dialog.dismissIfShowing();
    }
}
