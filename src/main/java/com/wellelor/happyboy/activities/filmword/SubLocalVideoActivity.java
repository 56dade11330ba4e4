/*
 * Lists the video files in the directory named by the "path" extra and plays the tapped one in
 * IJKPlayerActivity. onCreate sets up the list, the adapter and the swipe-refresh layout. It then
 * either starts a scan or, if the directory does not exist, shows a toast and finishes.
 * loadLocalVideos scans on a background thread and posts the result to LocalVideoHandler. That
 * handler was created on the main thread in onCreate, so it alone updates videoList and the
 * adapter there. Pulling to refresh runs the same scan again.
 */
package com.wellelor.happyboy.activities.filmword;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.wellelor.boyinfo.R;
import com.wellelor.happyboy.activities.BaseActivity;
import com.wellelor.happyboy.activities.IJKPlayerActivity;

import app.util.AppUtils2;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SubLocalVideoActivity extends BaseActivity {

    private SwipeRefreshLayout refreshLayout;
    private LocalVideoHandler localVideoHandler;
    private final String tag = "SubLocalVideoActivity";
    private ArrayList<Map<String, String>> videoList;
    private SimpleAdapter adapter;
    private File videoDir;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_localvideo);
        setTitle(R.string.local_word);
        localVideoHandler = new LocalVideoHandler(this);
        Intent intent = getIntent();
        String path = intent.getStringExtra("path");
        videoDir = new File(path);
        ListView listView = (ListView) findViewById(R.id.common_list_view);
        videoList = new ArrayList<>();
        adapter = new SimpleAdapter(SubLocalVideoActivity.this, videoList,
                R.layout.costom_textview, new String[]{"subTitle"},
                new int[]{R.id.costom_content_textview});
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.fresh_holder);
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadLocalVideos();
            }
        });

        // Only existence is checked. If the path is a regular file, it passes here, listFiles then
        // returns null and the scan ends with message 0.
        if (videoDir != null && videoDir.exists()) {
            loadLocalVideos();
        } else {
            Toast.makeText(this, "文件不存在", Toast.LENGTH_SHORT).show();
            finish();
        }


    }

    private void loadLocalVideos() {

        // Clearing on the UI thread empties the visible list while the scan runs.
        if (!videoList.isEmpty()) {
            videoList.clear();
            adapter.notifyDataSetChanged();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // listFiles returns null when the path is not a directory or cannot be read.
                // Message 0 only stops the spinner, so the list stays empty.
                File[] videos = videoDir.listFiles();
                if (videos == null) {
                    localVideoHandler.sendEmptyMessage(0);
                    return;
                }
                // Results are collected in a local list rather than videoList, so the background
                // thread never touches the list the adapter is showing.
                final ArrayList<Map<String, String>> found = new ArrayList<>();
                for (File video : videos) {
                    // Only files of at least 1 MB are listed
                    if (video.length() >= 1048576) {
                        String subTitle = video.getName();
                        // The suffix test is case-sensitive, so a name such as CLIP.MP4 is not
                        // listed. Rows appear in the order listFiles returns them.
                        if (subTitle.endsWith(".mp4")
                                || subTitle.endsWith(".3gp")
                                || subTitle.endsWith(".avi")
                                || subTitle.endsWith(".dat")
                                || subTitle.endsWith(".rmvb")
                                || subTitle.endsWith(".vob")
                                || subTitle.endsWith(".flv")
                                || subTitle.endsWith(".mkv")
                                || subTitle.endsWith(".mov")
                                || subTitle.endsWith(".rm")
                                || subTitle.endsWith(".wmv")
                                || subTitle.endsWith(".ts")
                                || subTitle.endsWith(".ra")
                                || subTitle.endsWith(".mpg")
                                || subTitle.endsWith(".mpeg")
                                ) {
                            String path = video.getPath();
                            Map<String, String> data = new HashMap<>();
                            data.put("subTitle", subTitle);
                            data.put("path", path);
                            found.add(data);

                        }

                    }
                }

                // The rows found above replace the list's contents in the handler, which then
                // calls notifyDataSetChanged.
                localVideoHandler.obtainMessage(1, found).sendToTarget();
            }
        }).start();


    }

    @Override
    public void onMenuItemSelected(int optionID) {

    }

    /**
     * The handler is static and holds the activity only through a WeakReference, so a pending
     * message does not keep the activity alive. If the activity has been collected, handleMessage
     * does nothing.
     */
    private static class LocalVideoHandler extends Handler {
        private WeakReference<SubLocalVideoActivity> activityRef;

        public LocalVideoHandler(SubLocalVideoActivity activity) {
            activityRef = new WeakReference<>(activity);

        }

        @Override
        public void handleMessage(Message msg) {
            SubLocalVideoActivity activity = activityRef.get();
            if (activity != null) {
                // what 1 carries the list of found rows in obj, and what 0 carries nothing. Any
                // other code goes to the base Handler.
                switch (msg.what) {
                    case 1:
                        AppUtils2.logWarning(activity.tag, "查寻完毕");
                        // Stops the spinner, whether the scan came from onCreate or from a pull to
                        // refresh.
                        activity.refreshLayout.setRefreshing(false);
                        // Clearing again before addAll means that, if two scans overlap, the later
                        // result replaces the earlier one instead of adding to it.
                        activity.videoList.clear();
                        activity.videoList.addAll((ArrayList<Map<String, String>>) msg.obj);
                        activity.adapter.notifyDataSetChanged();
                        break;
                    case 0:
                        activity.refreshLayout.setRefreshing(false);
                        AppUtils2.logWarning(activity.tag, "查寻完毕，什么都没有查到");
                        break;

                    default:
                        super.handleMessage(msg);
                        break;
                }


            }
        }

    }

    /**
     * The whole list and the tapped index are passed instead of a single path. Each row carries
     * "subTitle" and "path", and "online_Mode" is false.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent = new Intent(SubLocalVideoActivity.this, IJKPlayerActivity.class);

            ArrayList<Map<String, String>> list = videoList;
            intent.putExtra("online_Mode", false);
            intent.putExtra("data", list);
            intent.putExtra("position", position);
            startActivity(intent);

        }
    };

}
