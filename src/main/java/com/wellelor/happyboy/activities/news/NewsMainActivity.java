/*
 * Two-level news navigation. Without a "title" extra it lists news sources from GetJHNewsSource;
 * with one it lists the categories of that source from GetJHNewsCategory. Each response is
 * Base64-decoded, decrypted with the native library key and parsed into NewsTypeBean entries that
 * are appended to types. Tapping a source reopens this activity with that source's name and id,
 * and tapping a category opens NewsListActivity with the category bean and this screen's "id"
 * extra as its source.
 */
package com.wellelor.happyboy.activities.news;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.wellelor.boyinfo.R;
import com.wellelor.happyboy.activities.BaseActivity;
import com.wellelor.happyboy.beans.NewsTypeBean;
import com.wellelor.jni.BaoyiLibUtils;
import com.google.gson.reflect.TypeToken;

import app.calendar.ToastUtils;

import app.util.JsonUtils2;

import java.util.ArrayList;

import app.remote.HttpJsonTask;

import cipher.CipherUtils;

public class NewsMainActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private NewsTypeAdapter adapter;
    private ArrayList<NewsTypeBean> types = new ArrayList<NewsTypeBean>();
    private HttpJsonTask requestTask;
    /**
     * Null or empty means the source level; otherwise it names the source whose categories are
     * listed.
     */
    private String categoryName;
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.initBackButton();
        this.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        setContentView(R.layout.include_list);
        categoryName = getIntent().getStringExtra("title");
        // At the source level the title falls back to a fixed text.
        setTitle(categoryName == null ? "新闻中心" : categoryName);
        adapter = new NewsTypeAdapter();
        // The request starts before initListView; listView is first used in onItemClick.
        loadData();
        initListView();
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    private void initListView() {
        listView = (ListView) findViewById(R.id.include_listview);
        listView.setOnItemClickListener(this);
    }

    private void loadData() {
        requestTask = new HttpJsonTask(NewsMainActivity.this, new HttpJsonTask.HttpJsonListener() {
            @Override
            public void onSuccess(String result, String msg) {
                try {
                    if (TextUtils.isEmpty(result)) {
                        ToastUtils.showLongToast(getApplicationContext(), "暂无数据");
                        return;
                    }
                    // the response is Base64 encoded and encrypted with the native library key
                    byte[] data = Base64.decode(result, Base64.DEFAULT);
                    result = new String(CipherUtils.decrypt(data, BaoyiLibUtils.getLibKey()).toByteArray());
                    // Logs the full decrypted response.
                    Log.i("devuser", "result = " + result);
                    ArrayList<NewsTypeBean> loadedTypes = JsonUtils2.fromJson(result,
                            new TypeToken<ArrayList<NewsTypeBean>>() {
                            });
                    if (loadedTypes == null || loadedTypes.size() == 0) {
                        ToastUtils.showLongToast(getApplicationContext(), "暂无数据");
                        return;
                    }
                    // Appends rather than replaces; each instance loads only once, in onCreate.
                    types.addAll(loadedTypes);
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                    ToastUtils.showLongToast(getApplicationContext(), "数据异常");
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(int errorNo, String msg) {
                ToastUtils.showLongToast(getApplicationContext(), msg);
            }
        }, true, 1);
        // without a title the news sources are listed, otherwise the categories of one source
        if (TextUtils.isEmpty(categoryName)) {
            Log.i("devuser", "GetJHNewsSource");
            // The first argument is empty in both requests; only the method string differs.
            requestTask.execute(new String[]{"", "GetJHNewsSource"});
        } else {
            Log.i("devuser", "GetJHNewsCategory?Name=" + categoryName);
            // The source name is URL-encoded because it becomes part of the query.
            requestTask.execute(new String[]{"",
                    "GetJHNewsCategory?Name=" + Uri.encode(categoryName)});
        }
    }

    @Override
    public void onMenuItemSelected(int featureId) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (requestTask != null) {
            requestTask.cancel(true);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Uses the same test as loadData, so the click is handled for the level whose list is
        // shown.
        if (TextUtils.isEmpty(categoryName)) {
            Log.i("devuser", "onItemClick: " + JsonUtils2.toJson(types.get(position)));
            Intent intent = new Intent(this, NewsMainActivity.class);
            intent.putExtra("title", types.get(position).Name);
            // This id becomes the "source" extra when a category is opened on the next level.
            intent.putExtra("id", types.get(position).Id);
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, NewsListActivity.class);
            // The bean travels as a Serializable extra, which NewsListActivity reads back as its
            // "data".
            intent.putExtra("data", types.get(position));
            intent.putExtra("source", getIntent().getStringExtra("id"));
            startActivity(intent);
        }
    }

    private class NewsTypeAdapter extends BaseAdapter {

        private LayoutInflater inflater;

        public NewsTypeAdapter() {
            inflater = LayoutInflater.from(getActivity());
        }

        @Override
        public int getCount() {
            return types.size();
        }

        @Override
        public NewsTypeBean getItem(int position) {
            return types.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            NewsTypeViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new NewsTypeViewHolder();
                convertView = inflater.inflate(R.layout.costom_textview, null);
                viewHolder.titleView = (TextView) convertView.findViewById(R.id.costom_content_textview);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (NewsTypeViewHolder) convertView
                        .getTag();
            }
            // Rows show only the entry's Name, for both sources and categories.
            viewHolder.titleView.setText(types.get(position).Name);
            return convertView;
        }

        class NewsTypeViewHolder {
            TextView titleView;
        }

    }
}
