/*
 * Shows one of three server-backed lists for the logged-in user (play history, favorite tracks or
 * favorite albums), chosen by the "type" intent extra, which sets mode before anything else runs.
 * Each fetch and delete goes through an HttpJsonTask whose endpoint depends on mode, and the
 * results fill the shared collections list that the inner adapter renders. Tapping a row either
 * builds a playlist from all rows and opens the player, or opens the album screen. A long press
 * offers download and delete actions. Batch delete uses an edit mode that swaps row titles for
 * checkboxes, and the delete success handler reads the select flags those checkboxes set.
 */
package com.wellelor.happyboy.activities.music.online;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.wellelor.boyinfo.R;
import com.wellelor.happyboy.activities.BaseActivity;
import com.wellelor.happyboy.activities.music.AudioPlayerActivity;
import com.wellelor.happyboy.activities.music.bean.MusicAlbumBean;
import com.wellelor.happyboy.activities.music.bean.MusicCollectListBean;
import com.wellelor.happyboy.activities.music.bean.MusicCollectionBean;
import com.wellelor.happyboy.activities.user.UserLoginActivity;
import com.wellelor.happyboy.activities.user.UserSettings;
import com.wellelor.happyboy.util.ChannelSubItem;
import com.wellelor.happyboy.util.JsonUtils;

import app.calendar.ToastUtils;

import app.music.MusicDownloadHelper;

import app.remote.HttpJsonTask;

import app.util.DialogHelper;
import app.util.JsonUtils2;
import app.util.PlaybackController;
import app.util.StringUtils2;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 音乐播放历史、单曲收藏、专辑收藏
 */
public class CollectActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    /**
     * 模式：历史、单曲收藏、专辑收藏
     */
    private int mode;

    private CollectAdapter adapter;
    /**
     * Rows as last returned by the server; the adapter, the select flags used for deletion and the
     * playlist builder all read this one list.
     */
    private ArrayList<MusicCollectionBean> collections = new ArrayList<>();
    private ListView listView;
    private String type;
    /**
     * Holds only the most recently started request, so onDestroy can cancel just that one.
     */
    private HttpJsonTask task;
    /**
     * When true, rows show checkboxes instead of titles and the edit bar replaces the bottom
     * control bar.
     */
    private boolean editMode;
    private LinearLayout editLayout;
    /**
     * Index of the last opened album row. After an album-mode reload the list scrolls back to it
     * if it is still in range, and a successful delete resets it to 0.
     */
    private int position;

    /**
     * 删除选中项
     */
    private void deleteSelected(){
        // Without a logged-in user the login screen opens and no request is sent.
        if (null == UserSettings.getUserInfo(this)) {
            startActivity(new Intent(this, UserLoginActivity.class));
            return;
        }
        // Joins the ids of checked rows with commas, for example selected ids 5 and 9 give 5,9.
        String ids = "";
        for (MusicCollectionBean collectionBean : collections) {
            if (collectionBean.select) {
                if (TextUtils.isEmpty(ids)) {
                    ids += collectionBean.id;
                } else {
                    ids += "," + collectionBean.id;
                }
            }
        }
        deleteCollections(ids, false);
    }

    /**
     * Requests the list for the current mode and on success replaces collections with the
     * response. Mode above 0 calls the favorites endpoint, passing Mode 1 or 2 to pick tracks or
     * albums. Mode -1, or 0 when the type extra matched no case, calls the history endpoint.
     */
    private void loadCollection() {
        if (null == UserSettings.getUserInfo(this)) {
            startActivity(new Intent(this, UserLoginActivity.class));
            return;
        }
        task = new HttpJsonTask(this, new HttpJsonTask.HttpJsonListener() {
            @Override
            public void onSuccess(String response, String msg) {
                MusicCollectListBean musicCollectListBean = JsonUtils2.fromJson(response, MusicCollectListBean.class);
                // An empty or unparsable response only shows a toast and returns, so the rows
                // already shown stay as they are.
                if (musicCollectListBean == null || musicCollectListBean.list == null || musicCollectListBean.list.size() == 0) {
                    ToastUtils.showLongToast(getApplicationContext(), "暂无收藏");
                    return;
                }

                collections.clear();
                adapter.notifyDataSetChanged();
                collections.addAll(musicCollectListBean.list);
                adapter.notifyDataSetChanged();
                // Only album mode restores the scroll position, since position is set only when an
                // album row is opened.
                if (mode == 2) {
                    if(position < collections.size())
                        listView.setSelection(position);
                }
            }

            @Override
            public void onError(int errCode, String errMsg) {
                ToastUtils.showLongToast(getApplicationContext(), errMsg);
            }
        });
        HashMap<String, Object> param = new HashMap<>();
        param.put("UserId", UserSettings.userInfo.getUserId());
        param.put("Passwd", UserSettings.userInfo.getPasswd());
        param.put("Mode", mode);
        // Page 1 with a quantity of 10000 fetches the list in one request; nothing here asks for
        // further pages.
        param.put("Page", 1);
        param.put("Qty", 10000);
        task.execute(JsonUtils2.toJson(param), mode > 0 ? "GetZhrsAudioFavorite" : "GetZhrsAudioHistoryRecord");
    }

    /**
     * Maps the type extra to mode and title: single gives 1, album gives 2, history gives -1, and
     * any other value leaves mode at its default 0.
     */
    private void readTypeFromIntent() {
        type = getIntent().getStringExtra("type");
        switch (type) {
            case "single":
                mode = 1;
                setTitle("歌曲收藏");
                break;
            case "album":
                mode = 2;
                setTitle("专辑收藏");
                break;
            case "history":
                mode = -1;
                setTitle("历史记录");
                break;
            default:
                break;
        }
    }

    /**
     * Sends the comma-separated ids to the delete endpoint matching mode. On success the local
     * list drops every row whose select flag is set instead of matching the ids, so callers must
     * mark rows before calling. It then leaves edit mode and resets position.
     */
    private void deleteCollections(String ids, boolean autoReload) {
        task = new HttpJsonTask(this, new HttpJsonTask.HttpJsonListener() {
            @Override
            public void onSuccess(String response, String msg) {
                position = 0;
                ArrayList<MusicCollectionBean> cache = new ArrayList<>();
                for (int i = 0, size = collections.size(); i < size; i++) {
                    if (!collections.get(i).select)
                        cache.add(collections.get(i));
                }
                collections.clear();
                collections.addAll(cache);
                editMode = false;
                editLayout.setVisibility(View.GONE);
                bottomControlBar.setVisibility(View.VISIBLE);
                adapter.notifyDataSetChanged();
                ToastUtils.showLongToast(getApplicationContext(), msg);
            }

            @Override
            public void onError(int errCode, String errMsg) {
                ToastUtils.showLongToast(getApplicationContext(), errMsg);
            }
        });
        HashMap<String, Object> param = new HashMap<>();
        param.put("UserId", UserSettings.userInfo.getUserId());
        param.put("Passwd", UserSettings.userInfo.getPasswd());
        param.put("id", ids);
        task.execute(JsonUtils2.toJson(param), mode > 0 ? "DeleteZhrsAudioFavorite" : "DeleteZhrsAudioHistoryRecord");
    }

    public class CollectAdapter extends BaseAdapter {

        @Override
        public MusicCollectionBean getItem(int position) {
            return collections.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getCount() {
            return collections.size();
        }

        /**
         * Reuses a recycled row through its ViewHolder tag, so every visibility, text and checked
         * state is set again on each call, not only on inflation.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder visibleHolder;
            View viewInflate;
            final int index = position;
            if (convertView == null) {
                visibleHolder = new ViewHolder();
                viewInflate = LayoutInflater.from(getActivity()).inflate(R.layout.item_radio_collection, null);
                visibleHolder.titleView = (TextView) viewInflate.findViewById(R.id.radio_title);
                visibleHolder.checkBox = (CheckBox) viewInflate.findViewById(R.id.cb_radio_title);
                viewInflate.setTag(visibleHolder);
            } else {
                viewInflate = convertView;
                visibleHolder = (ViewHolder) convertView.getTag();
            }
            visibleHolder.titleView.setVisibility(editMode ? View.GONE : View.VISIBLE);
            visibleHolder.checkBox.setVisibility(editMode ? View.VISIBLE : View.GONE);
            MusicCollectionBean bean = getItem(position);
            // Album rows also show the last heard track, the saved progress when seek is above 0,
            // and the source when present; the checkbox shows only the name.
            if (mode == 2) {
                visibleHolder.titleView.setText(bean.name + ",上次听到" + bean.title
                        + (bean.seek > 0 ? ",进度" + formatDuration(getActivity(), bean.seek) : "")
                        + (TextUtils.isEmpty(bean.source) ? "" : ",来自" + bean.source)
                );
                visibleHolder.checkBox.setText(bean.name);
            } else {
                visibleHolder.titleView.setText(bean.name + (TextUtils.isEmpty(bean.source) ? "" : ",来自" + bean.source));
                visibleHolder.checkBox.setText(bean.name);
            }
            visibleHolder.checkBox.setChecked(bean.select);
            // A new listener is attached on each call because the recycled checkbox may now stand
            // for another row. It writes the checked state back to the bean at index, which the
            // delete success handler later reads.
            visibleHolder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getItem(index).select = visibleHolder.checkBox.isChecked();
                }
            });
            return viewInflate;
        }

        class ViewHolder {
            TextView titleView;
            CheckBox checkBox;
        }
    }

    /**
     * Splits milliseconds into hour, minute and second parts for one of three string formats. For
     * example 3725000 ms gives 3725 s, then 62 minutes 5 seconds, then 1 hour 2 minutes 5 seconds,
     * so the hour format is used; 45000 ms uses the seconds-only format.
     */
    public String formatDuration(Context context, Long duration) {
        Long seconds = duration / 1000;
        int second = seconds.intValue();
        int minute = 0;
        int hour = 0;
        if (second >= 60) {
            minute = second / 60;
            second %= 60;
        }
        if (minute >= 60) {
            hour = minute / 60;
            minute %= 60;
        }
        if (hour == 0) {
            if (minute == 0) {
                return context.getString(R.string.second_format_time, second);
            } else {
                return context.getString(R.string.minute_second_format_time, minute, second);
            }
        } else {
            return context.getString(R.string.hour_minute_second_format_time, hour, minute, second);
        }
    }

    /**
     * 从列表指定位置开始播放
     */
    public void playFromPosition(int position) {
        // Every row's data is parsed as a MusicAlbumBean and the whole list becomes the playlist,
        // starting at position. The "site" extra, when given, replaces the saved site.
        ArrayList<ChannelSubItem> items = new ArrayList<>();
        for (int i = 0; i < collections.size(); i++) {
            MusicCollectionBean bean = collections.get(i);
            MusicAlbumBean albumBean = JsonUtils2.fromJson(bean.data, MusicAlbumBean.class);
            if (getIntent().getStringExtra("site") != null) {
                albumBean.setSite(getIntent().getStringExtra("site"));
            }
            ChannelSubItem channelSubItem = new ChannelSubItem();
            // The track's tid becomes the link, and the full album bean is kept as JSON in the
            // category field.
            channelSubItem.setLink(StringUtils2.toPlainString(albumBean.getTid()));
            channelSubItem.setLocked(true);
            channelSubItem.setSource(bean.source);
            channelSubItem.setTitle(albumBean.getTitle());
            channelSubItem.setCategory(JsonUtils2.toJson(albumBean));
            items.add(channelSubItem);
        }
        PlaybackController.getInstance().playListAt(getApplicationContext(), items, position);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Cancel leaves edit mode and clears every select flag, so a later delete does not
            // pick up stale choices.
            case R.id.bt_cancel:
                editMode = false;
                editLayout.setVisibility(View.GONE);
                bottomControlBar.setVisibility(View.VISIBLE);
                for (MusicCollectionBean collectionBean : collections) {
                    collectionBean.select = false;
                }
                adapter.notifyDataSetChanged();
                break;
            case R.id.bt_select_all:
                for (MusicCollectionBean collectionBean : collections) {
                    collectionBean.select = true;
                }
                adapter.notifyDataSetChanged();
                break;
            case R.id.bt_delete:
                deleteSelected();
                break;
        }
    }

    @Override
    public void onMenuItemSelected(int id) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before the layout is set because mode decides the title and whether loading starts
        // here or in onResume.
        readTypeFromIntent();
        setContentView(R.layout.activity_music_collect);
        listView = findViewById(R.id.include_listview);
        editLayout = findViewById(R.id.ll_edit);
        findViewById(R.id.bt_cancel).setOnClickListener(this);
        findViewById(R.id.bt_select_all).setOnClickListener(this);
        findViewById(R.id.bt_delete).setOnClickListener(this);
        adapter = new CollectAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
        // History and track lists load once here; album mode loads in onResume instead, so
        // returning from the album screen refreshes it.
        if (mode < 2)
            loadCollection();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (null != task) {
            task.cancel(true);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        MusicCollectionBean collectionBean = collections.get(position);
        // Switches on the row's own mode value, not the activity's. Rows with 1 (track) or -1
        // (history) play the whole list from this row, and rows with 2 (album) open the album
        // screen.
        switch (collectionBean.mode){
            case 1:
                playFromPosition(position);
                startActivity(new Intent(this, AudioPlayerActivity.class));
                break;
            case 2:
                // The album row's data JSON supplies position and tid, both read as strings.
                HashMap<String, Object> data = JsonUtils.jsonToHashMap(collectionBean.data);
                Intent intent = new Intent(this, MusicTypeActivity.class);
                intent.putExtra("type", "collect");
                intent.putExtra("position", (String) data.get("position"));
                intent.putExtra("title", collectionBean.name);
                intent.putExtra("tid", (String) data.get("tid"));
                intent.putExtra("collection_data", collectionBean);
                startActivity(intent);
                // Remembered so the onResume reload can scroll back to this row.
                this.position = position;
                break;
            case -1:
                playFromPosition(position);
                startActivity(new Intent(this, AudioPlayerActivity.class));
                break;
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
        // Album mode offers only the two delete entries.
        DialogHelper.createListDialog(CollectActivity.this, null, mode == 2 ? new String[]{"删除当前", "批量删除"} : new String[]{"单曲下载", "批量下载", "删除当前", "批量删除"}, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The login check runs when an entry is picked, not when the menu opens.
                if (null != UserSettings.userInfo && !TextUtils.isEmpty(UserSettings.userInfo.getUserId())) {
                    // Shifts album-mode choices to line up with the four-entry menu, so 删除当前 at 0
                    // becomes 2 and 批量删除 at 1 becomes 3.
                    if (mode == 2)
                        which += 2;
                    switch (which) {
                        case 0:// 单曲下载
                            MusicAlbumBean albumBean = JsonUtils2.fromJson(collections.get(position).data, MusicAlbumBean.class);
                            MusicDownloadHelper downloadHelper = new MusicDownloadHelper(getActivity());
                            downloadHelper.handleDownloadAction(albumBean.getTid(), albumBean.getTitle(), albumBean.getSite(), albumBean.getValue());
                            break;
                        case 1:// 批量下载
                            // Copies only site, tid, title and value from each row's data into
                            // fresh beans for the download picker.
                            ArrayList<MusicAlbumBean> musicAlbumBeans = new ArrayList<>();
                            for (int i = 0; i < collections.size(); i++) {
                                MusicAlbumBean collectionBean = JsonUtils2.fromJson(collections.get(i).data, MusicAlbumBean.class);
                                MusicAlbumBean bean = new MusicAlbumBean();
                                bean.setSite(collectionBean.getSite());
                                bean.setTid(collectionBean.getTid());
                                bean.setTitle(collectionBean.getTitle());
                                bean.setValue(collectionBean.getValue());
                                musicAlbumBeans.add(bean);
                            }
                            MusicDownloadHelper musicDownloadHelper = new MusicDownloadHelper(getActivity());
                            musicDownloadHelper.openDownloadSelect(musicAlbumBeans, "/有声世界单曲下载/");
                            break;
                        case 2:// 删除当前
                            // Marks the row so the delete success handler removes it from the
                            // list.
                            collections.get(position).select = true;
                            deleteCollections(collections.get(position).id + "", true);
                            break;
                        case 3:// 批量删除
                            // Starts edit mode with the pressed row already checked; the edit
                            // bar's buttons then take over.
                            editMode = true;
                            collections.get(position).select = true;
                            bottomControlBar.setVisibility(View.GONE);
                            adapter.notifyDataSetChanged();
                            editLayout.setVisibility(View.VISIBLE);
                            break;
                    }
                } else {
                    startActivity(new Intent(getActivity(), UserLoginActivity.class));
                }
            }
        });
        // Returning true consumes the long press, so no item click follows it.
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mode == 2)
            loadCollection();
    }
}
