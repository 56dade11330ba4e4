/*
 * Searches radio stations by the term passed in the "key" extra and lists their names. The service
 * answers with Base64 text that is decrypted with a key from BaoyiLibUtils and parsed into
 * RadioByTypeBean entries, which are appended to results. The adapter holds that same list, so
 * notifyDataSetChanged is enough to show new entries. Tapping a row opens AudioPlayerActivity and
 * hands every result to PlaybackController as a playlist starting at the tapped row. Long-pressing
 * a row offers a menu whose first entry saves the station to a collection stored as JSON through
 * SPUtils.
 */
package com.wellelor.happyboy.activities.radio;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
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
import app.remote.HttpJsonTask;
import cipher.CipherUtils;
import app.util.DialogHelper;
import app.util.JsonUtils2;
import app.util.PlaybackController;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Description:电台搜索页面<br/>
 */
public class RadioSearchActivity extends BaseActivity implements
        AdapterView.OnItemClickListener {

    private EditText searchEdit;
    private Button searchButton;
    private ListView resultList;
    private SearchResultAdapter adapter;
    /**
     * Shared by reference with SearchResultAdapter and only ever appended to, so each successful
     * search adds its rows after any existing ones.
     */
    private ArrayList<RadioByTypeBean> results = new ArrayList<RadioByTypeBean>();
    /**
     * Kept in a field so onDestroy can cancel a request that is still running.
     */
    private HttpJsonTask searchTask;

    /**
     * Sends a single search request; every outcome of the callback ends either in appended rows or
     * in a toast.
     */
    private void startSearch() {
        searchTask = new HttpJsonTask(this,
                new HttpJsonTask.HttpJsonListener() {

                    @Override
                    public void onSuccess(String data, String msg) {
                        try {
                            // An empty response shows the no-data message and stops before any
                            // decoding.
                            if (TextUtils.isEmpty(data)) {
                                ToastUtils.showLongToast(
                                        getApplicationContext(), "暂无数据");
                                return;
                            }
                            // Base64-decodes the text, decrypts it with the library key and turns
                            // the bytes into a String using the platform default charset.
                            byte[] resultBytes = CipherUtils.decrypt(Base64.decode(data,
                                    Base64.DEFAULT), BaoyiLibUtils.getLibKey()).toByteArray();
                            String resultJson = new String(resultBytes);
                            ArrayList<RadioByTypeBean> list = JsonUtils2
                                    .fromJson(resultJson,
                                            new TypeToken<ArrayList<RadioByTypeBean>>() {
                                            });
                            // A null parse result makes size() throw, and the catch below turns
                            // that into the data-error toast; it does the same for any decoding or
                            // decryption failure.
                            if (list.size() == 0) {
                                ToastUtils.showLongToast(
                                        getApplicationContext(), "暂无数据");
                                return;
                            }
                            results.addAll(list);
                            adapter.notifyDataSetChanged();
                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastUtils.showLongToast(getApplicationContext(),
                                    "数据异常");
                        }
                    }

                    @Override
                    public void onError(int errorCode, String msg) {
                        // Request errors show the message passed to the callback.
                        ToastUtils.showLongToast(getApplicationContext(), msg);
                    }
                }, true, 1);
        // The search term comes from the launching intent's "key" extra and is sent under "Name";
        // the second execute argument names the remote method.
        HashMap<String, Object> param = new HashMap<String, Object>();
        param.put("Name", getIntent().getStringExtra("key"));
        searchTask.execute(JsonUtils2.toJson(param), "SearchRadioStationList");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("搜索");
        setContentView(R.layout.include_search_list2);
        searchEdit = (EditText) findViewById(R.id.include_search_edit);
        searchButton = (Button) findViewById(R.id.include_search_btn);
        resultList = (ListView) findViewById(R.id.include_listview);
        resultList.setOnItemClickListener(this);
        // The adapter is set before startSearch, so the callback always has an adapter to notify.
        adapter = new SearchResultAdapter(getActivity(), results);
        resultList.setAdapter(adapter);
        findViewById(R.id.search).setVisibility(View.GONE);
        startSearch();
        resultList
                .setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

                    @Override
                    public boolean onItemLongClick(AdapterView<?> parent,
                            View view, final int position, long id) {
                        // The menu comes from a string array, and only the first entry (which ==
                        // 0) is acted on; any other choice does nothing.
                        String[] menus = getResources().getStringArray(
                                R.array.radio_list_menu);
                        DialogHelper.createListDialog(getActivity(), "菜单功能",
                                menus,
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog,
                                            int which) {
                                        if (which == 0) {
                                            // The collection lives in SPUtils store "set_data"
                                            // under key "radio_collection", and the empty string
                                            // means nothing is saved yet.
                                            String cacheJson = (String) SPUtils.get(
                                                    getActivity(),
                                                    "set_data",
                                                    "radio_collection",
                                                    "");
                                            ArrayList<RadioByTypeBean> cacheList = new ArrayList<RadioByTypeBean>();
                                            if (!TextUtils
                                                    .isEmpty(cacheJson)) {
                                                ArrayList<RadioByTypeBean> tmp = JsonUtils2
                                                        .fromJson(
                                                                cacheJson,
                                                                new TypeToken<ArrayList<RadioByTypeBean>>() {
                                                                });
                                                // A stored value that does not parse is treated as
                                                // an empty collection.
                                                if (tmp == null) {
                                                    tmp = new ArrayList<RadioByTypeBean>();
                                                }
                                                cacheList.addAll(tmp);
                                                if (cacheList.size() > 0) {
                                                    // Duplicate check by ID: if [A, B] is stored and A
                                                    // is chosen again, a toast appears and nothing is
                                                    // written.
                                                    for (int i = 0; i < cacheList
                                                            .size(); i++) {
                                                        if (cacheList
                                                                .get(i).ID
                                                                .equals(results
                                                                        .get(position).ID)) {
                                                            ToastUtils
                                                                    .showLongToast(
                                                                            getActivity(),
                                                                            "该电台已收藏，无需重复操作");
                                                            return;
                                                        }
                                                    }
                                                }
                                                // Newest entries go first: storing C into [A, B]
                                                // gives [C, A, B].
                                                cacheList
                                                        .add(0,
                                                                results.get(position));
                                            } else {
                                                // With nothing stored, the collection starts as this
                                                // one station.
                                                cacheList
                                                        .add(results.get(position));
                                            }
                                            // The whole list is written back as JSON, replacing
                                            // the previous value.
                                            SPUtils.put(
                                                    getActivity(),
                                                    "set_data",
                                                    "radio_collection",
                                                    JsonUtils2
                                                            .toJson(cacheList));
                                            ToastUtils.showLongToast(
                                                    getActivity(), "收藏成功");
                                        }
                                    }
                                });
                        // Returning true consumes the long press, so it is not also delivered as a
                        // click.
                        return true;
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (searchTask != null) {
            // Cancels the request so its callback does not act on a destroyed screen.
            searchTask.cancel(true);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // The player screen is opened first; the playlist then covers all results, so next and
        // previous move through the search results.
        Intent intent = new Intent(RadioSearchActivity.this,
                AudioPlayerActivity.class);
        startActivity(intent);
        ArrayList<ChannelSubItem> list = new ArrayList<ChannelSubItem>();
        for (int i = 0; i < results.size(); i++) {
            ChannelSubItem item = new ChannelSubItem();
            item.setLink(results.get(i).Url);
            item.setTitle(results.get(i).Name);
            item.setSelected(true);
            item.setVisible(true);
            item.setCategory(JsonUtils2.toJson(results.get(i)));
            list.add(item);
        }
        PlaybackController.getInstance().playListAt(getApplicationContext(),
                list, position);
    }

    @Override
    public void onMenuItemSelected(int itemId) {

    }

    /**
     * Shows each result's Name in a single text row, reusing row views through a holder kept in
     * the view tag.
     */
    static class SearchResultAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        private ArrayList<RadioByTypeBean> items;

        public SearchResultAdapter(Context context,
                ArrayList<RadioByTypeBean> items) {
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
            SearchResultHolder holder;
            if (convertView == null) {
                holder = new SearchResultHolder();
                // Inflated without a parent, so the row layout's own root layout parameters are
                // not applied against the list.
                convertView = inflater.inflate(R.layout.costom_textview, null);
                holder.nameView = (TextView) convertView
                        .findViewById(R.id.costom_content_textview);
                convertView.setTag(holder);
            } else {
                holder = (SearchResultHolder) convertView.getTag();
            }
            holder.nameView.setText(items.get(position).Name);
            return convertView;
        }

        static class SearchResultHolder {
            TextView nameView;
        }
    }

}
