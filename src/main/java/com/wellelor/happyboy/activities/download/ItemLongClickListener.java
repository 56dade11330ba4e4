/*
 * Opens a three-option menu when a row is long-pressed, handing the pressed bean and position to
 * ItemChoiceListener, which carries out the choice.
 */
package com.wellelor.happyboy.activities.download;

import android.view.View;
import android.widget.AdapterView;

import com.wellelor.happyboy.beans.DownloadBean;

import app.dialog.ListDialog;

/**
 * 长按监听
 */
class ItemLongClickListener implements AdapterView.OnItemLongClickListener {
    final DownloadingActivity activity;

    ItemLongClickListener(DownloadingActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // With an empty list there is no row to look up, so the press is consumed without showing
        // a menu.
        if (activity.downloadBeans.isEmpty()) return true;
        DownloadBean downloadingBean = activity.downloadBeans.get(position);
        String[] options = new String[]{"删除当前选项", "删除所有选项", "重新下载"};
        ListDialog listDialog = new ListDialog(activity.getActivity(), options);
        listDialog.show();
        listDialog.setItemClickListener(new ItemChoiceListener(this, downloadingBean, position));
        // Returning true marks the long press as handled, so the list does not also fire a normal
        // click for it.
        return true;
    }
}
