/*
 * Pages through the posts of one forum section and opens a tapped post in the reader.
 * loadCurrentPage requests "section/2014" for pageNum. onSuccess takes the page number and page
 * count from the reply, replaces the shared items list and refreshes the adapter, which reads that
 * same list. The previous and next buttons and a jump dialog change pageNum and reload. A tap
 * fetches the post's detail and starts ReaderActivity with its plain text and source URL.
 * onDestroy cancels the list and detail tasks.
 */
package com.wellelor.happyboy.activities.notice;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.NumberKeyListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.wellelor.boyinfo.R;
import com.wellelor.happyboy.activities.ReaderActivity;
import com.wellelor.happyboy.activities.notice.bean.DataBean;
import com.wellelor.happyboy.activities.notice.bean.ListBean;
import com.wellelor.happyboy.activities.notice.bean.PostDetailBean;
import com.wellelor.happyboy.activities.notice.bean.PostPageBean;
import com.wellelor.lib.activity.BaseActivity;
import com.google.gson.JsonObject;

import app.calendar.ToastUtils;
import app.util.JsonUtils2;

import java.util.ArrayList;

public class NoticeListActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener, ApiRequestTask.ResultCallback {
    /**
     * Page number counted from 1. Each successful reply overwrites it with the page the server
     * returned.
     */
    private int pageNum = 1;
    private TextView pageLabel;
    /**
     * Stays 0 until the first successful reply.
     */
    private int totalPages;
    /**
     * Stays null until the first successful reply; the next button does nothing while it is null.
     */
    private PostPageBean currentPage;
    private NoticeAdapter adapter;
    private ListView listView;
    private ApiRequestTask listTask;
    private ApiRequestTask detailTask;
    /**
     * Rows shown by NoticeAdapter. They are replaced only in onSuccess.
     */
    private ArrayList<ListBean> items = new ArrayList<>();

    private void loadCurrentPage() {
        listTask = new ApiRequestTask(this, this);
        // For example, pageNum 3 gives the path "section/2014?pageNum=3".
        listTask.execute("section/2014?pageNum=" + pageNum);
    }

    public void showPageDialog() {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        final EditText editText = new EditText(this);
        // Only digits can be typed. The phone input type brings up a numeric keypad.
        editText.setKeyListener(new NumberKeyListener() {
            @Override
            protected char[] getAcceptedChars() {
                return new char[]{'1', '2', '3', '4', '5', '6', '7', '8', '9', '0'};
            }

            @Override
            public int getInputType() {
                return InputType.TYPE_CLASS_PHONE;
            }
        });
        editText.setHint("请输入页码不大于" + totalPages);
        builder.setView(editText).
                setPositiveButton(R.string.dialog_commit, new
                        DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    // Rejects blank text, the literal "0" and numbers above
                                    // totalPages. With totalPages 12, "15" shows a toast, while
                                    // "7" sets pageNum to 7 and reloads.
                                    if ("".equals(editText.getText().toString().trim()) || "0".equals(editText.getText().toString().trim()) || Integer.parseInt(editText.getText().toString().trim()) > totalPages) {
                                        ToastUtils.showShortToast(NoticeListActivity.this, "请输入正确页码");
                                    } else {
                                        pageNum = Integer.parseInt(editText.getText().toString().trim());
                                        loadCurrentPage();
                                    }
                                } catch (NumberFormatException e) {
                                    ToastUtils.showShortToast(NoticeListActivity.this, "请输入正确页码");
                                }

                            }
                        }).
                setNegativeButton(R.string.dialog_cancle, null);

        builder.create().show();
    }

    @Override
    public void onSuccess(JsonObject json, String msg) {
        DataBean data = JsonUtils2.fromJson(json, DataBean.class);
        // A reply with no data or no page object changes nothing and shows a no-data toast.
        PostPageBean pager = data != null ? data.postPage : null;
        if (pager == null) {
            ToastUtils.showShortToast(getApplicationContext(), "暂无数据");
            return;
        }
        currentPage = pager;
        totalPages = currentPage.pages;
        // Page state comes from the reply, not from the request, so the label shows what the
        // server actually returned.
        pageNum = currentPage.pageNum;
        pageLabel.setText(getString(R.string.page_show, pageNum, totalPages));
        // With a null list the label is already updated, but the old rows stay.
        if (pager.list == null) return;
        items.clear();
        items.addAll(pager.list);
        adapter.notifyDataSetChanged();
        // After the rows are replaced, the list scrolls back to the top.
        if ((pager.list.size() > 0)) {
            listView.setSelection(0);
        }

    }

    @Override
    public void onError(int httpCode, String error) {
        ToastUtils.showShortToast(getApplicationContext(), TextUtils.isEmpty(error) ? "暂无数据" : error);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_pre_page:
                // pageNum is decremented first. On page 1 it drops to 0, so it is reset to 1 with
                // a toast and no request is sent.
                pageNum--;
                if (pageNum <= 0) {
                    pageNum = 1;
                    ToastUtils.showShortToast(getApplicationContext(), "已经是第一页了");
                    break;
                }
                loadCurrentPage();
                break;
            case R.id.btn_next_page:
                if (currentPage != null) {
                    int totalPage = currentPage.pages;
                    // With 5 pages and pageNum 5, the increment gives 6, which is reset to 5 with
                    // a toast and no request.
                    pageNum++;
                    if (pageNum > totalPage) {
                        pageNum = totalPage;
                        ToastUtils.showShortToast(getApplicationContext(), "已经是最后一页了");
                        break;
                    }
                    loadCurrentPage();
                }
                break;
            case R.id.page:
                showPageDialog();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.str_boyi_gonggao);
        bindBackButton();
        setContentView(R.layout.book_list);
        findViewById(R.id.btn_pre_page).setOnClickListener(this);
        findViewById(R.id.btn_next_page).setOnClickListener(this);
        pageLabel = (TextView) findViewById(R.id.page);
        pageLabel.setOnClickListener(this);
        listView = (ListView) findViewById(R.id.include_listview);
        listView.setOnItemClickListener(this);
        adapter = new NoticeAdapter(this);
        listView.setAdapter(adapter);
        loadCurrentPage();
    }

    @Override
    protected void onDestroy() {
        if (listTask != null) {
            listTask.cancel(true);
        }
        if (detailTask != null) {
            detailTask.cancel(true);
        }
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        // The row position indexes items directly, because the adapter reads the same list with no
        // header rows.
        final int postId = items.get(position).id;
        // A separate callback keeps the detail reply away from the activity's onSuccess, which
        // parses page data.
        detailTask = new ApiRequestTask(this, new ApiRequestTask.ResultCallback() {
            @Override
            public void onSuccess(JsonObject json, String msg) {
                PostDetailBean data = JsonUtils2.fromJson(json, PostDetailBean.class);
                if (data == null) return;
                // Title, body and a closing prompt are built as HTML. Html.fromHtml then turns
                // them into plain text for the reader.
                String body = "<p><em>" + data.title + "。</em></p>" + data.body + "<em>更多精彩，请点击查看原文</em>";
                Intent intent = new Intent(NoticeListActivity.this, ReaderActivity.class);
                intent.putExtra("Msg", Html.fromHtml(body).toString());
                intent.putExtra("Type", 1);
                intent.putExtra("lookSource",true);
                intent.putExtra("Url", "http://bbs.site.example/m/post/"+postId);
                startActivity(intent);
            }

            @Override
            public void onError(int httpCode, String error) {
                ToastUtils.showLongToast(getApplicationContext(), TextUtils.isEmpty(error) ? "请求失败" : error);
            }
        });
        detailTask.execute("post/" + postId);
    }

    public class NoticeAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        public NoticeAdapter(Context context) {
            inflater = LayoutInflater.from(context);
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
            // The row position doubles as the id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Recycled rows reuse the text views stored in their tag, so findViewById runs only
            // for new rows.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_notice, null);
                holder = new ViewHolder();
                holder.titleView = (TextView) convertView.findViewById(R.id.item_notice_title);
                holder.timeView = (TextView) convertView.findViewById(R.id.item_notice_time);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            ListBean item = (ListBean) getItem(position);
            if (item != null) {
                StringBuilder titleBuilder = new StringBuilder();
                // Both prefixes can apply, pinned first. For example, top 1, essence 1 and title
                // "X" give "[置顶][精华]X".
                if (item.top == 1) {
                    titleBuilder.append("[置顶]");
                }
                if (item.essence == 1) {
                    titleBuilder.append("[精华]");
                }
                titleBuilder.append(item.title);
                holder.titleView.setText(titleBuilder.toString());
                holder.timeView.setText(item.createTime);
            }
            return convertView;
        }

        class ViewHolder {
            TextView titleView, timeView;
        }
    }
}
