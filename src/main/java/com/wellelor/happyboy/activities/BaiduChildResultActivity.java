/*
 * Shows a second-level list of search results passed in as a JSON extra, and opens the chosen
 * entry's content in ReaderActivity. loadData reads the "mode" and "data" extras, sets the title
 * and builds the adapter, and initListView then attaches that adapter. A row click sends a remote
 * request for the row's URL. On success, the reply text is used as returned for WenKuList, or is
 * first parsed into a content bean for other modes, and then goes to the reader.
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
import com.wellelor.happyboy.beans.BaiduContentBean;
import com.wellelor.happyboy.beans.BaiduResultBean;
import com.wellelor.happyboy.parser.BaiduContentParser;
import com.wellelor.happyboy.parser.BaiduResultParser;

import app.remote.SoapSearchTask;
import app.ui.ToastUtil;

import java.util.ArrayList;

public class BaiduChildResultActivity extends BaseActivity
        implements View.OnClickListener, AdapterView.OnItemClickListener {
    private ListView listView;
    private ChildResultAdapter adapter;

    /**
     * The adapter holds this same list, so rendered rows and click positions index the same data.
     */
    private ArrayList<BaiduResultBean> results = new ArrayList<>();

    /**
     * Set from the "mode" extra, which BaiduResultActivity fills with "BaiKeAnswerTitle" or
     * "WenKuList". It picks the title and the request mode for clicks.
     */
    private String mode;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.include_list);
        // loadData must run before initListView, because initListView hands the adapter created by
        // loadData to the ListView; in the other order a null adapter would be set.
        loadData();
        initListView();
    }

    private void initListView() {
        listView = (ListView) findViewById(R.id.include_listview);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    private void loadData() {
        mode = getIntent().getStringExtra("mode");
        // A missing "mode" extra throws NullPointerException here; any value other than WenKuList
        // gets the encyclopedia title.
        if (mode.equals("WenKuList")) {
            setTitle("文库内容");
        } else {
            setTitle("百科内容");
        }
        results.addAll(parseResults(getIntent().getStringExtra("data")));
        adapter = new ChildResultAdapter(results);
    }

    /**
     * Falls back to an empty list when the parser returns null, so addAll and the adapter never
     * receive null.
     */
    private ArrayList<BaiduResultBean> parseResults(String json) {
        ArrayList<BaiduResultBean> results = new BaiduResultParser().getData(json);
        return results != null ? results : new ArrayList<BaiduResultBean>();
    }

    @Override
    public void onClick(View view) {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A mode other than the two below leaves requestMode null, and null is still sent as the
        // first task argument.
        String requestMode = null;
        if (this.mode.equals("BaiKeAnswerTitle")) {
            requestMode = "BaiKeAnswer";
        } else if (this.mode.equals("WenKuList")) {
            requestMode = "WenKuContent";
        }
        String url = results.get(position).getUrl();
        new SoapSearchTask(this, new SoapSearchTask.SoapSearchListener() {
            @Override
            public void onSuccess(String result) {
                // Only non-WenKuList replies are parsed as content beans, and a null bean ends the
                // callback without opening the reader.
                if (!BaiduChildResultActivity.this.mode.equals("WenKuList")) {
                    BaiduContentBean content = new BaiduContentParser().getData(result);
                    if (content == null) return;
                    result = content.getContent();
                }
                Intent intent = new Intent(BaiduChildResultActivity.this, ReaderActivity.class);
                // The text goes to the reader with surrounding whitespace trimmed, and Type 1 is
                // sent in every case.
                intent.putExtra("Msg", result.trim());
                intent.putExtra("Type", 1);
                BaiduChildResultActivity.this.startActivity(intent);
            }

            @Override
            public void onFailure(String result) {
                ToastUtil.showMessage(getApplicationContext(), result);
            }
        }, true).execute(new String[]{requestMode, url});
    }

    /**
     * Renders each result's title in a costom_textview row. The TextView is cached in a ViewHolder
     * tag, so recycled rows skip findViewById.
     */
    class ChildResultAdapter extends BaseAdapter {

        class ViewHolder {
            TextView titleView;
        }

        private ArrayList<BaiduResultBean> items;
        private LayoutInflater inflater;

        public ChildResultAdapter(ArrayList<BaiduResultBean> items) {
            this.items = items;
            inflater = LayoutInflater.from(BaiduChildResultActivity.this);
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
            // The row position doubles as the id; no stable id is taken from the bean.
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
    public void onMenuItemSelected(int id) {
    }
}
