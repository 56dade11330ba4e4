/*
 * Lists the current user's messages and opens a private-letter editor for the sender of a tapped
 * row. onCreate attaches MessageAdapter, then loadMessages fetches "/msg/my" once through
 * BbsRequestTask. On success the list is appended to messages, which both the adapter and the
 * click listener index by position. An empty result or an error shows a toast and leaves the list
 * as it is.
 */
package com.wellelor.happyboy.activities.bbs;

import android.content.Context;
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
import com.wellelor.happyboy.activities.bbs.beans.BbsMessageBean;
import com.wellelor.lib.activity.BaseFragmentActivity;
import com.google.gson.reflect.TypeToken;

import app.calendar.ToastUtils;

import app.util.JsonUtils2;

import java.util.ArrayList;

public class BbsMyMessageActivity extends BaseFragmentActivity {
    private ListView listView;
    private MessageAdapter adapter;
    private BbsRequestTask requestTask;

    /**
     * Only appended to, after a successful load; adapter positions map one to one onto its
     * indexes.
     */
    private ArrayList<BbsMessageBean> messages = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        bindBackButton();
        setTitle("我的消息");

        setContentView(R.layout.common_listview);

        listView = (ListView) findViewById(R.id.common_list_view);

        adapter = new MessageAdapter(getActivity());
        listView.setAdapter(adapter);

        loadMessages();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Passes the sender of the tapped message, not the current user, to the letter
                // editor.
                BbsMyMessageActivity.this.openLetter(messages.get(position).sUserName,
                        messages.get(position).sUserId);
            }
        });
    }

    private void loadMessages() {
        requestTask = new BbsRequestTask(getActivity(), new BbsRequestTask.ResultCallback() {
            @Override
            public void onSuccess(Object data, String msg) {
                // The callback's data is serialized back to JSON and parsed again to get a typed
                // list; the anonymous TypeToken keeps the ArrayList<BbsMessageBean> element type
                // that erasure would otherwise lose.
                String json = JsonUtils2.toJson(data);
                ArrayList<BbsMessageBean> lists = JsonUtils2.fromJson(json, new TypeToken<ArrayList<BbsMessageBean>>() {
                });
                // A null parse result and an empty array are treated alike.
                if (lists == null || lists.size() == 0) {
                    ToastUtils.showLongToast(getApplicationContext(), "当前没有消息");
                } else {
                    messages.addAll(lists);
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(int code, String msg) {
                // Shows the message handed to the callback as it is.
                ToastUtils.showLongToast(BbsMyMessageActivity.this.getActivity(), msg);
            }
        });
        requestTask.execute("/msg/my");
    }

    /**
     * Inner, not static, so it reads the activity's messages list directly and keeps no copy of
     * it.
     */
    public class MessageAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        public MessageAdapter(Context context) {
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled: a new row is inflated only when convertView is null, and its
            // holder is stored as the tag so reused rows skip findViewById.
            MessageViewHolder holder = null;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_notice, null);
                holder = new MessageViewHolder();
                convertView.setTag(holder);
                holder.titleView = (TextView) convertView.findViewById(R.id.item_notice_title);
                holder.timeView = (TextView) convertView.findViewById(R.id.item_notice_time);
            } else {
                holder = (MessageViewHolder) convertView.getTag();
            }

            BbsMessageBean message = messages.get(position);
            if (message != null) {
                holder.titleView.setText(message.content);
                // Sender and send time share one text view, on two lines.
                holder.timeView.setText("来自：" + message.sUserName + ",\n" + "发送时间：" + message.createTime);
            }

            return convertView;
        }

        @Override
        public int getCount() {
            return messages.size();
        }

        @Override
        public Object getItem(int position) {
            return messages.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is just the position.
            return position;
        }

        class MessageViewHolder {
            TextView titleView;
            TextView timeView;
        }
    }

    /**
     * The user id goes as an int under "id" and the name under "name".
     */
    private void openLetter(String userName, int userId) {
        Intent intent = new Intent(this, PersonalLetterEditActivity.class);
        intent.putExtra("id", userId);
        intent.putExtra("name", userName);
        startActivity(intent);
    }
}
