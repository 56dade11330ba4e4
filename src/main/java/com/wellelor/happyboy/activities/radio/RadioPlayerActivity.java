/*
 * Shows one radio channel: it reads a JSON list of channels and a start index from the launching
 * intent, titles the screen after the selected channel, and shows that channel's description and
 * seven date buttons for today and the previous six days. One second after creation a Handler
 * message does one of two things: it hands the whole channel list to PlaybackController starting
 * at that index, or, when no list was passed, it rebuilds the channel state from the playlist JSON
 * that PlaybackController already holds. Tapping a date button requests that day's programme list
 * and opens RadioShowActivity with it. While the screen is resumed, a broadcast receiver swaps in
 * the channel described by incoming broadcasts and refreshes the title and buttons.
 */
package com.wellelor.happyboy.activities.radio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellelor.boyinfo.R;
import com.wellelor.happyboy.activities.BaseActivity;
import com.wellelor.happyboy.activities.bookstore.zhrsbookstore.NbsRequestTask;
import com.wellelor.happyboy.beans.ListBean;
import com.wellelor.happyboy.beans.RadioDirBean;
import com.wellelor.happyboy.beans.RadioPlayListBean;
import com.wellelor.happyboy.util.ChannelSubItem;
import com.wellelor.lib.utils.TimeUtil;
import com.google.gson.reflect.TypeToken;

import app.calendar.ToastUtils;
import app.util.AppHelper;
import app.util.JsonUtils2;
import app.util.PlaybackController;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Description:电台播放页面<br/>
 */
public class RadioPlayerActivity extends BaseActivity implements
        View.OnClickListener {

    private TextView descView;
    private Button showButton1, showButton2, showButton3, showButton4,
            showButton5, showButton6, showButton7;
    private LinearLayout contentLayout;
    private RadioInfoReceiver receiver;
    /**
     * Only ever grows, because applyDirData appends to it; it is the list that playChannels turns
     * into a playlist and that index points into.
     */
    private ArrayList<RadioDirBean> dirList = new ArrayList<RadioDirBean>();
    /**
     * The channel whose description and tid drive the date buttons and programme requests; it
     * stays null until applyDirData finds a non-empty list.
     */
    private RadioDirBean currentDir;
    /**
     * Position in dirList of the selected channel, taken first from the "index" extra (default 0)
     * and later from the stored playlist position; the local variable of the same name in onClick
     * is a separate day offset.
     */
    private int index;
    private NbsRequestTask request;

    /**
     * Requests one channel's programmes for a day given as yyyyMMdd; currentDir must be non-null,
     * because its tid followed by "/programs/date/" and the date forms the value of k.
     */
    private void requestShowList(final String date) {
        HashMap<String, Object> param = new HashMap<String, Object>();
        // One expiry value feeds both limit and time, so the two parameters are derived from the
        // same moment.
        long time = NbsRequestTask.expireSeconds();
        param.put("application", "YOUR_APPLICATION_ID");
        param.put("window", "yssj");
        param.put("class", "204");
        param.put("site", 151);
        param.put("k", NbsRequestTask.urlEncode(currentDir.getTid()
                + "/programs/date/" + date));
        param.put("limit", NbsRequestTask.encodeTimestamp(time));
        param.put("time", NbsRequestTask.subtractDay(time));
        param.put("interface_class", 2);

        request = new NbsRequestTask(this,
                new NbsRequestTask.NbsRequestCallback() {

                    @Override
                    public void onSuccess(String data, String msg) {
                        // The response is parsed as ListBean, and its list is passed on as text
                        // under "data", which RadioShowActivity reads back as a JSON array of
                        // ShowBean; a null parse opens nothing.
                        ListBean bean = JsonUtils2.fromJson(data,
                                ListBean.class);
                        if (bean != null) {
                            Intent intent = new Intent(getActivity(),
                                    RadioShowActivity.class);
                            intent.putExtra("data", bean.list.toString());
                            startActivity(intent);
                        }
                    }

                    @Override
                    public void onFailure(int failcode, String errorstring) {
                        ToastUtils.showLongToast(getApplicationContext(),
                                errorstring);
                    }
                });
        // The arguments are the query string, the class value as text and the whole parameter map
        // as JSON, in that order.
        request.execute(NbsRequestTask.buildQuery(param),
                param.get("class").toString(), JsonUtils2.toJson(param));
    }

    /**
     * Builds one ChannelSubItem per channel; category keeps the channel's full JSON, so an item
     * can be turned back into its RadioDirBean.
     */
    private void playChannels() {
        if (dirList != null) {
            ArrayList<ChannelSubItem> list = new ArrayList<ChannelSubItem>();
            for (int i = 0; i < dirList.size(); i++) {
                ChannelSubItem item = new ChannelSubItem();
                // A channel without its own URL gets a live stream link built from its tid.
                if (TextUtils.isEmpty(dirList.get(i).getUrl())) {
                    item.setLink("http://lhttp.qingting.fm/live/"
                            + dirList.get(i).getTid() + "/64k.mp3");
                } else {
                    item.setLink(dirList.get(i).getUrl());
                }
                item.setTitle(dirList.get(i).getTitle());
                item.setSelected(true);
                item.setVisible(true);
                item.setCategory(JsonUtils2.toJson(dirList.get(i)));
                list.add(item);
            }
            // index picks the first channel to play; it is the same index that chose currentDir.
            PlaybackController.getInstance().playListAt(
                    getApplicationContext(), list, index);
        }
    }

    @Override
    public void onMenuItemSelected(int itemId) {

    }

    /**
     * Appends the parsed channels rather than replacing them; an empty or unparsable json leaves
     * dirList unchanged. When dirList is non-empty, index must lie inside it or get(index) throws.
     * The title falls back to the app name when nothing has loaded.
     */
    private void applyDirData(String json) {
        if (!TextUtils.isEmpty(json)) {
            ArrayList<RadioDirBean> list = JsonUtils2.fromJson(json,
                    new TypeToken<ArrayList<RadioDirBean>>() {
                    });
            if (list != null) {
                dirList.addAll(list);
            }
        }
        if (dirList.size() > 0) {
            currentDir = dirList.get(index);
            setTitle(currentDir.getTitle());
        } else {
            setTitle(R.string.app_name);
        }
    }

    /**
     * Can run more than once (from onCreate, the handler and the receiver); each call re-finds the
     * buttons and rebuilds their labels, and it hides the description block whenever the
     * description text is empty.
     */
    private void initDateButtons() {
        if (currentDir != null) {
            descView.setText(currentDir.getDesc());
        }
        if (TextUtils.isEmpty(descView.getText().toString())) {
            contentLayout.setVisibility(View.GONE);
        } else {
            contentLayout.setVisibility(View.VISIBLE);
        }
        showButton1 = (Button) findViewById(R.id.detail_show_1);
        showButton2 = (Button) findViewById(R.id.detail_show_2);
        showButton3 = (Button) findViewById(R.id.detail_show_3);
        showButton4 = (Button) findViewById(R.id.detail_show_4);
        showButton5 = (Button) findViewById(R.id.detail_show_5);
        showButton6 = (Button) findViewById(R.id.detail_show_6);
        showButton7 = (Button) findViewById(R.id.detail_show_7);
        Button[] buttons = { showButton1, showButton2, showButton3,
                showButton4, showButton5, showButton6, showButton7 };
        for (int i = 0; i < buttons.length; i++) {
            buttons[i].setOnClickListener(this);
            // Button i shows the date i days back. For example, i = 2 subtracts 2 * 86,400,000 ms
            // = 172,800,000 ms; the largest value, for i = 6, is 518,400,000, which still fits in
            // an int.
            long time = System.currentTimeMillis() - i * 60 * 60 * 24 * 1000;
            String today = TimeUtil
                    .getTime(time, "MM月dd日 ");
            String weekday = AppHelper.formatWeekday(time);
            buttons[i].setText(today + weekday);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be read before applyDirData, which uses it to pick currentDir.
        index = getIntent().getIntExtra("index", 0);
        setContentView(R.layout.activity_radio_detail);
        contentLayout = (LinearLayout) findViewById(R.id.detail_content_layout);
        descView = (TextView) findViewById(R.id.detail_content);
        applyDirData(getIntent().getStringExtra("data"));
        initDateButtons();
        // Message 0 plays the list passed in the intent; message 1 restores state from the current
        // playlist. Both are posted after one second.
        if (dirList.size() > 0) {
            handler.sendEmptyMessageDelayed(0, 1000);
        } else {
            handler.sendEmptyMessageDelayed(1, 1000);
        }
        // Created here but registered only in onResume.
        receiver = new RadioInfoReceiver();
    }

    /**
     * what 0 starts playback of dirList; what 1 restores the channel from PlaybackController's
     * playlist JSON.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case 0:
                playChannels();
                break;
            case 1:
                // The playlist JSON is read as RadioPlayListBean: its position becomes index and
                // its dir JSON refills dirList. The description and buttons are refreshed only
                // when the restored channel has a description.
                String cate = PlaybackController.getInstance()
                        .getPlayListJson();
                if (!TextUtils.isEmpty(cate)) {
                    RadioPlayListBean bean = JsonUtils2.fromJson(cate,
                            RadioPlayListBean.class);
                    if (bean != null) {
                        index = bean.getPosition();
                        applyDirData(bean.getDirJson());
                        if (currentDir != null) {
                            if (!TextUtils.isEmpty(currentDir.getDesc())) {
                                descView.setText(currentDir.getDesc());
                                initDateButtons();
                            }
                        }
                    }
                }
                break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        // Maps the seven buttons to day offsets 0 to 6; any other id leaves -1 and sends no
        // request.
        int index = -1;
        switch (v.getId()) {
        case R.id.detail_show_1:
            index = 0;
            break;
        case R.id.detail_show_2:
            index = 1;
            break;
        case R.id.detail_show_3:
            index = 2;
            break;
        case R.id.detail_show_4:
            index = 3;
            break;
        case R.id.detail_show_5:
            index = 4;
            break;
        case R.id.detail_show_6:
            index = 5;
            break;
        case R.id.detail_show_7:
            index = 6;
            break;

        default:
            break;
        }
        if (index != -1) {
            // For example, the fourth button gives index 3, three days before now, formatted as
            // yyyyMMdd, which is the form requestShowList puts into the request path.
            long time = System.currentTimeMillis() - index * 60 * 60 * 24 * 1000;
            String today = TimeUtil.getTime(time, "yyyyMMdd");
            requestShowList(today);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so broadcasts are handled only while this
        // screen is in the foreground.
        unregisterReceiver(receiver);
    }

    @Override
    protected void onResume() {
        // The action must match the sender's string exactly, spelling included.
        IntentFilter filter = new IntentFilter("radio_info_recevier");
        registerReceiver(receiver, filter);
        super.onResume();
    }

    /**
     * Receives a channel as JSON under "data" and makes it the current channel for the
     * description, date buttons and title.
     */
    class RadioInfoReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("radio_info_recevier")) {
                String data = intent.getStringExtra("data");
                if (!TextUtils.isEmpty(data)) {
                    RadioDirBean dirBean = JsonUtils2.fromJson(data,
                            RadioDirBean.class);
                    // The channel is replaced only when one is already selected; an empty title
                    // falls back to a fixed text for unknown audio.
                    if (currentDir != null) {
                        currentDir = dirBean;
                        initDateButtons();
                        if (!TextUtils.isEmpty(currentDir.getTitle())) {
                            setTitle(currentDir.getTitle());
                        } else {
                            setTitle("未知音频");
                        }
                    }
                }
            }
        }

    }

}
