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

/**
 * Lists finished downloads, newest first, and opens each one by extension. A manage mode adds
 * select-all, cancel and delete.
 */
public class DownloadedActivity extends BaseActivity {

    /**
     * Compared exactly against an already lower-cased extension.
     */
    private static final String[] audioExtensions={"mp3","ogg","aac","wma","m4a","flac"};
    private ListView listView;
    public DownloadedAdapter adapter;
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
        loadDownloadedFiles();

        findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves manage mode and clears every selection.
                resetSelection();
            }
        });
        findViewById(R.id.check_all).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
                        // Tasks are identified by URL.
                        List<String> temp=new ArrayList<>();
                        for(int i=0;i<downloads.size();i++) {
                            if(downloads.get(i).isSelect()){
                                temp.add(downloads.get(i).getUrl());
                            }
                        }
                        FileDownloader.delete(temp,checkState,new OnDeleteDownloadFilesListener() {
                            @Override
                            public void onDeleteDownloadFilesPrepared(List<DownloadFileInfo> list) {

                            }

                            @Override
                            public void onDeleteDownloadFilesCompleted(List<DownloadFileInfo> list, List<DownloadFileInfo> list1) {
                                // After deletion, manage mode is left and the list is rebuilt from
                                // FileDownloader.
                                resetSelection();
                                loadingDialog.dismissIfShowing();
                                ToastUtil.showMessage(getApplicationContext(),"删除完成");
                                loadDownloadedFiles();
                            }

                            @Override
                            public void onDeletingDownloadFiles(List<DownloadFileInfo> list, List<DownloadFileInfo> list1, List<DownloadFileInfo> list2, DownloadFileInfo downloadFileInfo) {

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
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Returning false leaves the long press unconsumed.
                return false;
            }

        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                DownloadBean downloadFileInfo=downloads.get(i);
                // Entries in state 8 are listed but cannot be opened.
                if(downloadFileInfo.getState()==8){
                    ToastUtil.showMessage(getApplicationContext(),"本地文件没有找到。");
                    return;
                }
                String fileName=downloadFileInfo.getFileName();
                // Takes the text after the last dot, lower-cased. With no dot, lastIndexOf gives
                // -1, so the whole name is used. For example, "Song.MP3" gives "mp3".
                String type = fileName.substring(fileName.lastIndexOf(".") + 1).toLowerCase();      // 获取文件后缀名
                if (hasAudioExtension(type)){
                    PlaybackController.getInstance().openPath(downloadFileInfo.getFileDir()+ File.separator+fileName);
                    // The player screen starts one second after openPath, through a Handler on the
                    // thread handling the click.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            Intent audioPlayer = new Intent(DownloadedActivity.this, AudioPlayerActivity.class);
                            audioPlayer.putExtra("d_title", fileName);
                            startActivity(audioPlayer);
                        }
                    }, 1000);
                }else{
                    // Archives open in FileBrowseActivity with rename set. Every other non-audio
                    // type goes to LocalBookReadActivity.
                    if ("rar".equals(type.trim().toLowerCase()) ||"zip".equals(type.trim().toLowerCase()) ) {
                        Bundle bundle = new Bundle();
                        Intent i1 = new Intent();
                        bundle.putString("txtPath", downloadFileInfo.getFileDir() + File.separator + fileName);
                        i1.putExtra("rename", true);
                        i1.putExtra("from", "downloaded");
                        i1.putExtras(bundle);
                        i1.setClass(getActivity(), FileBrowseActivity.class);
                        startActivity(i1);
                        return;
                    }
                    Intent intent = new Intent();
                    Bundle b = new Bundle();
                    HashMap<String, String> remap = new HashMap<String, String>();
                    remap.put("name", fileName);
                    b.putString("txtPath",downloadFileInfo.getFileDir() + File.separator + fileName);
                    b.putString("txtNames", fileName);
                    intent.putExtras(b);
                    intent.setClass(getActivity(), LocalBookReadActivity.class);
                    startActivity(intent);
                }
            }
        });

    }

    /**
     * Adds the "管理" title bar item. Tapping it shows the bottom bar, removes the item, and sets
     * show on every entry so rows display selection state.
     */
    private void showManageMenu(){
        MenuBean bean=new MenuBean();
        bean.setTitle("管理");
        getTitleBar().addMenu(new ActionMenuHelper.MenuItemClickListener() {
            @Override
            public void onMenuItemClick(View view, int i) {
                  bottomLayout.setVisibility(View.VISIBLE);
                  getTitleBar().clearMenu();
                  for(int j=0;j<downloads.size();j++){
                      downloads.get(j).setShow(true);
                  }
                  adapter.notifyDataSetChanged();
            }
        },bean);
    }

    private void resetSelection(){
        bottomLayout.setVisibility(View.GONE);
        // Clearing before showManageMenu keeps exactly one manage item in the title bar.
        getTitleBar().clearMenu();
        for(int j=0;j<downloads.size();j++){
            downloads.get(j).setShow(false);
            downloads.get(j).setSelect(false);
        }
        adapter.notifyDataSetChanged();
        showManageMenu();
    }


    /**
     * Rebuilds downloads from FileDownloader, keeping only entries with status 5 or 8.
     */
    private void loadDownloadedFiles(){
        downloads.clear();
        List<DownloadFileInfo> list=FileDownloader.getDownloadFiles();
        // Walks backward. Collections.sort is stable, so entries with equal creation times keep
        // this reversed order.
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
        // Sorts descending by creation time parsed as "yyyy-MM-dd HH:mm:ss". A null entry would
        // sort first, though the loop never adds one.
        Collections.sort(downloads, new Comparator<DownloadBean>() {
            @Override
            public int compare(DownloadBean downloadFileInfo, DownloadBean t1) {
                boolean empty1=downloadFileInfo==null;
                boolean empty2=t1==null;
                if(empty1&&empty2){
                    return 0;
                }
                if(empty1){
                    return -1;
                }
                if(empty2){
                    return 1;
                }
                long time1=TimeUtil.getTime(downloadFileInfo.getCreateDatetime(), "yyyy-MM-dd HH:mm:ss");
                long time2=TimeUtil.getTime(t1.getCreateDatetime(), "yyyy-MM-dd HH:mm:ss");
                // The arguments are swapped, so a later time sorts first.
                return Long.valueOf(time2).compareTo(time1);
            }
        });
    }

    /**
     * Null gives false. Matching is case-sensitive.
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
    public void onMenuItemSelected(int i) {

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

    }
}
