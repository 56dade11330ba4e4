/*
 * Lists the users returned by "/follow/followed" and, after a yes in a MessageDialog, unfollows
 * the tapped one. unfollow removes the row at once and then sends a DELETE to
 * "/follow?userId=..."; its response replaces the whole list. requestTask holds the newest request
 * of either kind, while loadTask holds the list load, so an unfollow can cancel a load that is
 * still running. Both success callbacks overwrite users and notify CareUserAdapter, which reads
 * users directly.
 */
package com.wellelor.happyboy.activities.bbs.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.wellelor.boyinfo.R;
import com.wellelor.happyboy.activities.bbs.BbsRequestTask;
import com.wellelor.happyboy.activities.bbs.beans.BbsUserInfoBean;
import com.google.gson.reflect.TypeToken;

import app.calendar.ToastUtils;

import app.util.JsonUtils2;

import java.util.ArrayList;

import app.dialog.BaseDialog;
import app.dialog.MessageDialog;

public class BbsCareUserFragment extends Fragment{
    private ListView listView;
    private CareUserAdapter adapter;
    /**
     * Shared with CareUserAdapter; each successful response replaces it in full.
     */
    private ArrayList<BbsUserInfoBean> users = new ArrayList<>();
    /**
     * Newest task of either kind; both loadFollowed and unfollow write it.
     */
    private BbsRequestTask requestTask;
    /**
     * Set only by loadFollowed. This lets unfollow cancel a pending list load, whose success
     * callback would refill users and could bring the removed row back.
     */
    private BbsRequestTask loadTask;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View childView = inflater.inflate(R.layout.common_listview, container, false);
        listView = childView.findViewById(R.id.common_list_view);
        adapter = new CareUserAdapter(getActivity());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    final int position, long id) {
                BbsUserInfoBean item = users.get(position);
                MessageDialog dialog = new MessageDialog(getActivity());
                // The negative button does nothing, so the list is only touched on confirmation.
                dialog.hideTitle();
                dialog.setMessage("是否取消对<" + item.userName + ">的关注？");
                dialog.setCancelText("否");
                dialog.setConfirmText("是");
                dialog.setButtonListener(new BaseDialog.ButtonClickListener() {
                    @Override
                    public void onPositiveClick(View v) {
                        unfollow(position);
                    }

                    @Override
                    public void onNegativeClick(View v) {
                    }
                });
                dialog.show();
            }

        });
        loadFollowed();
        return childView;
    }

    /**
     * position is an index into users, not a user id.
     */
    private void unfollow(int position){
        // Cancels a running list load before the DELETE is sent. Earlier DELETE requests keep running.
        if(loadTask != null){
            loadTask.cancel(true);
        }
        // The success callback parses the DELETE response the same way loadFollowed parses its own
        // response.
        requestTask = new BbsRequestTask(getActivity(), new BbsRequestTask.ResultCallback() {
            @Override
            public void onSuccess(Object data, String message) {
                String json = JsonUtils2.toJson(data);
                ArrayList<BbsUserInfoBean> followedUsers = JsonUtils2.fromJson(json, new TypeToken<ArrayList<BbsUserInfoBean>>(){});
                // The DELETE call returns the remaining followed users, which replace the list.
                if(followedUsers != null){
                    users.clear();
                    users.addAll(followedUsers);
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(int code, String message) {
                ToastUtils.showLongToast(getActivity(), message);
            }
        });
        // The id is read before users.remove below, because after the removal this index would
        // point to the next user.
        String url = "/follow?userId=" + users.get(position).id;
        requestTask.execute(url, "", "DELETE");
        // The row is removed at once, before the server answers. On success the server's list
        // replaces users; on error only a toast is shown, and the row stays removed.
        users.remove(position);
        adapter.notifyDataSetChanged();
    }

    /**
     * Fetches the full followed list and replaces users when parsing succeeds; a null parse result
     * leaves the current list as it is.
     */
    private void loadFollowed(){
        requestTask = new BbsRequestTask(getActivity(), new BbsRequestTask.ResultCallback() {
            @Override
            public void onSuccess(Object data, String message) {
                String json = JsonUtils2.toJson(data);
                // The TypeToken carries the generic element type, so the JSON array becomes
                // BbsUserInfoBean elements.
                ArrayList<BbsUserInfoBean> followedUsers = JsonUtils2.fromJson(json, new TypeToken<ArrayList<BbsUserInfoBean>>(){});
                if(followedUsers != null){
                    users.clear();
                    users.addAll(followedUsers);
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(int code, String message) {
                ToastUtils.showLongToast(getActivity(), message);
            }
        });
        // Kept in its own field because a later unfollow overwrites requestTask but still needs to
        // cancel this load.
        loadTask = requestTask;
        String url = "/follow/followed";
        requestTask.execute(url);
    }

    /**
     * Shows one userName per row from the fragment's users list.
     */
    public class CareUserAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        public CareUserAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return users.size();
        }

        @Override
        public Object getItem(int position) {
            return users.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // The name TextView is looked up once per new row and kept in the tag for recycled
            // rows.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.costom_textview, null);
                holder = new ViewHolder();
                holder.nameView = convertView.findViewById(R.id.costom_content_textview);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            BbsUserInfoBean item = (BbsUserInfoBean) getItem(position);
            if (item != null) {
                holder.nameView.setText(item.userName);
            }
            return convertView;
        }

        class ViewHolder {
            TextView nameView;
        }
    }

}
