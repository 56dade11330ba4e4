/*
 * Lists finished downloads tracked by FileDownloader and lets the user open, manage or delete
 * them. loadDownloadedFiles refills the shared downloads list from the library, keeping two
 * statuses and sorting newest first, and the adapter draws that same list object. A title-bar
 * entry switches into manage mode with a bottom bar, and resetSelection switches back. Deleting
 * selected items goes through a confirm dialog and then reloads the list and resets. Tapping an
 * item plays audio, browses rar or zip archives, or opens anything else in the local reader.
 */
package com.wellelor.happyboy.activities.download;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.wellelor.boyinfo.R;
import com.wellelor.happyboy.activities.BaseActivity;
import com.wellelor.happyboy.activities.bookstore.localbook.FileBrowseActivity;
import com.wellelor.happyboy.activities.bookstore.localbook.LocalBookReadActivity;
import com.wellelor.happyboy.activities.music.AudioPlayerActivity;
import com.wellelor.happyboy.beans.DownloadBean;
import com.wellelor.lib.beans.MenuBean;
import com.wellelor.lib.utils.TimeUtil;

import app.util.PlaybackController;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import app.dialog.BaseDialog;
import app.dialog.LoadingDialog;
import app.dialog.MessageDialog;

import app.ui.ToastUtil;

import menu.ActionMenuHelper;

import org.wlf.filedownloader.DownloadFileInfo;
import org.wlf.filedownloader.FileDownloader;
import org.wlf.filedownloader.listener.OnDeleteDownloadFilesListener;

import download.DownloadedAdapter;

public class DownloadedActivity extends BaseActivity {

    /**
     * Lower-case extensions matched exactly by hasAudioExtension. The tap handler lowercases the
     * suffix first, so "MP3" also matches.
     */
    private static final String[] audioExtensions={"mp3","ogg","aac","wma","m4a","flac"};
    private ListView listView;
    public DownloadedAdapter adapter;
    /**
     * Passed to DownloadedAdapter at creation. loadDownloadedFiles clears and refills this same
     * object rather than assigning a new list.
     */
    public ArrayList<DownloadBean> downloads=new ArrayList<>();
    private LinearLayout bottomLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_downloaded);
        setTitle("下载完成");
        initBackButton();
        showManageMenu();
        listView= (ListView) findViewById(R.id.common_list_view);
        bottomLayout= (LinearLayout) findViewById(R.id.bottom_layout);
        // Filled before the adapter is created at the end of onCreate, so no notify call is needed
        // for the first load.
        loadDownloadedFiles();

        findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetSelection();
            }
        });
        findViewById(R.id.check_all).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marks every bean as selected, whether or not manage mode is currently showing.
                for(int i=0;i<downloads.size();i++) {
                    downloads.get(i).setSelect(true);
                }
                adapter.notifyDataSetChanged();
            }
        });
        findViewById(R.id.delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MessageDialog dialog=new MessageDialog(getActivity());
                dialog.setCheckText("同时删除文件");
                dialog.setMessage("是否删除所选任务");
                dialog.setConfirmCheckListener(new BaseDialog.ConfirmCheckListener() {
                    @Override
                    public void onConfirm(View view, boolean checkState) {
                        final LoadingDialog loadingDialog=new LoadingDialog(getActivity());
                        loadingDialog.setMessageText("正在删除请稍候");
                        loadingDialog.show();
                        // Selected beans are identified to FileDownloader by URL. checkState from
                        // the dialog's check box is passed as the second argument of delete, which
                        // decides whether the files are removed as well as the tasks.
                        List<String> urls=new ArrayList<>();
                        for(int i=0;i<downloads.size();i++) {
                            if(downloads.get(i).isSelect()){
                                urls.add(downloads.get(i).getUrl());
                            }
                        }
                        FileDownloader.delete(urls,checkState,new OnDeleteDownloadFilesListener() {
                            @Override
                            public void onDeleteDownloadFilesPrepared(List<DownloadFileInfo> downloadFilesNeedDelete) {

                            }

                            @Override
                            public void onDeleteDownloadFilesCompleted(List<DownloadFileInfo> downloadFilesNeedDelete, List<DownloadFileInfo> downloadFilesDeleted) {
                                // After deletion, the list is rebuilt from FileDownloader and manage
                                // mode is left, which tells the list.
                                loadDownloadedFiles();
                                resetSelection();
                                loadingDialog.dismissIfShowing();
                                ToastUtil.showMessage(getApplicationContext(),"删除完成");
                            }

                            @Override
                            public void onDeletingDownloadFiles(List<DownloadFileInfo> downloadFilesNeedDelete, List<DownloadFileInfo> downloadFilesDeleted, List<DownloadFileInfo> downloadFilesSkip, DownloadFileInfo downloadFileDeleting) {

                            }
                        });
                    }
                });
                dialog.show();
            }
        });

        adapter=new DownloadedAdapter(this,downloads);
        listView.setAdapter(adapter);
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Returning false leaves the long press unconsumed, so it has no behaviour of its
                // own here.
                return false;
            }

        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                DownloadBean downloadBean=downloads.get(position);
                // Entries in status 8 stay in the list but only show a toast when tapped. Because
                // loadDownloadedFiles keeps only statuses 5 and 8, only status-5 entries are
                // opened.
                if(downloadBean.getState()==8){
                    ToastUtil.showMessage(getApplicationContext(),"本地文件没有找到。");
                    return;
                }
                String fileName=downloadBean.getFileName();
                // This is the text after the last dot, in lower case. A name with no dot gives
                // lastIndexOf -1, so the whole name becomes the type: "readme" gives "readme" and
                // falls through to the reader.
                String type = fileName.substring(fileName.lastIndexOf(".") + 1).toLowerCase();      // 获取文件后缀名
                if (hasAudioExtension(type)){
                    // openPath is called first. The player screen starts one second later through
                    // a Handler on the current thread's looper, carrying the file name as d_title.
                    PlaybackController.getInstance().openPath(downloadBean.getFileDir()+ File.separator+fileName);
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            Intent audioPlayer = new Intent(DownloadedActivity.this, AudioPlayerActivity.class);
                            audioPlayer.putExtra("d_title", fileName);
                            startActivity(audioPlayer);
                        }
                    }, 1000);
                }else{
                    // Archives go to FileBrowseActivity with the full path under txtPath plus the
                    // rename and from flags. The return keeps them out of the reader branch below.
                    if ("rar".equals(type.trim().toLowerCase()) ||"zip".equals(type.trim().toLowerCase()) ) {
                        Bundle bundle = new Bundle();
                        Intent browseIntent = new Intent();
                        bundle.putString("txtPath", downloadBean.getFileDir() + File.separator + fileName);
                        browseIntent.putExtra("rename", true);
                        browseIntent.putExtra("from", "downloaded");
                        browseIntent.putExtras(bundle);
                        browseIntent.setClass(getActivity(), FileBrowseActivity.class);
                        startActivity(browseIntent);
                        return;
                    }
                    // Every other extension is opened in LocalBookReadActivity, with the full path
                    // as txtPath and the bare file name as txtNames.
                    Intent intent = new Intent();
                    Bundle extras = new Bundle();
                    HashMap<String, String> remap = new HashMap<String, String>();
                    remap.put("name", fileName);
                    extras.putString("txtPath",downloadBean.getFileDir() + File.separator + fileName);
                    extras.putString("txtNames", fileName);
                    intent.putExtras(extras);
                    intent.setClass(getActivity(), LocalBookReadActivity.class);
                    startActivity(intent);
                }
            }
        });

    }

    /**
     * Adds one title-bar entry. Tapping it shows the bottom bar, removes the entry, and sets show
     * on every bean before redrawing.
     */
    private void showManageMenu(){
        MenuBean bean=new MenuBean();
        bean.setTitle("管理");
        getTitleBar().addMenu(new ActionMenuHelper.MenuItemClickListener() {
            @Override
            public void onMenuItemClick(View view, int position) {
                  bottomLayout.setVisibility(View.VISIBLE);
                  getTitleBar().clearMenu();
                  for(int j=0;j<downloads.size();j++){
                      downloads.get(j).setShow(true);
                  }
                  adapter.notifyDataSetChanged();
            }
        },bean);
    }

    /**
     * Leaves manage mode by hiding the bottom bar, clearing both show and select on every bean,
     * and redrawing. clearMenu empties the title bar before showManageMenu adds the entry back.
     */
    private void resetSelection(){
        bottomLayout.setVisibility(View.GONE);
        getTitleBar().clearMenu();
        for(int j=0;j<downloads.size();j++){
            downloads.get(j).setShow(false);
            downloads.get(j).setSelect(false);
        }
        adapter.notifyDataSetChanged();
        showManageMenu();
    }


    /**
     * Refills downloads from FileDownloader.getDownloadFiles(), walking it from the end and
     * keeping only entries whose status is 5 or 8. Each kept entry is copied into a new
     * DownloadBean with its name, URL, directory, size, status and creation time.
     */
    private void loadDownloadedFiles(){
        downloads.clear();
        List<DownloadFileInfo> list=FileDownloader.getDownloadFiles();
        for(int i=list.size()-1;i>=0;i--){
            DownloadBean downloadBean=new DownloadBean();
            DownloadFileInfo downloadFileInfo=list.get(i);
            if(downloadFileInfo.getStatus()!=5&&downloadFileInfo.getStatus()!=8){
                continue;
            }
            downloadBean.setFileName(downloadFileInfo.getFileName());
            downloadBean.setUrl(downloadFileInfo.getUrl());
            downloadBean.setFileDir(downloadFileInfo.getFileDir());
            downloadBean.setFileSize(downloadFileInfo.getFileSizeLong());
            downloadBean.setState(downloadFileInfo.getStatus());
            downloadBean.setCreateDatetime(downloadFileInfo.getCreateDatetime());
            downloads.add(downloadBean);
        }
        // Sorts by creation time, newest first. Because rhs is compared to lhs, lhs at 10:00:00
        // and rhs at 11:00:00 give a positive result, so the 11:00 entry comes first. Null beans
        // would sort ahead of all others.
        Collections.sort(downloads, new Comparator<DownloadBean>() {
            @Override
            public int compare(DownloadBean lhs, DownloadBean rhs) {
                boolean lhsNull=lhs==null;
                boolean rhsNull=rhs==null;
                if(lhsNull&&rhsNull){
                    return 0;
                }
                if(lhsNull){
                    return -1;
                }
                if(rhsNull){
                    return 1;
                }
                // Both times are parsed with the same pattern, so createDatetime is read in
                // yyyy-MM-dd HH:mm:ss form.
                long lhsTime=TimeUtil.getTime(lhs.getCreateDatetime(), "yyyy-MM-dd HH:mm:ss");
                long rhsTime=TimeUtil.getTime(rhs.getCreateDatetime(), "yyyy-MM-dd HH:mm:ss");
                return Long.valueOf(rhsTime).compareTo(lhsTime);
            }
        });
    }

    /**
     * Returns true only for an exact, case-sensitive match against audioExtensions, so callers
     * must pass lower case. Null returns false.
     */
    private boolean hasAudioExtension(String extension) {
        if (extension == null) {
            return false;
        }
        boolean result = false;
        for (String audioExtension : audioExtensions) {
            if (audioExtension.equals(extension)) {
                result = true;
                break;
            }
        }
        return result;
    }


    @Override
    public void onMenuItemSelected(int itemId) {

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

    }
}
