/*
 * Acts on the option chosen from the long-press menu for one row. It holds the long-click listener
 * (and through it the activity), the pressed row's bean and that row's position. It then opens a
 * confirm dialog for deleting this row or every row, or restarts the task and schedules a list
 * reload. The delete dialogs receive this object so that the confirm and delete listeners can
 * reach the same bean, position and activity.
 */
package com.wellelor.happyboy.activities.download;

import android.view.View;
import android.widget.AdapterView;

import com.wellelor.happyboy.beans.DownloadBean;

import app.dialog.ListDialog;
import app.dialog.MessageDialog;

import org.wlf.filedownloader.FileDownloader;

/**
 * 选择监听
 */
class ItemChoiceListener implements ListDialog.ItemClickListener {
    final ItemLongClickListener longClickListener;
    final DownloadBean bean;
    final int position;

    ItemChoiceListener(ItemLongClickListener longClickListener, DownloadBean downloadingBean, int position) {
        this.longClickListener = longClickListener;
        this.bean = downloadingBean;
        this.position = position;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // This switch uses the menu index passed in, not the stored row position, so 0, 1 and 2
        // follow the order of the options array built in ItemLongClickListener.
        switch (position) {
            case 0://删除当前选项
                MessageDialog deleteSingleDialog = new MessageDialog(longClickListener.activity.getActivity());
                deleteSingleDialog.setMessage("确定删除该任务吗?");
                deleteSingleDialog.show();
                deleteSingleDialog.setButtonListener(new DeleteSingleConfirmListener(this));
                break;
            case 1://删除所有选项
                MessageDialog deleteAllDialog = new MessageDialog(longClickListener.activity.getActivity());
                deleteAllDialog.setMessage("确定删除所有正在下载的任务吗?");
                deleteAllDialog.show();
                deleteAllDialog.setButtonListener(new DeleteAllConfirmListener(this));
                break;
            case 2://重新下载
                FileDownloader.reStart(bean.getUrl());
                // ReloadHandler rebuilds the activity's list when this empty message arrives, 1000
                // ms after the restart request.
                ReloadHandler handler = new ReloadHandler(this);
                handler.sendEmptyMessageDelayed(0,1000);
                break;
            default:
                break;
        }
    }


}
