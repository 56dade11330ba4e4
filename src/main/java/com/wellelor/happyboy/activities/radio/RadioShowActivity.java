/*
 * Lists one day's programmes, passed as JSON in the "data" extra, and plays them. Tapping a row
 * turns the whole list into a playlist for PlaybackController that starts at the tapped row. An
 * empty extra shows a failure message and closes the screen.
 */
package com.wellelor.happyboy.activities.radio;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.wellelor.boyinfo.R;
import com.wellelor.happyboy.activities.BaseActivity;
import com.wellelor.happyboy.beans.ShowBean;
import com.wellelor.happyboy.util.ChannelSubItem;
import com.google.gson.reflect.TypeToken;

import app.ui.ToastUtil;
import app.util.JsonUtils2;
import app.util.PlaybackController;

import java.util.ArrayList;

/**
 * Description:节目列表<br/>
 */
public class RadioShowActivity extends BaseActivity implements
        AdapterView.OnItemClickListener {

    private ListView showList;
    private ArrayList<ShowBean> shows = new ArrayList<ShowBean>();

    /**
     * Must run before loadShows, which sets the adapter on showList; it also relabels the
     * inherited bottom control bar's next and previous buttons to refer to programmes.
     */
    private void initViews() {
        showList = (ListView) findViewById(R.id.show_today_list);
        showList.setOnItemClickListener(this);
        bottomControlBar.setBarNextBtnDescription("下一个节目");
        bottomControlBar.setBarPrevBtnDescription("上一个节目");
    }

    private void loadShows() {
        String data = getIntent().getStringExtra("data");
        // Closes the screen when no programme data arrived; the return keeps the list from being
        // set up.
        if (TextUtils.isEmpty(data)) {
            ToastUtil.showMessage(getApplicationContext(),
                    "获取节目单失败");
            finish();
            return;
        }
        ArrayList<ShowBean> list = JsonUtils2.fromJson(data,
                new TypeToken<ArrayList<ShowBean>>() {
                });
        // A null parse leaves the list empty rather than failing.
        if (list != null) {
            shows.addAll(list);
        }
        ShowAdapter adapter = new ShowAdapter(getActivity(), shows);
        showList.setAdapter(adapter);
    }

    /**
     * index is the tapped row, and the playlist keeps the same order as shows, so both refer to
     * the same programme. Each link is the programme's tid, items are marked not visible, and
     * category keeps the programme's JSON.
     */
    public void playShows(int index) {
        ArrayList<ChannelSubItem> list = new ArrayList<ChannelSubItem>();
        for (int i = 0; i < shows.size(); i++) {
            ShowBean show = shows.get(i);
            ChannelSubItem item = new ChannelSubItem();
            item.setLink(show.getTid());
            item.setSelected(true);
            item.setVisible(false);
            item.setTitle(show.getTitle());
            item.setCategory(JsonUtils2.toJson(show));
            list.add(item);
        }
        PlaybackController.getInstance().playListAt(
                getApplicationContext(), list, index);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_radio_show);
        setTitle("节目单");
        initViews();
        loadShows();
    }

    @Override
    public void onMenuItemSelected(int itemId) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        playShows(position);
    }

    static class ShowAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        private ArrayList<ShowBean> items;

        public ShowAdapter(Context context, ArrayList<ShowBean> items) {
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
            ShowHolder holder;
            if (convertView == null) {
                holder = new ShowHolder();
                // Inflated without a parent, so the row layout's own root layout parameters are
                // not applied against the list.
                convertView = inflater.inflate(R.layout.item_radio_show, null);
                holder.titleView = (TextView) convertView
                        .findViewById(R.id.radio_show_title);
                holder.timeView = (TextView) convertView
                        .findViewById(R.id.radio_show_time);
                convertView.setTag(holder);
            } else {
                holder = (ShowHolder) convertView.getTag();
            }
            ShowBean item = items.get(position);
            holder.titleView.setText(item.getTitle());
            // The time column shows the value returned by getData.
            holder.timeView.setText(item.getData());
            return convertView;
        }

        static class ShowHolder {
            TextView titleView;
            TextView timeView;
        }
    }

}
