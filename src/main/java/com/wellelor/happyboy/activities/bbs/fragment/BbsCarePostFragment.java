/*
 * Shows entries from "/post/follow-post", 20 per page, and opens BbsPostDetailActivity for a
 * tapped entry. onCreateView requests page 1. onScrollStateChanged requests the next page when
 * scrolling stops on the last row, as long as no load is running and page is below the pages count
 * from the server. Each response is appended to replies, which CarePostAdapter reads directly, so
 * the fragment and the adapter share that one list. onDestroy cancels the most recent request.
 */
package com.wellelor.happyboy.activities.bbs.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.wellelor.boyinfo.R;
import com.wellelor.happyboy.activities.bbs.BbsPostDetailActivity;
import com.wellelor.happyboy.activities.bbs.BbsRequestTask;
import com.wellelor.happyboy.activities.bbs.beans.BbsPostPageListBean;
import com.wellelor.happyboy.activities.bbs.beans.BbsReplyInfoBean;
import com.wellelor.happyboy.activities.bbs.beans.BbsReplyListBean;

import app.calendar.ToastUtils;

import app.util.JsonUtils2;

import java.util.ArrayList;

public class BbsCarePostFragment extends Fragment implements AbsListView.OnScrollListener{
    private ListView listView;
    private CarePostAdapter adapter;
    /**
     * Backing list for CarePostAdapter. It is only appended to and never cleared, so each new page
     * lands after the rows already shown.
     */
    private ArrayList<BbsReplyInfoBean> replies = new ArrayList<>();
    /**
     * 1-based number of the last requested page; it goes into pageNum of the request URL.
     */
    private int page = 1;
    /**
     * Page count from the last successful response. It stays 0 until then, which blocks scroll
     * loading because page < pages is false.
     */
    private int pages = 0;
    /**
     * Holds only the newest task, so onDestroy can cancel only that one.
     */
    private BbsRequestTask requestTask;
    /**
     * True while a request is in flight, which keeps onScrollStateChanged from starting a second
     * request.
     */
    private boolean loading = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View childView = inflater.inflate(R.layout.common_listview, container, false);
        listView = childView.findViewById(R.id.common_list_view);
        adapter = new CarePostAdapter(getActivity());
        listView.setAdapter(adapter);
        listView.setOnScrollListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // An entry whose id is 0 or negative is not opened; a toast is shown instead.
                if(replies.get(position).id<=0){
                    ToastUtils.showLongToast(getActivity(), "该帖子已经找不到");
                    return;
                }
                // The detail screen gets a BbsPostPageListBean under "data", the same extra
                // BbsMyPostFragment sends. Only id and title are copied from the reply entry, and
                // every other field keeps its default.
                BbsPostPageListBean item = new BbsPostPageListBean();
                Intent intent = new Intent(getActivity(), BbsPostDetailActivity.class);
                item.id = replies.get(position).id;
                item.title = replies.get(position).title;
                intent.putExtra("data", item);
                getActivity().startActivity(intent);
            }

        });
        // Only page 1 is loaded here; later pages come from scrolling.
        loadPage();
        return childView;
    }

    /**
     * Requests the page currently held in page, so callers must set page first. On success the
     * results are appended; on failure page steps back. Both paths clear loading.
     */
    private void loadPage(){
        loading = true;
        requestTask = new BbsRequestTask(getActivity(), new BbsRequestTask.ResultCallback() {
            @Override
            public void onSuccess(Object data, String message) {
                loading = false;
                // The untyped payload is turned back into JSON and parsed as BbsReplyListBean to
                // get typed entries.
                String json = JsonUtils2.toJson(data);
                BbsReplyListBean bean = JsonUtils2.fromJson(json, BbsReplyListBean.class);
                if(bean != null){
                    // pages is refreshed on every response, so the end-of-list limit follows the
                    // server's latest count.
                    pages = bean.pages;
                    replies.addAll(bean.list);
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(int code, String message) {
                loading = false;
                // Undoes the increment made before the request, so the next scroll retries the
                // same page; page never drops below 1. For example, if page 3 fails, page goes
                // back to 2, and the next stop at the bottom requests 3 again.
                if(page > 1){
                    page--;
                }
                ToastUtils.showLongToast(getActivity(), message);
            }
        });
        requestTask.execute("/post/follow-post?pageSize=20&pageNum=" + page);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Only a stop with the last row visible counts: with 40 rows loaded,
        // getLastVisiblePosition() must return 39.
        if(scrollState == SCROLL_STATE_IDLE){
            if(listView.getLastVisiblePosition() == (listView.getCount() - 1)){
                // page advances before the response arrives and is rolled back when the
                // request fails.
                if(!loading && page < pages){
                    page++;
                    loadPage();
                }
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(requestTask != null){
            // Cancels only the newest request; no reference to earlier ones is kept.
            requestTask.cancel(true);
        }
    }

    /**
     * Reads the fragment's replies list directly, so notifyDataSetChanged must follow every change
     * to that list.
     */
    public class CarePostAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        public CarePostAdapter(Context context){
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return replies.size();
        }

        @Override
        public Object getItem(int position) {
            return replies.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is just the position, because rows have no stable id here.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // The three TextViews are looked up once per new row and stored in the tag; recycled
            // rows read them back from the tag.
            if(convertView == null){
                convertView = inflater.inflate(R.layout.item_bbs_reply, null);
                holder = new ViewHolder();
                holder.titleView = convertView.findViewById(R.id.item_reply_title);
                holder.timeView = convertView.findViewById(R.id.item_reply_time);
                holder.bodyView = convertView.findViewById(R.id.item_reply_body);
                convertView.setTag(holder);
            }else{
                holder = (ViewHolder)convertView.getTag();
            }
            BbsReplyInfoBean item = (BbsReplyInfoBean)getItem(position);
            if(item != null){
                // Type 2 rows show the title, the reply body and the floor with a reply time
                // label. Every other type shows only the post title with a post time label.
                if(item.type == 2){
                    String tmp = "发帖人：" + item.userName + ",";
                    holder.titleView.setText(tmp);
                    String body = "帖子标题：" + item.title;
                    body +=  ",\n回复内容：" + item.body;
                    body += ",\n回复楼层：" + item.floor + ",";
                    holder.bodyView.setText(body);
                    tmp = "回复时间：" + item.createTime;
                    holder.timeView.setText(tmp);
                }else{
                    String tmp = "发帖人：" + item.userName + ",";
                    holder.titleView.setText(tmp);
                    String body = "帖子标题：" + item.title + ",";
                    holder.bodyView.setText(body);
                    tmp = "发帖时间：" + item.createTime;
                    holder.timeView.setText(tmp);
                }

            }
            return convertView;
        }

        class ViewHolder{
            TextView titleView;
            TextView bodyView;
            TextView timeView;


        }

    }
}
