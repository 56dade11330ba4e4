/*
 * Lets the user pick audio entries from a list passed in as JSON and queues the chosen ones for
 * download into one target directory. The confirm button splits the selection by each item's
 * value: entries that can be fetched from their own URL start at once, and the rest are sent one
 * by one through NbsRequestTask on a worker thread to obtain a real address. A modal message
 * dialog stays up while those lookups run, and the reply for the final list index starts whatever
 * was resolved and closes the screen. The parsing flag is shared between the dialog buttons and
 * the lookup callbacks, and once either button sets it, later successful replies are ignored.
 */
package com.wellelor.happyboy.activities.download;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;

import com.wellelor.boyinfo.R;
import com.wellelor.happyboy.activities.BaseActivity;
import com.wellelor.happyboy.activities.bookstore.zhrsbookstore.NbsRequestTask;
import com.wellelor.happyboy.activities.music.bean.TidBean;
import com.wellelor.happyboy.beans.DownloadBean;
import com.wellelor.happyboy.model.AudioList;
import com.wellelor.lib.utils.AppUtils;
import com.google.gson.reflect.TypeToken;

import app.util.DownloadHelper;
import app.util.JsonUtils2;
import app.util.StringUtils2;

import app.dialog.BaseDialog;
import app.dialog.MessageDialog;

import java.util.ArrayList;
import java.util.HashMap;

public class DownloadSelectActivity extends BaseActivity{

    private ListView listView;
    /**
     * Single model for both the adapter and the button handlers. Selection lives on each AudioList
     * item, so bulk changes must be followed by notifyDataSetChanged to redraw the check boxes.
     */
    public ArrayList<AudioList> audioList=new ArrayList<>();
    public AudioListAdapter adapter;
    /**
     * Target directory from the "dir" extra, copied into every DownloadBean built by
     * buildDownloadBean, so direct and resolved downloads share one folder.
     */
    private String dir;
    /**
     * Starts false and is set to true only by either button of the progress dialog.
     */
    private boolean parsing;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_download);
        setTitle("批量下载");
        initBackButton();
        dir=getIntent().getStringExtra("dir");
        String json=getIntent().getStringExtra("data");
        // The "data" extra must hold a JSON array of AudioList. It is parsed once here and the
        // list is not reloaded later in this screen.
        audioList.addAll(JsonUtils2.fromJson(json,new TypeToken<ArrayList<AudioList>>(){}));
        listView= (ListView) findViewById(R.id.common_list_view);
        findViewById(R.id.check_all).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for(int i=0;i<audioList.size();i++) {
                    audioList.get(i).setSelect(true);
                }
                adapter.notifyDataSetChanged();
            }
        });
        Button checkReverse= (Button) findViewById(R.id.check_reverse);
        checkReverse.setVisibility(View.VISIBLE);
        checkReverse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Inverts each item on its own, so three items selected as true, false, true
                // become false, true, false.
                for(int i=0;i<audioList.size();i++) {
                    audioList.get(i).setSelect(!audioList.get(i).isSelect());
                }
                adapter.notifyDataSetChanged();
            }
        });
        findViewById(R.id.sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only items whose select flag is set go on. With nothing selected both later
                // lists stay empty, the size check below is 0 == 0, and the screen simply closes.
                ArrayList<AudioList> selected=new ArrayList<>();
                for(int i=0;i<audioList.size();i++) {
                    if(audioList.get(i).isSelect()){
                        selected.add(audioList.get(i));
                    }
                }
                ArrayList<DownloadBean> directDownloads=new ArrayList<>();
                for(int i=0;i<selected.size();i++) {
                    // Items are routed by getValue(): 93 always goes to direct download, 95 only
                    // when its plain URL passes isAudioFileName, and any other value is not added
                    // in this pass.
                    String url=StringUtils2.toPlainString(selected.get(i).getUrl());
                    switch (selected.get(i).getValue()){
                        case 93: {
                            //可直接下载的
                            directDownloads.add(buildDownloadBean(url,selected.get(i).getName()));
                        }
                        break;
                        case 95: {
                            if(StringUtils2.isAudioFileName(url)){
                                //可直接下载的
                                directDownloads.add(buildDownloadBean(url,selected.get(i).getName()));
                            }
                        }
                        break;
                    }
                }

                ArrayList<AudioList> data=new ArrayList<>();
                //直接开启下载
                if(directDownloads.size()>0) {
                    DownloadHelper.startDownloadTasks(getActivity(), directDownloads);
                }
                 //如果全部可直接下载
                 if(directDownloads.size()==selected.size()) {
                     finish();
                     return;
                 }
                //获取未能直接下载的
                for(int i=0;i<selected.size();i++) {
                    String url=StringUtils2.toPlainString(selected.get(i).getUrl());
                    switch (selected.get(i).getValue()){
                        case 94: {
                            data.add(selected.get(i));
                        }
                        break;
                        case 95: {
                            if(!StringUtils2.isAudioFileName(url)){
                                data.add(selected.get(i));
                            }
                        }
                        break;
                    }
                }
                 if(data.size()==0) {
                     finish();
                     return;
                 }
                // Touching outside does not close this dialog. Pressing either button sets
                // parsing, after which later success callbacks return without adding items or
                // finishing.
                MessageDialog dialog=new MessageDialog(getActivity());
                dialog.setMessage("正在解析地址，请稍后");
                dialog.hideButton(2);
                dialog.setButtonListener(new BaseDialog.ButtonClickListener() {
                    @Override
                    public void onPositiveClick(View view) {
                        parsing=true;
                    }

                    @Override
                    public void onNegativeClick(View view) {
                        parsing=true;
                    }
                });
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();

                // Lookups are issued from a worker thread, one per item in list order. Resolved
                // entries collect in resolvedDownloads, which the last item's callback passes on.
                new Thread(){
                    @Override
                    public void run() {
                        super.run();
                        //直接获取解析下载的
                        ArrayList<DownloadBean> resolvedDownloads=new ArrayList<>();
                        for(int i=0;i<data.size();i++) {
                             fetchTidAndAdd(resolvedDownloads,data,i,dialog);
                        }
                    }
                }.start();
            }
        });
        adapter=new AudioListAdapter(this);
        listView.setAdapter(adapter);
    }

    /**
     * Builds a bean from a URL and a display name, using the activity's dir. It is used both for
     * direct URLs and for addresses returned by the lookup.
     */
    private DownloadBean buildDownloadBean(String url,String fileName){
        DownloadBean bean=new DownloadBean();
        bean.setUrl(url);
        bean.setFileName(fileName);
        bean.setFileDir(dir);
        return bean;
    }

    /**
     * Looks up the real download address for data[position] and appends it to resolvedDownloads.
     * The last position decides when everything is started.
     */
    private void fetchTidAndAdd(final ArrayList<DownloadBean> resolvedDownloads,final ArrayList<AudioList> data, final int position, final MessageDialog dialog){
        // The tid and title fields are URL-encoded before being stored, site is taken from the
        // item unchanged, and time comes from NbsRequestTask.nowSeconds().
        final AudioList item=data.get(position);
        HashMap<String,Object> params=new HashMap();
        params.put("application", "klby");
        params.put("version", AppUtils.getVerName(getApplicationContext()));//APP版本号
        params.put("interaction", 1);
        params.put("window", "yssj");//固定值
        params.put("tid", NbsRequestTask.urlEncode(StringUtils2.toPlainString(item.getUrl())));
        params.put("device", "android");
        params.put("class", "jx");
        params.put("title", NbsRequestTask.urlEncode(item.getName()));//此处对标题进行 urlencode 转码后 传递
        params.put("site", item.getSite());
        params.put("time", NbsRequestTask.nowSeconds());//时间戳
        params.put("interface_class", 2);
        NbsRequestTask requestTask=new NbsRequestTask(getActivity(), new NbsRequestTask.NbsRequestCallback() {
            @Override
            public void onSuccess(String result, String msg) {
                // Once parsing is set this returns early and skips the completion check below. An
                // empty or unusable result adds nothing but still reaches the completion check.
                if(parsing) {
                    return;
                }
                // A result is used only when it is non-empty and its parsed tid is non-empty. That
                // tid becomes the download URL, while the file name still comes from the list
                // item.
                final TidBean tidBean = TextUtils.isEmpty(result) ? null : JsonUtils2.fromJson(result, TidBean.class);
                if(tidBean!=null && !TextUtils.isEmpty(tidBean.getTid())){
                    resolvedDownloads.add(buildDownloadBean(tidBean.getTid(),item.getName()));
                }
                // Completion is keyed on position, not on a count of replies. With three items,
                // the reply for index 2 dismisses the dialog, starts whatever resolvedDownloads
                // holds at that moment, and finishes the activity.
                if(position==data.size()-1){
                    dialog.dismiss();
                    DownloadHelper.startDownloadTasks(getActivity(),resolvedDownloads);
                    getActivity().finish();
                }
            }

            @Override
            public void onFailure(int case_id, String msg) {
                    // A failed lookup adds nothing, but the last position still completes the
                    // batch here, and this path does not read parsing.
                    if(position==data.size()-1){
                        dialog.dismiss();
                        DownloadHelper.startDownloadTasks(getActivity(),resolvedDownloads);
                        getActivity().finish();
                    }
            }
        },false,false);
        // Three arguments are passed to execute: the query string built from params, the class
        // value "jx", and the same params serialised as JSON.
        requestTask.execute(NbsRequestTask.buildQuery(params),params.get("class").toString(),JsonUtils2.toJson(params));
    }


    @Override
    public void onMenuItemSelected(int itemId) {

    }

    /**
     * Adapter that reads the outer audioList directly, so the row count and the rows always come
     * from the same list.
     */
    class AudioListAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        public AudioListAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return audioList.size();
        }

        @Override
        public AudioList getItem(int i) {
            return audioList.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The row id is simply the position.
            return i;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            // Recycled rows reuse the ViewHolder stored in their tag, and only new rows inflate
            // the layout.
            if (view == null) {
                viewHolder = new ViewHolder();
                view = inflater.inflate(R.layout.item_download_select, null);
                viewHolder.checkBox = (CheckBox) view.findViewById(R.id.cbSelect);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            AudioList item = getItem(position);
            viewHolder.checkBox.setText(item.getName());
            // The checked state is set on every bind because a recycled CheckBox still shows the
            // previous row's state.
            if (item.isSelect()) {
                viewHolder.checkBox.setChecked(true);
            } else {
                viewHolder.checkBox.setChecked(false);
            }
            // The listener is replaced on each bind so it toggles the item at the current
            // position, not the one the row was first built for. No notify is needed because the
            // CheckBox has already changed its own display on click.
            viewHolder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    audioList.get(position).setSelect(!audioList.get(position).isSelect());
                }
            });
            return view;
        }

        public class ViewHolder {
            public CheckBox checkBox;
        }
    }
}
