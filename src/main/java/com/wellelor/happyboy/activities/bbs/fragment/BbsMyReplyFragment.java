/*
 * Shows the replies returned by the my-reply endpoint as a paged list. Each request fetches 20
 * rows and appends them to replies, which the inner adapter reads directly. onCreateView wires up
 * the list and requests page 1. onScrollStateChanged requests the next page once the list comes to
 * rest on its last row. The scroll handler and the request callbacks share page, pageCount and
 * loading, so only one request runs at a time and paging stops at the server's page count; tapping
 * a row opens the post detail screen.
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

public class BbsMyReplyFragment extends Fragment implements AbsListView.OnScrollListener{

    /**
     * Backing list for ReplyAdapter. Pages are only appended and never cleared, so a row's
     * position stays the same across loads.
     */
    private ArrayList<BbsReplyInfoBean> replies=new ArrayList<>();
    private ListView listView;
    private ReplyAdapter adapter;
    /**
     * One-based number of the page last requested. It is raised before a load and lowered again if
     * that load fails.
     */
    private int page=1;
    /**
     * Total pages reported by the server. It stays 0 until the first success, so the scroll
     * handler asks for no further page before then.
     */
    private int pageCount=0;
    private BbsRequestTask requestTask;
    /**
     * True while a request is in flight, which stops the scroll handler from starting a second
     * one.
     */
    private boolean loading=false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

         View view= inflater.inflate(R.layout.common_listview, container, false);
        listView = view.findViewById(R.id.common_list_view);
        adapter=new ReplyAdapter(getActivity());
        listView.setAdapter(adapter);
        listView.setOnScrollListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Intent detailIntent = new Intent(getActivity(), BbsPostDetailActivity.class);
                BbsPostPageListBean dataBean = new BbsPostPageListBean();
                // Only the id and title are copied into the bean that the detail screen receives
                // under the "data" extra.
                dataBean.id = replies.get(position).id;
                dataBean.title = replies.get(position).title;
                detailIntent.putExtra("data", dataBean);
                getActivity().startActivity(detailIntent);

            }
        });

        loadPage();

        return view;
    }

    private void loadPage(){
        loading=true;
        requestTask=new BbsRequestTask(getActivity(), new BbsRequestTask.ResultCallback() {
            @Override
            public void onSuccess(Object result, String message) {
                loading=false;

                // The result is turned back into JSON and parsed as BbsReplyListBean to get a
                // typed list and the page total.
                String json=JsonUtils2.toJson(result);
                BbsReplyListBean bean=  JsonUtils2.fromJson(json, BbsReplyListBean.class);
                if(bean!=null){
                    pageCount=bean.pages;
                    replies.addAll(bean.list);
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(int code, String message) {
                loading=false;
                // Undoes the increment made in onScrollStateChanged, so the next scroll to the
                // bottom asks for the same page again; page 1 is never lowered.
                if(page>1){
                    page--;
                }
                ToastUtils.showLongToast(getActivity(),message);

            }
        });

        // pageNum is one-based; after two successful scroll loads page is 3, giving pageNum=3.
        String url="/post/my-reply?pageSize=20&pageNum="+page;
        requestTask.execute(url);

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels any pending request when the fragment is destroyed.
        if(requestTask!=null)
            requestTask.cancel(true);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            //判断是否滚动到底部
            if (view.getLastVisiblePosition() == view.getCount() - 1) {
                //加载更多功能的代码
                if(!loading && page<pageCount) {
                    // Example: with pageCount 3, scrolling loads page 2 and then page 3, after
                    // which page<pageCount fails and no more pages are asked for.
                    page++;
                    loadPage();
                }
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    public class ReplyAdapter extends BaseAdapter {

        private LayoutInflater inflater;

        public ReplyAdapter(Context context) {
            this.inflater = LayoutInflater.from(context);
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
            // The position doubles as the id, since rows are only ever appended.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ReplyViewHolder viewHolder = null;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_bbs_reply, null);
                viewHolder = new ReplyViewHolder();
                viewHolder.titleView=  convertView.findViewById(R.id.item_reply_title);
                viewHolder.timeView=  convertView.findViewById(R.id.item_reply_time);
                viewHolder.bodyView=  convertView.findViewById(R.id.item_reply_body);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ReplyViewHolder) convertView.getTag();
            }

            BbsReplyInfoBean dataBean= (BbsReplyInfoBean) getItem(position);
            if(dataBean!=null){
                // Poster name on the title line, then post title, reply text and floor in the
                // body, and the creation time below.
                String title="发帖人："+dataBean.userName+",";
                viewHolder.titleView.setText(title);

                String body="帖子标题："+dataBean.title+
                        ",\n回复内容："+dataBean.body+
                        ",\n回复楼层："+dataBean.floor+",";
                viewHolder.bodyView.setText(body);

                viewHolder.timeView.setText("发帖时间："+dataBean.createTime);
            }

            return convertView;
        }

        class ReplyViewHolder {
            TextView titleView;
            TextView timeView;
            TextView bodyView;

        }
    }


}
