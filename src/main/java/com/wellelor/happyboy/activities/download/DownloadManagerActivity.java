/*
 * Hub screen for downloads with two buttons: one opens DownloadedActivity and the other opens
 * DownloadingActivity, each started from this activity with a plain Intent and no extras.
 */
package com.wellelor.happyboy.activities.download;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.wellelor.boyinfo.R;
import com.wellelor.happyboy.activities.BaseActivity;

public class DownloadManagerActivity extends BaseActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download_manager);
        setTitle("下载管理");
        // The title bar's menu is emptied so this screen shows no menu entries, which matches the
        // empty onMenuItemSelected below.
        getTitleBar().clearMenu();
        initBackButton();
        findViewById(R.id.downloaded).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().startActivity(new Intent(getActivity(),DownloadedActivity.class));
            }
        });
        findViewById(R.id.downloading).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().startActivity(new Intent(getActivity(),DownloadingActivity.class));
            }
        });

    }

    @Override
    public void onMenuItemSelected(int type) {

    }
}
