/*
 * Shows the download tasks known to FileDownloader in a list and keeps them current. onCreate
 * registers a receiver for the download broadcasts, builds DownloadBean rows from the library's
 * records through loadBeans, binds them to the adapter and starts DownloadService. Each incoming
 * broadcast updates the matching row in place, found by id. A tap pauses or restarts a task
 * depending on its state, and a long press opens the options menu run by ItemLongClickListener and
 * the listeners it creates. downloadBeans and adapter are public so those listeners can edit the
 * list and refresh the view.
 */
package com.wellelor.happyboy.activities.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.AdapterView;
import android.widget.ListView;

import com.wellelor.boyinfo.R;
import com.wellelor.happyboy.activities.BaseActivity;
import com.wellelor.happyboy.beans.DownloadBean;
import com.wellelor.happyboy.service.DownloadService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.wlf.filedownloader.DownloadFileInfo;
import org.wlf.filedownloader.FileDownloader;

import download.DownloadingAdapter;

/**
 * @class DownloadingActivity
 * @brief 正在下载界面
 */
public class DownloadingActivity extends BaseActivity {

    private ListView listView;
    /**
     * Created together with the activity so that the same instance registered in onCreate can be
     * unregistered in onDestroy.
     */
    private DownloadReceiver receiver = new DownloadReceiver();
    public DownloadingAdapter adapter;
    /**
     * Backs the adapter. loadBeans refills it in place (cleared, never replaced), so the
     * references held here and by the listeners keep pointing at the live list.
     */
    public ArrayList<DownloadBean> downloadBeans = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_downloading);
        initTitleBar();
        listView = (ListView) findViewById(R.id.common_list_view);
        // Every listed download action goes to the same receiver, which expects a serialized
        // DownloadBean under the "data" extra.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.wellelor.libdownload.completed");
        filter.addAction("com.wellelor.libdownload.finished");
        filter.addAction("com.wellelor.libdownload.failed");
        filter.addAction("com.wellelor.libdownload.paused");
        filter.addAction("com.wellelor.libdownload.prepared");
        filter.addAction("com.wellelor.libdownload.preparing");
        filter.addAction("com.wellelor.libdownload.waiting");
        filter.addAction("com.wellelor.libdownload.retrying");
        filter.addAction("com.wellelor.libdownload.downloading");
        registerReceiver(receiver, filter);
        loadBeans();
        adapter = new DownloadingAdapter(this, downloadBeans);
        listView.setAdapter(adapter);
        startService(new Intent(this, DownloadService.class));
        accDelegate(listView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DownloadBean downloadBean = downloadBeans.get(position);
                int downState = downloadBean.getState();
                // Only states 4, 6 and 7 have a case; a tap on a row in any other state does
                // nothing.
                switch (downState) {
                    case 4://下载中点击暂停
                        FileDownloader.pause(downloadBean.getUrl());
                        break;
                    case 6://暂停中点击重新开始
                        FileDownloader.start(downloadBean.getUrl());
                        break;
                    case 7://下载失败重新开始下载
                        FileDownloader.start(downloadBean.getUrl());
                        break;
                }
            }
        });
        listView.setOnItemLongClickListener(new ItemLongClickListener(this));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate; without it the receiver would stay
        // registered after the activity is destroyed.
        unregisterReceiver(receiver);
    }

    private void initTitleBar() {
        setTitle("正在下载");
        getTitleBar().show();
    }

    /**
     * Lets ReloadHandler run the private loadBeans from outside the class.
     */
    static void reloadBeans(DownloadingActivity activity) {
        activity.loadBeans();
    }

    /**
     * Rebuilds downloadBeans from FileDownloader.getDownloadFiles. Tasks with status 5 or 8, and
     * tasks without a URL, are skipped. Each remaining task is copied field by field into a new
     * DownloadBean, and the list is then sorted.
     */
    private void loadBeans() {
        List<DownloadFileInfo> downloadFiles = FileDownloader.getDownloadFiles();
        int size = downloadFiles.size();
        downloadBeans.clear();
        for (int i = 0; i < size; i++) {
            DownloadFileInfo info = downloadFiles.get(i);
            if (info.getStatus() == 5 ||
                    info.getStatus() == 8)
                continue;
            if (null == info.getUrl()) continue;
            DownloadBean bean = new DownloadBean();
            bean.setFileName(info.getFileName());
            bean.setId(info.getId());
            bean.setFileDir(info.getFileDir());
            bean.setState(info.getStatus());
            bean.setUrl(info.getUrl());
            bean.setFileSize(info.getFileSizeLong());
            bean.setDownloadedSize(info.getDownloadedSizeLong());
            downloadBeans.add(bean);
        }
        // Null entries go last and otherwise lower ids come first; for example, ids 7, 3, 5 become
        // 3, 5, 7.
        Collections.sort(downloadBeans, new Comparator<DownloadBean>() {

            @Override
            public int compare(DownloadBean lhs, DownloadBean rhs) {
                if (null == lhs) return 1;
                if (null == rhs) return -1;
                Integer lhsId = lhs.getId();
                Integer rhsId = rhs.getId();
                return (lhsId < rhsId) ? -1 : 1;
            }
        });

    }

    /**
     * Merges each broadcast DownloadBean into the listed row with the same id, copying its state,
     * sizes, remaining time, error, speed, URL and directory, then redraws the list.
     */
    class DownloadReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            DownloadBean bean = (DownloadBean) intent.getSerializableExtra("data");
            // A broadcast with no bean, or one that arrives while the list is empty, is ignored.
            if (null == bean || downloadBeans.isEmpty()) return;
            int size = downloadBeans.size();
            int position = -1;
            // Linear search by id. A broadcast for a task that is not listed, such as one
            // loadBeans skipped, leaves position at -1 and changes nothing.
            for (int i = 0; i < size; i++) {
                DownloadBean downloadingBean = downloadBeans.get(i);
                if (downloadingBean.getId() == bean.getId()) {
                    position = i;
                    break;
                }
            }
            if (position != -1) {
                DownloadBean downloadingBean = downloadBeans.get(position);
                downloadingBean.setState(bean.getState());
                downloadingBean.setFileSize(bean.getFileSize());
                downloadingBean.setDownloadedSize(bean.getDownloadedSize());
                downloadingBean.setRemainTime(bean.getRemainTime());
                downloadingBean.setErrorMsg(bean.getErrorMsg());
                downloadingBean.setDownloadSpeed(bean.getDownloadSpeed());
                downloadingBean.setUrl(bean.getUrl());
                downloadingBean.setFileDir(bean.getFileDir());
                downloadingBean.setId(bean.getId());
                // When the new state is 5 the row is removed after being updated. This matches
                // loadBeans, which also skips status 5, so the list looks the same either way.
                if (bean.getState() == 5)
                    downloadBeans.remove(position);
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onMenuItemSelected(int itemId) {
    }

    /**
     * 处理无障碍.
     *
     * @param view 去除无障碍的控件
     */
    public void accDelegate(View view) {
        if (view == null) {
            return;
        }
        // For each accessibility event the list initializes, the delegate sets the event time to
        // 5000 and clears the event text before the default handling runs.
        view.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public void onInitializeAccessibilityEvent(View host, AccessibilityEvent event) {
                event.setEventTime(500 * 10);
                event.getText().clear();
                super.onInitializeAccessibilityEvent(host, event);
            }
        });
    }

}
