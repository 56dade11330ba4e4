/*
 * Lists the radio stations of one category, which arrives in the launching intent as a serialised
 * RadioByTypeBean, and offers the same tap-to-play and long-press-to-save actions as the other
 * station list. loadStations sends the category ID as JSON through HttpJsonTask along with
 * GetRadioStationList. The reply arrives Base64-encoded and encrypted; it is decrypted with the
 * key from BaoyiLibUtils, parsed into station beans and appended to items. items is shared by
 * reference with RadioItemAdapter, so appending and notifying the adapter refreshes the list.
 * Favourites go to the same radio_collection key used by RadioList3Activity.
 */
package com.wellelor.happyboy.activities.radio;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.wellelor.boyinfo.R;
import com.wellelor.happyboy.activities.BaseActivity;
import com.wellelor.happyboy.activities.music.AudioPlayerActivity;
import com.wellelor.happyboy.beans.RadioByTypeBean;
import com.wellelor.happyboy.util.ChannelSubItem;
import com.wellelor.jni.BaoyiLibUtils;
import com.wellelor.lib.utils.SPUtils;
import com.google.gson.reflect.TypeToken;

import app.calendar.ToastUtils;

import app.util.DialogHelper;
import app.util.JsonUtils2;
import app.util.PlaybackController;

import crypto.CipherUtils;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;

import app.remote.HttpJsonTask;

public class RadioListActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private ListView listView;
    private RadioItemAdapter adapter;
    private ArrayList<RadioByTypeBean> items = new ArrayList<>();
    //当前一级分类的详细描述对象
    private RadioByTypeBean radioInfo;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.include_search_list2);
        // The data extra must be present: its TypeName titles the screen and its ID selects the
        // stations loaded below.
        radioInfo = (RadioByTypeBean) getIntent().getSerializableExtra("data");
        setTitle(radioInfo.TypeName);
        listView = (ListView) findViewById(R.id.include_listview);
        listView.setOnItemClickListener(this);
        adapter = new RadioItemAdapter(getActivity(),items);
        listView.setAdapter(adapter);
        findViewById(R.id.search).setVisibility(View.GONE);
        //加载数据
        loadStations();
        // The long-press menu saves the pressed bean itself rather than a copy built from it, so
        // the station keeps its own TypeName in favourites.
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                String[] menuItems = getResources().getStringArray(R.array.radio_list_menu);
                DialogHelper.createListDialog(getActivity(), "菜单功能", menuItems, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if(which==0){
                            String radio_collection = (String) SPUtils.get(getActivity(), "set_data", "radio_collection", "");
                            ArrayList<RadioByTypeBean> favourites = new ArrayList<>();
                            if(!TextUtils.isEmpty(radio_collection)){
                                //获取收藏列表
                                favourites =JsonUtils2.fromJson(radio_collection, new TypeToken<ArrayList<RadioByTypeBean>>(){});
                                // If fromJson returns null, an empty list takes its place so the
                                // save still proceeds.
                                if (favourites==null){
                                    favourites = new ArrayList<>();
                                }
                                //判断该电台是否已收藏
                                if (favourites.size() > 0) {
                                    for (int i = 0; i < favourites.size(); i++) {
                                        // Matching IDs mark a duplicate: a toast is shown and the
                                        // method returns without writing anything.
                                        if (favourites.get(i).ID.equals(items.get(position).ID)) {
                                            ToastUtils.showLongToast(getActivity(), "该电台已收藏，无需重复操作");
                                            return;
                                        }
                                    }

                                }
                                //将收藏电台ID添加到收藏列表
                                favourites.add(0,items.get(position));

                            }
                            else{
                                // Nothing was stored yet, so the new list holds just this station;
                                // in the branch above, new entries are inserted at index 0, newest
                                // first.
                                favourites.add(items.get(position));
                            }
                            // The full list is serialised again and overwrites the stored string.
                            SPUtils.put(getActivity(), "set_data", "radio_collection", JsonUtils2.toJson(favourites));
                            ToastUtils.showLongToast(getActivity(), "收藏成功");

                        }
                    }
                });
                return true;
            }
        });

    }
    /**
     * Set and executed only by loadStations.
     */
    private HttpJsonTask stationLoader;

    private void loadStations() {
        stationLoader = new HttpJsonTask(this,
                new HttpJsonTask.HttpJsonListener() {

                    @Override
                    public void onSuccess(String netWorkMothed, String url) {
                        try {
                            // An empty netWorkMothed is reported as no data before any decoding is
                            // tried.
                            if (TextUtils.isEmpty(netWorkMothed)) {
                                ToastUtils.showLongToast(getApplicationContext(),
                                        "暂无数据");
                                return;
                            }
                            //对接口返回数据进行解密
                            String libkey = BaoyiLibUtils.getLibKey();
                            // The reply is Base64-decoded, decrypted by CipherUtils into a
                            // BigInteger with the library key, and that number's bytes are read
                            // back as the JSON text.
                            BigInteger decrypt = CipherUtils.decrypt(Base64.decode(netWorkMothed, Base64.DEFAULT), libkey);
                            String decryptJsonStr = new String(decrypt.toByteArray());
                            ArrayList<RadioByTypeBean> radioTypeBeans = JsonUtils2.fromJson(decryptJsonStr, new TypeToken<ArrayList<RadioByTypeBean>>(){});
                            // An empty station array is reported as no data and leaves the list
                            // unchanged.
                            if (radioTypeBeans.size() == 0) {
                                ToastUtils.showLongToast(
                                        getApplicationContext(), "暂无数据");
                                return;
                            }
                            items.addAll(radioTypeBeans);
                            adapter.notifyDataSetChanged();
                        } catch (Exception e) {
                            ToastUtils.showLongToast(getApplicationContext(),
                                    "数据异常");
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        // Network errors show the message text that HttpJsonTask passes in.
                        ToastUtils.showLongToast(getApplicationContext(),
                                errorMsg);
                    }
                },
                true, 1);
        // The request body becomes a JSON object with one TypeId entry holding the category ID,
        // and it is handed to execute together with GetRadioStationList.
        HashMap<String, String> params = new HashMap<>();
        Log.i("RadioList", "mRadioByTypeBean.ID = "+radioInfo.ID);
        params.put("TypeId", radioInfo.ID);
        stationLoader.execute(JsonUtils2.toJson(params),
                "GetRadioStationList");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(RadioListActivity.this, AudioPlayerActivity.class);
        startActivity(intent);
        // Every loaded station becomes a playlist entry in items order, so position picks the
        // tapped one; each entry keeps its bean as JSON in the category field.
        ArrayList<ChannelSubItem> channelSubItemArrayList = new ArrayList<>();
        for (int i=0;i<items.size();i++){
            ChannelSubItem channelSubItem = new ChannelSubItem();
            channelSubItem.setLink(items.get(i).Url);
            channelSubItem.setTitle(items.get(i).Name);
            channelSubItem.setSelected(true);
            channelSubItem.setVisible(true);
            channelSubItem.setCategory(JsonUtils2.toJson(items.get(i)));
            channelSubItemArrayList.add(channelSubItem);
        }
        PlaybackController.getInstance().playListAt(getApplicationContext(), channelSubItemArrayList, position);

    }

    @Override
    public void onMenuItemSelected(int itemId) {

    }

    /**
     * One-line row adapter showing each station's Name; it reads the activity's items list
     * directly, so appended stations appear after notifyDataSetChanged.
     */
    static class RadioItemAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private ArrayList<RadioByTypeBean> items;
        public RadioItemAdapter(Context context,ArrayList<RadioByTypeBean> items){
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
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            View view = convertView;
            // A row is inflated and its TextView cached in a ViewHolder tag only when convertView
            // is null; recycled rows reuse the holder and only the text is reset.
            if (view == null) {
                holder = new ViewHolder();
                view = inflater.inflate(R.layout.costom_textview, null);
                holder.textView = (TextView) view.findViewById(R.id.costom_content_textview);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            holder.textView.setText(items.get(position).Name);
            return view;
        }
        class ViewHolder {
            TextView textView;
        }
    }
}
