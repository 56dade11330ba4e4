/*
 * Shows one page of search results for a keyword and lets the user page up or down. A tapped
 * result opens in ReaderActivity or in BaiduChildResultActivity, depending on the search mode. The
 * first page comes from the "data" extra, and other pages are fetched by requestPage, which
 * serializes the keyword and page into JSON and runs a remote search task. page tracks the page
 * being requested and shownPage the page whose rows are listed; requestPage's failure path brings
 * the two back into step.
 */
package com.wellelor.happyboy.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.wellelor.boyinfo.R;
import com.wellelor.happyboy.beans.BaiduResultBean;
import com.wellelor.happyboy.beans.BaiduSearchBean;
import com.wellelor.happyboy.parser.BaiduResultParser;
import com.wellelor.happyboy.util.JsonUtils;

import app.remote.SoapSearchTask;
import app.ui.ToastUtil;

import java.util.ArrayList;

public class BaiduResultActivity extends BaseActivity
        implements View.OnClickListener, AdapterView.OnItemClickListener {
    private ListView listView;
    private ResultAdapter adapter;

    private ArrayList<BaiduResultBean> results = new ArrayList<>();

    /**
     * Search mode from the intent. It is sent as the first argument of every page request and
     * mapped to a detail mode on item click.
     */
    private String mode;
    /**
     * Written by onItemClick just before its request and read again in the success callback, where
     * it tells the child screen which list mode to use.
     */
    private String answerMode;
    private String keyword;
    /**
     * Changed by the up and down buttons before requestPage runs, and restored from shownPage when
     * a request fails.
     */
    private int page = 1;
    /**
     * Starts at 1 because the initial rows arrive with the intent rather than from a request.
     */
    private int shownPage = 1;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setTitle("搜索结果");
        setContentView(R.layout.activity_baidu_result);
        loadData();
        initViews();
    }

    private void initViews() {
        listView = (ListView) findViewById(R.id.baidu_result_listview);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        findViewById(R.id.baidu_result_up).setOnClickListener(this);
        findViewById(R.id.baidu_result_down).setOnClickListener(this);
    }

    private void loadData() {
        mode = getIntent().getStringExtra("mode");
        keyword = getIntent().getStringExtra("keyword");
        results.addAll(parseResults(getIntent().getStringExtra("data")));
        adapter = new ResultAdapter(results);
    }

    /**
     * A null parse result becomes an empty list, so the initial page can show no rows without
     * failing.
     */
    private ArrayList<BaiduResultBean> parseResults(String data) {
        ArrayList<BaiduResultBean> results = new BaiduResultParser().getData(data);
        return results != null ? results : new ArrayList<BaiduResultBean>();
    }

    /**
     * Requests the current page for the same keyword and mode. Success replaces the rows, while
     * failure restores page to the one whose rows are shown.
     */
    private void requestPage() {
        BaiduSearchBean searchBean = new BaiduSearchBean();
        searchBean.setContent(keyword);
        searchBean.setPage(page);
        // Captured as a final copy because page may change again before the callback runs. For
        // example, two quick taps on down from page 1 request pages 2 and 3, and each success
        // records its own page.
        final int requestedPage = page;
        new SoapSearchTask(this, new SoapSearchTask.SoapSearchListener() {
            @Override
            public void onSuccess(String result) {
                // The list is cleared and refilled rather than replaced, because the adapter holds
                // a reference to this same instance.
                results.clear();
                results.addAll(parseResults(result));
                shownPage = requestedPage;
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(String result) {
                // Example: on page 2, a tap on down sets page to 3; if that request fails, page
                // returns to 2 so the next tap on down asks for 3 again.
                page = shownPage;
                ToastUtil.showMessage(getApplicationContext(), result);
            }
        }, true).execute(new String[]{mode, JsonUtils.toJson(searchBean)});
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.baidu_result_up:
                // Up sends a request only above page 1; the else branch also pulls any value below
                // 1 back to 1 before showing the toast.
                if (page > 1) {
                    page--;
                    requestPage();
                } else {
                    page = 1;
                    ToastUtil.showMessage(this, "已经是第一页了");
                }
                break;
            case R.id.baidu_result_down:
                // Down has no upper limit here; an empty reply or a failure is handled by
                // requestPage's callbacks.
                page++;
                requestPage();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Maps each search mode to the mode used for fetching a result's details, and an unknown
        // mode returns without any request.
        if (mode.equals("BaiKeSearch")) {
            answerMode = "BaiKeAnswerTitle";
        } else if (mode.equals("WenKuSearch")) {
            answerMode = "WenKuList";
        } else if (mode.equals("ZhiDaoSearch")) {
            answerMode = "ZhiDaoAnswer";
        } else if (mode.equals("JingYanSearch")) {
            answerMode = "JingYanAnswer";
        } else {
            return;
        }
        // The URL sent comes from the row at the clicked position in the current page's list.
        new SoapSearchTask(this, new SoapSearchTask.SoapSearchListener() {
            @Override
            public void onSuccess(String result) {
                // ZhiDaoSearch and JingYanSearch replies are shown directly as text. WenKuSearch
                // and BaiKeSearch replies are a result list, passed on with answerMode for a
                // second level.
                if (mode.equals("ZhiDaoSearch") ||//阅读模式
                        mode.equals("JingYanSearch")) {
                    Intent intent = new Intent(BaiduResultActivity.this, ReaderActivity.class);
                    intent.putExtra("Msg", result);
                    intent.putExtra("Type", 1);
                    startActivity(intent);
                } else if (mode.equals("WenKuSearch") ||//列表模式
                        mode.equals("BaiKeSearch")) {
                    Intent intent = new Intent(BaiduResultActivity.this, BaiduChildResultActivity.class);
                    intent.putExtra("data", result);
                    intent.putExtra("mode", answerMode);
                    startActivity(intent);
                }
            }

            @Override
            public void onFailure(String result) {
                ToastUtil.showMessage(getApplicationContext(), result);
            }
        }, true).execute(new String[]{answerMode, results.get(position).getUrl()});
    }

    /**
     * Same row rendering as the child screen: each title goes in a reused costom_textview row,
     * with a ViewHolder tag caching the TextView.
     */
    class ResultAdapter extends BaseAdapter {

        class ViewHolder {
            TextView titleView;
        }

        private ArrayList<BaiduResultBean> items;
        private LayoutInflater inflater;

        public ResultAdapter(ArrayList<BaiduResultBean> items) {
            this.items = items;
            inflater = LayoutInflater.from(BaiduResultActivity.this);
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
            View view;
            ViewHolder holder;

            if (convertView == null) {
                holder = new ViewHolder();
                view = inflater.inflate(R.layout.costom_textview, null);
                holder.titleView = (TextView) view.findViewById(R.id.costom_content_textview);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }

            BaiduResultBean result = (BaiduResultBean) getItem(position);

            if (result != null) {
                holder.titleView.setText(result.getTitle());
            }
            return view;
        }
    }

    @Override
    public void onMenuItemSelected(int id) {}
}
