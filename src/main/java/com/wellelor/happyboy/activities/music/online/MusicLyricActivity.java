/*
 * Shows the lyrics or description text of the album bean passed in the "data" extra as a centered
 * list. loadLyrics sends one NbsRequestTask request and appends the parsed lines to the shared
 * lines list that the inner adapter renders. Tapping a line offers copying that line or all lines
 * to the clipboard.
 */
package com.wellelor.happyboy.activities.music.online;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.wellelor.boyinfo.R;
import com.wellelor.happyboy.activities.BaseActivity;
import com.wellelor.happyboy.activities.bookstore.zhrsbookstore.NbsRequestTask;
import com.wellelor.happyboy.activities.music.bean.MusicAlbumBean;
import com.wellelor.happyboy.activities.music.bean.MusicLyricBean;
import com.wellelor.happyboy.activities.music.bean.MusicLyricItemBean;
import com.wellelor.lib.utils.AppUtils;

import app.calendar.ToastUtils;

import app.util.DialogHelper;
import app.util.JsonUtils2;
import app.util.StringUtils2;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 歌词列表
 */
public class MusicLyricActivity extends BaseActivity{

    /**
     * Rows in arrival order; each successful load appends to it, and both the adapter and the copy
     * actions read it.
     */
    private ArrayList<MusicLyricItemBean> lines = new ArrayList<>();
    /**
     * The request in flight, cancelled when a new load starts or the activity is destroyed.
     */
    private NbsRequestTask lyricTask;
    private LyricAdapter adapter;

    /**
     * 复制内容到粘贴板
     */
    private void copyToClipboard(String text){
        // Replaces the primary clip with an unlabeled plain-text clip.
        ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        cmb.setPrimaryClip(ClipData.newPlainText(null, text));
        ToastUtils.showLongToast(getApplicationContext(), "已复制");
    }

    /**
     * Builds the request parameters, with tid and title URL-encoded, cancels any earlier request
     * and starts a new one; a null bean sends nothing.
     */
    public void loadLyrics(final MusicAlbumBean bean) {
        if (null == bean)
            return;

        HashMap<String, Object> params = new HashMap<>();
        params.put("application", "klby");
        params.put("version", AppUtils.getVerName(this));
        params.put("interaction", 1);// 交互方式
        params.put("window", "yssj");//窗口标识
        params.put("tid", NbsRequestTask.urlEncode(StringUtils2.toPlainString(bean.getDesc_tid())));
        params.put("device", "android");
        params.put("class", "desc");
        params.put("title", NbsRequestTask.urlEncode(bean.getTitle()));
        params.put("site", bean.getSite());
        params.put("time", NbsRequestTask.nowSeconds());
        params.put("interface_class", 2);

        if (null != lyricTask) {
            lyricTask.cancel(true);
            lyricTask = null;
        }
        lyricTask = new NbsRequestTask(this, new NbsRequestTask.NbsRequestCallback() {
            @Override
            public void onSuccess(String data, String msg) {
                if(TextUtils.isEmpty(data)){
                    return;
                }
                MusicLyricBean lyricBean = JsonUtils2.fromJson(data, MusicLyricBean.class);
                if (null != lyricBean) {
                    // When transfer is 3 the returned list is used as rows directly. Otherwise the
                    // desc text is split on newline characters, so text with one newline becomes
                    // two rows.
                    if (lyricBean.transfer == 3) {
                        if (null != lyricBean.list && lyricBean.list.size() != 0) {
                            lines.addAll(lyricBean.list);
                        }else{
                            // An empty list or empty desc shows a toast and leaves the rows
                            // untouched.
                            ToastUtils.showLongToast(getActivity(), "暂无歌词");
                            return;
                        }
                    } else {
                        if(TextUtils.isEmpty(lyricBean.desc)){
                            ToastUtils.showLongToast(getActivity(), "暂无歌词");
                            return;
                        }
                        String[] strings = lyricBean.desc.split("\n");
                        for (int i = 0; i < strings.length; i++) {
                            MusicLyricItemBean item = new MusicLyricItemBean();
                            item.title = strings[i];
                            lines.add(item);
                        }
                    }
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(int errCode, String errMsg) {
            }
        },true,false);
        // The task gets three arguments: the query string, the class value desc, and the same
        // parameters as JSON.
        lyricTask.execute(new String[]{NbsRequestTask.buildQuery(params), params.get("class").toString(), JsonUtils2.toJson(params)});
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.include_list);
        ListView listView = findViewById(R.id.include_listview);
        listView.setDividerHeight(0);
        adapter = new LyricAdapter();
        listView.setAdapter(adapter);

        // The screen title comes from the bean before loadLyrics runs.
        MusicAlbumBean bean = (MusicAlbumBean) getIntent().getSerializableExtra("data");
        setTitle(bean.getTitle());
        loadLyrics(bean);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                String[] items = new String[]{"复制当前", "复制所有"};
                DialogHelper.createListDialog(getActivity(),null, items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which){
                            case 0:
                                // Copies the stripped, trimmed text, as the list shows it.
                                copyToClipboard(StringUtils2.stripHtml(lines.get(position).title).trim());
                                break;
                            case 1:
                                StringBuffer buffer = new StringBuffer();
                                for (int i = 0; i < lines.size(); i++) {
                                    // Copy all joins the raw titles without HTML stripping, each
                                    // followed by a newline, so rows x and y give x, newline, y,
                                    // newline.
                                    buffer.append(lines.get(i).title);
                                    buffer.append("\n");
                                }
                                copyToClipboard(buffer.toString());
                                break;
                        }
                    }
                });
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (null != lyricTask) {
            lyricTask.cancel(true);
        }
    }

    @Override
    public void onMenuItemSelected(int id) {

    }

    public class LyricAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return lines.size();
        }
        @Override
        public MusicLyricItemBean getItem(int position) {
            return lines.get(position);
        }
        @Override
        public long getItemId(int position) {
            return position;
        }
        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            View rowView;
            ViewHolder holder;
            if (null == view) {
                rowView = LayoutInflater.from(getActivity()).inflate(R.layout.costom_textview, null);
                holder = new ViewHolder();
                holder.textView = (TextView) rowView.findViewById(R.id.costom_content_textview);
                rowView.setTag(holder);
            } else {
                rowView = view;
                holder = (ViewHolder) view.getTag();
            }
            holder.textView.setGravity(Gravity.CENTER);
            holder.textView.setText(StringUtils2.stripHtml(getItem(position).title).trim());
            return rowView;
        }
        class ViewHolder {
            TextView textView;

        }
    }

}
