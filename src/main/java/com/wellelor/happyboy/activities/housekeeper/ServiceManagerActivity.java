/*
 * Shows the user's service items in a list and keeps it in step with ServiceItemActivity. onCreate
 * sends both the add button and item taps to ServiceItemActivity with request code 1000, and
 * loadServiceItems fills the list through a GetServiceItemList call made with SoapInterfaceTask.
 * The activity and its adapter share one serviceItems list, so each change to that list is
 * followed by notifyDataSetChanged. onActivityResult applies what the editor returned: result 1000
 * with type exist_item replaces one row in place, result 1000 with any other type reloads
 * everything from the server, and result 1001 removes the row at the returned position.
 */
package com.wellelor.happyboy.activities.housekeeper;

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
import com.wellelor.happyboy.activities.BaseActivity;
import com.wellelor.happyboy.activities.radio.SoapInterfaceTask;
import com.wellelor.happyboy.activities.user.UserSettings;
import com.wellelor.happyboy.beans.FMServiceItemBean;
import com.google.gson.reflect.TypeToken;

import app.ui.ToastUtil;
import app.util.JsonUtils2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ServiceManagerActivity extends BaseActivity {
    private ListView listView;
    private ServiceItemAdapter adapter;
    /**
     * The adapter holds this same list by reference, so it is only changed in place (set, remove,
     * clear, addAll) and never reassigned; a new list object would leave the adapter showing stale
     * rows.
     */
    private ArrayList<FMServiceItemBean> serviceItems = new ArrayList<>();

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both launches in onCreate use request code 1000; result code 1000 means an item was
        // saved and 1001 that one was removed.
        if (requestCode == 1000 && resultCode == 1000) {
            //新增项目或编辑项目成功
            String type = data.getStringExtra("type");
            switch (type) {
                case "exist_item":
                    FMServiceItemBean bean = (FMServiceItemBean) data.getSerializableExtra("data");
                    // The position is the index sent with the tap in onCreate; when the extra is
                    // absent it reads as -1 and the list is left unchanged.
                    int position = data.getIntExtra("position", -1);
                    if (position != -1) {
                        serviceItems.set(position, bean);
                        adapter.notifyDataSetChanged();
                    }
                    break;
                default:
                    //添加新项目成功后，需要重新获取服务项目并刷新
                    loadServiceItems();
                    break;
            }
        } else if (requestCode == 1000 && resultCode == 1001) {
            // Removing shifts later rows down by one; for example, removing index 2 from 5 rows
            // leaves indices 0 to 3.
            int position = data.getIntExtra("position", -1);
            if (position != -1) {
                serviceItems.remove(position);
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("服务项目设置");
        setContentView(R.layout.activity_statistical_service_manager);
        // A new item carries only the type extra, with no data or position, so its result falls
        // into the default branch and triggers a full reload.
        findViewById(R.id.servce_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ServiceItemActivity.class);
                intent.putExtra("type", "new_item");
                startActivityForResult(intent, 1000);
            }
        });

        listView = (ListView) findViewById(R.id.common_list_view);
        adapter = new ServiceItemAdapter(getActivity(), serviceItems);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), ServiceItemActivity.class);
                // The bean travels as a Serializable extra together with its index, so a saved
                // edit can be written back to the same slot.
                intent.putExtra("data", serviceItems.get(position));
                intent.putExtra("position", position);
                intent.putExtra("type", "exist_item");
                getActivity().startActivityForResult(intent, 1000);
            }
        });

        // The list starts empty and is filled when the asynchronous request returns.
        loadServiceItems();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onMenuItemSelected(int menuId) {

    }

    /**
     * Draws each service item as a single text row showing its service name.
     */
    class ServiceItemAdapter extends BaseAdapter {
        private ArrayList<FMServiceItemBean> items = new ArrayList<>();
        private LayoutInflater inflater;

        public ServiceItemAdapter(Context context, ArrayList<FMServiceItemBean> items) {
            this.items = items;
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                // A recycled convertView already carries its ViewHolder in the tag, so inflating
                // and findViewById happen only once per row view.
                convertView = inflater.inflate(R.layout.costom_textview, null);
                holder.label = (TextView) convertView.findViewById(R.id.costom_content_textview);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.label.setText(items.get(position).getServiceName());
            return convertView;
        }

        class ViewHolder {
            TextView label;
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
            // The row index doubles as the id because the beans supply no separate key here.
            return position;
        }
    }

    private void loadServiceItems() {
        Map<String, Object> param = new HashMap<>();
        // Without a logged-in user, the credentials are sent as empty strings and the request is
        // still made.
        param.put("UserId", UserSettings.userInfo == null ? "" : UserSettings.userInfo.getUserId());
        param.put("Passwd", UserSettings.userInfo != null? UserSettings.userInfo.getPasswd() : "");
        param.put("BellId", 0);
        Map<String, Object> map = new HashMap<>();
        map.put("Mode", "GetServiceItemList");
        // The inner parameters are serialized to a JSON string and nested as the Param value, and
        // the outer map is serialized again for the CloudSeneschaln call.
        map.put("Param", JsonUtils2.toJson(param));
        new SoapInterfaceTask(getActivity(), new SoapInterfaceTask.ResultCallback() {
            @Override
            public void onSuccess(String result, String startId) {
                ArrayList<FMServiceItemBean> resultBeans = JsonUtils2.fromJson(result, new TypeToken<ArrayList<FMServiceItemBean>>() {
                });
                // If parsing yields null, the current rows stay as they are; otherwise the server
                // result replaces them all.
                if (resultBeans != null) {
                    serviceItems.clear();
                    serviceItems.addAll(resultBeans);
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(String cause) {
                // A failure only shows the cause as a toast and leaves the list unchanged.
                ToastUtil.showMessage(getApplicationContext(), cause);
            }
        }, true)
                .execute("CloudSeneschaln", JsonUtils2.toJson(map));
    }
}
