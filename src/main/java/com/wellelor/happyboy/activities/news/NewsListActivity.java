/*
 * Shows one page of up to 30 news items for the category passed in the "data" extra, fetched
 * through HttpJsonTask from GetJHNewsList. The response is Base64-decoded, decrypted with the
 * native library key and parsed as a JSON list. The previous and next buttons change the shared
 * page field and reload, and each successful response clears the list before refilling it. Opening
 * the screen adds a browse record for the category, and tapping an item passes the whole current
 * list as JSON, with the tapped position, to ReaderActivity.
 */
package com.wellelor.happyboy.activities.news;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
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
import com.wellelor.happyboy.activities.ReaderActivity;
import com.wellelor.happyboy.beans.NewsItemBean;
import com.wellelor.happyboy.beans.NewsTypeBean;
import com.wellelor.jni.BaoyiLibUtils;
import com.google.gson.reflect.TypeToken;

import app.calendar.ToastUtils;

import app.util.JsonUtils2;

import java.util.ArrayList;
import java.util.HashMap;

import app.remote.HttpJsonTask;

import app.data.BrowseRecordManager;

import cipher.CipherUtils;

public class NewsListActivity extends BaseActivity {
    private NewsItemAdapter adapter;
    private ArrayList<NewsItemBean> newsItems = new ArrayList<NewsItemBean>();
    /**
     * Category from the intent; its Id and Name give the title, the query value and the browse
     * tag.
     */
    private NewsTypeBean newsType;
    /**
     * Current page. The buttons change it before the request, and a failed request does not roll
     * it back.
     */
    private int page = 1;
    private HttpJsonTask requestTask;
    private BrowseRecordManager browseRecord;
    private ListView listView;
    private TextView pageInfoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.initBackButton();
        this.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        setContentView(R.layout.activity_news_lists);

        // The "data" extra must hold a NewsTypeBean; this screen reads its Id and Name right away.
        newsType = (NewsTypeBean) this.getIntent().getSerializableExtra(
                "data");
        this.setTitle(newsType.Name);
        adapter = new NewsItemAdapter();
        browseRecord = BrowseRecordManager.getInstance(this);
        // For example, Id "12" and Name "Sports" give the tag "12_Sports".
        String browseTag = String.valueOf(newsType.Id) + "_" + newsType.Name;
        browseRecord.addRecord(browseTag);
        // The request starts before setupListeners, which assigns the listView and pageInfoView
        // that the response callback uses.
        loadNews();
        setupListeners();
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    private void loadNews() {
        HashMap<String, Object> map = new HashMap<String, Object>();
        // The category and source values are URL-encoded; the page values are numbers.
        map.put("category", Uri.encode(newsType.Id));
        map.put("Page", page);
        map.put("PageSize", 30);
        map.put("source", Uri.encode(getIntent().getStringExtra("source")));
        requestTask = new HttpJsonTask(NewsListActivity.this, new HttpJsonTask.HttpJsonListener() {
            @Override
            public void onSuccess(String result, String msg) {
                try {
                    // The page label updates even when the page turns out to be empty.
                    pageInfoView.setText("第" + page + "页");
                    // Clearing before the emptiness checks makes an empty page show an empty list
                    // rather than the previous page's items.
                    newsItems.clear();
                    if (TextUtils.isEmpty(result)) {
                        ToastUtils.showLongToast(getApplicationContext(), "暂无数据");
                        adapter.notifyDataSetChanged();
                        return;
                    }
                    // the response is Base64 encoded and encrypted with the native library key
                    byte[] data = Base64.decode(result, Base64.DEFAULT);
                    // The decrypted bytes become a String using the platform's default charset
                    // before JSON parsing.
                    result = new String(CipherUtils.decrypt(data, BaoyiLibUtils.getLibKey()).toByteArray());
                    ArrayList<NewsItemBean> pageItems = JsonUtils2.fromJson(result,
                            new TypeToken<ArrayList<NewsItemBean>>() {
                            });
                    if (pageItems == null || pageItems.size() == 0) {
                        ToastUtils.showLongToast(getApplicationContext(), "暂无数据");
                        adapter.notifyDataSetChanged();
                        return;
                    }
                    newsItems.addAll(pageItems);
                    adapter.notifyDataSetChanged();
                    // Scrolls back to the top after each page change.
                    listView.setSelection(0);
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils.showLongToast(getApplicationContext(), "数据异常");
                }
            }

            @Override
            public void onError(int errorNo, String msg) {
                ToastUtils.showLongToast(getApplicationContext(), msg);
            }
        }, true, 1);
        // The first argument is empty, and the second is the method name followed by the built
        // query.
        requestTask.execute(new String[] {"", "GetJHNewsList" + HttpJsonTask.buildQuery(map)});
    }

    private void setupListeners() {
        pageInfoView = (TextView) findViewById(R.id.bt_page_info);
        listView = (ListView) findViewById(R.id.include_listview);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                listView.setSelection(position);
                Intent intent = new Intent(getActivity(), ReaderActivity.class);
                // The whole current list is serialized along with the tapped index; the reader
                // receives the items, not a reference to them.
                intent.putExtra("Data", JsonUtils2.toJson(newsItems));
                intent.putExtra("position", position);
                intent.putExtra("source_flag", 9);
                startActivity(intent);
            }
        });

        findViewById(R.id.bt_up_page).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // On page 1 a toast is shown and no request is sent.
                        if (page == 1) {
                            ToastUtils.showLongToast(
                                    getApplicationContext(), "已经是第一页了");
                            return;
                        }
                        page--;
                        loadNews();
                    }
                });
        findViewById(R.id.bt_next_page).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The check runs before the increment, so from page 50 next still loads
                        // 51, and only at 51 is it refused.
                        if (page > 50) {
                            ToastUtils.showLongToast(
                                    getApplicationContext(), "已经是最后一页了");
                            return;
                        }
                        page++;
                        loadNews();
                    }
                });

    }

    @Override
    public void onMenuItemSelected(int featureId) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels only the latest request, since each loadNews replaces requestTask.
        if (requestTask != null) {
            requestTask.cancel(true);
        }
    }

    private class NewsItemAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        public NewsItemAdapter() {
            inflater = LayoutInflater.from(getActivity());
        }

        @Override
        public int getCount() {
            return newsItems.size();
        }

        @Override
        public NewsItemBean getItem(int position) {
            return newsItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            NewsItemViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new NewsItemViewHolder();
                convertView = inflater.inflate(R.layout.costom_textview, null);
                viewHolder.titleView = (TextView) convertView.findViewById(R.id.costom_content_textview);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (NewsItemViewHolder) convertView
                        .getTag();
            }
            // Each row shows the title and the date on two lines.
            viewHolder.titleView.setText(newsItems.get(position).Title + "\n" + newsItems.get(position).Date);
            return convertView;
        }

        class NewsItemViewHolder {
            TextView titleView;
        }

    }
}
