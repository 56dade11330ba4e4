/*
 * Receives the library's callbacks for the batch delete started by DeleteAllConfirmListener. Only
 * the completion callback acts: it closes the loading dialog, shows a toast, empties the
 * activity's list and refreshes the adapter. The prepared and per-file callbacks are left empty.
 */
package com.wellelor.happyboy.activities.download;

import java.util.List;

import app.dialog.LoadingDialog;
import app.ui.ToastUtil;

import org.wlf.filedownloader.DownloadFileInfo;
import org.wlf.filedownloader.listener.OnDeleteDownloadFilesListener;

/**
 * 删除所有任务监听
 */
class DeleteAllFilesListener implements OnDeleteDownloadFilesListener {
    final DeleteAllConfirmListener confirmListener;
    final LoadingDialog dialog;

    DeleteAllFilesListener(DeleteAllConfirmListener confirmListener, LoadingDialog deleteDialog) {
        this.confirmListener = confirmListener;
        this.dialog = deleteDialog;
    }

    @Override
    public void onDeleteDownloadFilesPrepared(List<DownloadFileInfo> downloadFilesNeedDelete) {

    }

    @Override
    public void onDeleteDownloadFilesCompleted(List<DownloadFileInfo> downloadFilesNeedDelete, List<DownloadFileInfo> downloadFilesDeleted) {
        dialog.dismissIfShowing();
        ToastUtil.showMessage(confirmListener.choiceListener.longClickListener.activity.getApplicationContext(), "删除完成");
        // The whole list is cleared rather than only the entries in downloadFilesDeleted, so after
        // completion the screen shows no rows whatever counts the library reports.
        confirmListener.choiceListener.longClickListener.activity.downloadBeans.clear();
        // The adapter was given this same list in onCreate, so it has to be told to redraw after
        // the list is emptied.
        confirmListener.choiceListener.longClickListener.activity.adapter.notifyDataSetChanged();
    }

    @Override
    public void onDeletingDownloadFiles(List<DownloadFileInfo> downloadFilesNeedDelete, List<DownloadFileInfo> downloadFilesDeleted, List<DownloadFileInfo> downloadFilesSkip, DownloadFileInfo downloadFileDeleting) {

    }

}
