/*
 * Fetches the radio stations for a title passed in the launching intent, shows their names in a
 * list, plays a tapped station and lets a long press save a station to a favourites list kept as
 * one JSON string under the radio_collection key through SPUtils. requestRadioList issues an
 * asynchronous GET whose callback posts the raw reply to handler as a what=0 message. handler
 * parses it and appends the stations to items. items is the same list object held by
 * Radio3ItemAdapter, so appending to it and calling notifyDataSetChanged is how the screen
 * refreshes. A tap opens the player screen and gives PlaybackController the whole list together
 * with the tapped index.
 */
package com.wellelor.happyboy.activities.radio;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.wellelor.boyinfo.R;
import com.wellelor.happyboy.activities.BaseActivity;
import com.wellelor.happyboy.activities.music.AudioPlayerActivity;
import com.wellelor.happyboy.beans.BaseRadio3Bean;
import com.wellelor.happyboy.beans.Radio3ItemBean;
import com.wellelor.happyboy.beans.RadioByTypeBean;
import com.wellelor.happyboy.util.ChannelSubItem;
import com.wellelor.lib.utils.HttpUtils;
import com.wellelor.lib.utils.SPUtils;
import com.google.gson.reflect.TypeToken;

import app.ui.ToastUtil;
import app.util.DialogHelper;
import app.util.JsonUtils2;
import app.util.PlaybackController;

import java.util.ArrayList;

public class RadioList3Activity extends BaseActivity implements AdapterView.OnItemClickListener{
    private ListView listView;
    private Radio3ItemAdapter adapter;
    /**
     * Shared by reference with Radio3ItemAdapter; only handler fills it, and it only appends, so a
     * second reply would add to the stations already shown.
     */
    private ArrayList<Radio3ItemBean> items = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.include_search_list2);
        // The title extra both names the screen and, URI-encoded, is the query value that selects
        // which stations are fetched.
        String title = getIntent().getStringExtra("title");
        // The request can start before the adapter exists. The reply reaches handler as a queued
        // message, and that message is only handled after onCreate returns, by which time adapter
        // has been assigned.
        requestRadioList(title);
        setTitle(title);
        listView = (ListView) findViewById(R.id.include_listview);
        listView.setOnItemClickListener(this);
        adapter = new Radio3ItemAdapter(getActivity(),items);
        listView.setAdapter(adapter);
        findViewById(R.id.search).setVisibility(View.GONE);
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                // Only the first menu entry (which == 0) has an action, saving the pressed
                // station; returning true below consumes the long press so the ordinary item click
                // does not also fire.
                String[] menuItems = getResources().getStringArray(R.array.radio_list_menu);
                DialogHelper.createListDialog(getActivity(), "菜单功能", menuItems, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if(which==0){
                            // position is captured as final when the long press happens, so the
                            // dialog's later answer still reads the station that was pressed.
                            Radio3ItemBean station = items.get(position);
                            //收藏电台ID列表
                            RadioByTypeBean favourite = new RadioByTypeBean();
                            // An empty stored string means nothing has been saved yet and takes
                            // the else branch, which starts a new one-element list.
                            String radio_collection = (String) SPUtils.get(getActivity(), "set_data", "radio_collection", "");
                            ArrayList<RadioByTypeBean> favourites = new ArrayList<>();
                            if(!TextUtils.isEmpty(radio_collection)){
                                //获取收藏列表
                                favourites =JsonUtils2.fromJson(radio_collection, new TypeToken<ArrayList<RadioByTypeBean>>(){});
                                // If fromJson returns null, an empty list takes its place so the
                                // save still goes ahead.
                                if (favourites==null){
                                    favourites = new ArrayList<>();
                                }
                                //判断该电台是否已收藏
                                if (!favourites.isEmpty()) {
                                    // A saved ID equal to this stationUuid counts as a duplicate:
                                    // a toast is shown and the method returns before anything is
                                    // written.
                                    for (int i = 0; i < favourites.size(); i++) {
                                        if (favourites.get(i).ID.equals(station.stationUuid)) {
                                            ToastUtil.showMessage(getActivity(), "该电台已收藏，无需重复操作");
                                            return;
                                        }
                                    }

                                }

                                // The station is copied into a new RadioByTypeBean and inserted at
                                // index 0, so the stored list runs newest first; saving A and then
                                // B stores [B, A].
                                favourite.Url = station.url;
                                favourite.Name = station.name;
                                favourite.ID = station.stationUuid;
                                // TypeName records the current screen title, which is the title
                                // extra, as the group the station was saved from.
                                favourite.TypeName = RadioList3Activity.this.getTitle().toString();

                                //将收藏电台ID添加到收藏列表
                                favourites.add(0,favourite);

                            }
                            else{
                                favourite.Url = station.url;
                                favourite.Name = station.name;
                                favourite.ID = station.stationUuid;
                                favourite.TypeName = RadioList3Activity.this.getTitle().toString();
                                favourites.add(favourite);
                            }
                            // The whole list is serialised again and overwrites the previously
                            // stored string.
                            SPUtils.put(getActivity(), "set_data", "radio_collection", JsonUtils2.toJson(favourites));
                            ToastUtil.showMessage(getActivity(), "收藏成功");

                        }
                    }
                });
                return true;
            }
        });

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Every loaded station becomes a ChannelSubItem in items order, so position means the same
        // entry in the playlist as in the list; tapping the third row plays index 2 of the full
        // list.
        Intent intent = new Intent(RadioList3Activity.this, AudioPlayerActivity.class);
        startActivity(intent);
        ArrayList<ChannelSubItem> channelSubItemArrayList = new ArrayList<>();
        for (int i=0;i<items.size();i++){
            ChannelSubItem channelSubItem = new ChannelSubItem();
            channelSubItem.setLink(items.get(i).url);
            channelSubItem.setTitle(items.get(i).name);
            channelSubItem.setSelected(true);
            channelSubItem.setVisible(true);
            // The category field carries the whole station bean as JSON, so each playlist entry
            // keeps the complete record.
            channelSubItem.setCategory(JsonUtils2.toJson(items.get(i)));
            channelSubItemArrayList.add(channelSubItem);
        }
        PlaybackController.getInstance().playListAt(getApplicationContext(), channelSubItemArrayList, position);

    }

    @Override
    public void onMenuItemSelected(int itemId) {
    }

    /**
     * Renders each station as a one-line text row showing its name; it reads the list object it
     * was given, so it sees whatever the activity appends.
     */
    static class Radio3ItemAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private ArrayList<Radio3ItemBean> items;
        public Radio3ItemAdapter(Context context,ArrayList<Radio3ItemBean> items){
            inflater = LayoutInflater.from(context);
            this.items = items;
        }
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the item id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            View view = convertView;
            // A row is inflated and its TextView cached in a ViewHolder tag only when convertView
            // is null; a recycled row reuses the cached holder and only its text changes.
            if (view == null) {
                holder = new ViewHolder();
                view = inflater.inflate(R.layout.costom_textview, null);
                holder.textView = (TextView) view.findViewById(R.id.costom_content_textview);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            holder.textView.setText(items.get(position).name);
            return view;
        }
        class ViewHolder {
            TextView textView;
        }
    }

    /**
     * Created on the main thread while the activity is constructed, so messages sent from the HTTP
     * callback are handled on that thread, where the list and toasts may be touched.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 0:
                    String json = (String) msg.obj;
                    // A null or empty reply is treated as a failed request.
                    if(TextUtils.isEmpty(json)){
                        ToastUtil.showMessage(getActivity(), "请求失败，请重试");
                        return;
                    }
                    BaseRadio3Bean baseRadio3Bean = JsonUtils2.fromJson(json,BaseRadio3Bean.class);
                    if(baseRadio3Bean!=null){
                        // status above zero counts as success and a null data field is then
                        // ignored without a toast; status zero or below, or a null parse result,
                        // shows the retry toast.
                        if(baseRadio3Bean.status>0){
                            if(baseRadio3Bean.data!=null){
                                items.addAll(baseRadio3Bean.data);
                                adapter.notifyDataSetChanged();
                            }
                        }
                        else{
                            ToastUtil.showMessage(getActivity(), "请求失败，请重试");
                        }
                    }
                    else {
                        ToastUtil.showMessage(getActivity(), "请求失败，请重试");
                    }
                    break;
            }
        }
    };

    /**
     * 请求数据
     */
    private void requestRadioList(String title) {
        // Encoding the title keeps spaces and non-ASCII text intact in the query string.
        HttpUtils.doGetAsyn("http://api.example/GetRadioListV2?title="+Uri.encode(title), new HttpUtils.CallBack() {
            @Override
            public void onRequestComplete(String result) {
                //result即为请求服务器后返回的结果，此时只需要在主线程中更新UI即可
                Message message = new Message();
                // what=0 is the only case handler processes, and obj carries the raw reply text
                // for it to check and parse.
                message.what = 0;
                message.obj = result;
                handler.sendMessage(message);
            }
        });
    }
}
