/*
 * Shows posts from "/post/my", 20 per page, and opens BbsPostDetailActivity with the tapped
 * BbsPostPageListBean. onCreateView requests page 1. onScrollStateChanged requests the next page
 * when scrolling stops on the last row, as long as no load is running and page is below the
 * server's pages count. Each response is appended to posts, which MyPostAdapter reads directly, so
 * the fragment and the adapter share that one list.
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
import com.wellelor.happyboy.activities.bbs.beans.BbsPostPageBean;
import com.wellelor.happyboy.activities.bbs.beans.BbsPostPageListBean;

import app.calendar.ToastUtils;

import app.util.JsonUtils2;

import java.util.ArrayList;

public class BbsMyPostFragment extends Fragment implements AbsListView.OnScrollListener {
    private ListView listView;
    private MyPostAdapter adapter;
    /**
     * Backing list for MyPostAdapter. It is only appended to, so pages accumulate in request
     * order.
     */
    private ArrayList<BbsPostPageListBean> posts = new ArrayList<>();
    /**
     * 1-based number of the last requested page; it goes into pageNum of the request URL.
     */
    private int page = 1;
    /**
     * Page count from the last successful response. At 0, before any response, scroll loading is
     * blocked.
     */
    private int pages = 0;
    private BbsRequestTask requestTask;
    /**
     * True while a request is in flight, so scrolling cannot start an overlapping load.
     */
    private boolean loading = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View childView = inflater.inflate(R.layout.common_listview, container, false);
        listView = childView.findViewById(R.id.common_list_view);
        adapter = new MyPostAdapter(getActivity());
        listView.setAdapter(adapter);
        listView.setOnScrollListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Intent intent = new Intent(getActivity(), BbsPostDetailActivity.class);
                // The list bean is passed as it is, which works as an extra because
                // BbsPostPageListBean is Serializable.
                intent.putExtra("data", posts.get(position));
                getActivity().startActivity(intent);
            }

        });
        loadPage();
        return childView;
    }

    /**
     * Requests the page held in page, so callers set page first. Success appends the page and
     * updates pages; failure steps page back. Both paths clear loading.
     */
    private void loadPage(){
        loading = true;
        requestTask = new BbsRequestTask(getActivity(), new BbsRequestTask.ResultCallback() {
            @Override
            public void onSuccess(Object data, String message) {
                loading = false;
                // The untyped payload is turned back into JSON and parsed as BbsPostPageBean.
                String json = JsonUtils2.toJson(data);
                BbsPostPageBean bean = JsonUtils2.fromJson(json, BbsPostPageBean.class);
                if(bean != null){
                    pages = bean.pages;
                    posts.addAll(bean.list);
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(int code, String message) {
                loading = false;
                // Undoes the scroll increment so the failed page is requested again on the next
                // stop at the bottom. For example, a failed page 2 sets page back to 1. Page 1 is
                // never lowered.
                if(page > 1){
                    page--;
                }
                ToastUtils.showLongToast(getActivity(), message);
            }
        });
        requestTask.execute("/post/my?pageSize=20&pageNum=" + page);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if(scrollState == SCROLL_STATE_IDLE){
            // With 20 rows loaded, this holds when getLastVisiblePosition() returns 19.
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

    /**
     * Reads the fragment's posts list directly, so notifyDataSetChanged must follow every change
     * to that list.
     */
    public class MyPostAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        public MyPostAdapter(Context context){
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return posts.size();
        }

        @Override
        public Object getItem(int position) {
            return posts.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // The title and time views are looked up once per new row and kept in the tag for
            // recycled rows.
            if(convertView == null){
                convertView = inflater.inflate(R.layout.item_notice, null);
                holder = new ViewHolder();
                holder.titleView = convertView.findViewById(R.id.item_notice_title);
                holder.timeView = convertView.findViewById(R.id.item_notice_time);
                convertView.setTag(holder);
            }else{
                holder = (ViewHolder)convertView.getTag();
            }
            BbsPostPageListBean item = (BbsPostPageListBean)getItem(position);
            if(item != null){
                holder.titleView.setText(item.title);
                // The row shows the raw createTime string after a label; it is not formatted here.
                String time = "发表时间：" + item.createTime;
                holder.timeView.setText(time);
            }
            return convertView;
        }

        class ViewHolder{
            TextView titleView;
            TextView timeView;
        }
    }
}
