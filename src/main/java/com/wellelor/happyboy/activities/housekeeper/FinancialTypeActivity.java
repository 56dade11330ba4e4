/*
 * Shows every amount type from the server as a list of "name，kind" rows and launches
 * FinancialTypeEditActivity to create or edit one. Both launches use request code 1000, and
 * onActivityResult applies the outcome by result code: 1000 reloads the whole list, 1001 replaces
 * the edited row with the returned bean, and 1002 removes that row. The adapter shares the types
 * list itself, so each change is shown by calling notifyDataSetChanged after types is mutated.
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
import com.wellelor.happyboy.beans.PaymentTypeBean;
import com.google.gson.reflect.TypeToken;

import app.ui.ToastUtil;
import app.util.JsonUtils2;

import java.util.ArrayList;
import java.util.HashMap;

public class FinancialTypeActivity extends BaseActivity {
    /**
     * Backing list shared with the adapter; it is changed in place and never reassigned, so the
     * adapter keeps seeing its current contents.
     */
    private ArrayList<PaymentTypeBean> types = new ArrayList<>();
    private ListView listView;

    /**
     * Requests the full type list (GetAmountTypeList, Mode 0) with the user's credentials, or with
     * empty strings when no user info is loaded. A successful parse replaces the contents of
     * types, while a null result leaves the current rows as they are.
     */
    private void loadTypes() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("UserId", UserSettings.userInfo == null ? "" : UserSettings.userInfo.getUserId());
        map.put("Passwd", UserSettings.userInfo == null ? "" : UserSettings.userInfo.getPasswd());
        map.put("Mode", 0);
        HashMap<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("Mode", "GetAmountTypeList");
        paramsMap.put("Param", JsonUtils2.toJson(map));
        SoapInterfaceTask task = new SoapInterfaceTask(getActivity(), new SoapInterfaceTask.ResultCallback() {

            @Override
            public void onSuccess(String state,String message) {
                ArrayList<PaymentTypeBean> allTypes = JsonUtils2.fromJson(state, new TypeToken<ArrayList<PaymentTypeBean>>() {
                });
                if (allTypes != null){
                    types.clear();
                    types.addAll(allTypes);
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(String errorMsg) {
                ToastUtil.showMessage(getApplicationContext(), errorMsg);
            }
        }, true);

        task.execute("CloudSeneschaln", JsonUtils2.toJson(paramsMap));
    }

    /**
     * Created in initViews, which onCreate calls before loadTypes, so the load callback finds it
     * already set.
     */
    private PaymentTypeAdapter adapter;
    private void initViews() {
        findViewById(R.id.financial_new).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), FinancialTypeEditActivity.class);
                // "type_new" marks a create; the edit launch below passes "type_edit" with the
                // bean and its row position, and onActivityResult reads that position back to know
                // which row to replace or remove.
                intent.putExtra("type","type_new");
                getActivity().startActivityForResult(intent,1000);
            }
        });
        listView = (ListView) findViewById(R.id.common_list_view);
        adapter = new PaymentTypeAdapter(getActivity(),types);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), FinancialTypeEditActivity.class);
                intent.putExtra("data",types.get(position));
                intent.putExtra("position",position);
                intent.putExtra("type","type_edit");
                getActivity().startActivityForResult(intent,1000);
            }
        });
    }

    /**
     * Only request code 1000 is handled. A result without a "position" extra defaults to -1 and
     * changes nothing. For example, with position 3, result 1001 replaces row 3 with the returned
     * bean, and result 1002 removes row 3 and shifts the later rows up.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1000 && resultCode == 1000){
            loadTypes();
        }else if (requestCode == 1000 && resultCode == 1001){
            PaymentTypeBean typeBean = (PaymentTypeBean) data.getSerializableExtra("data");
            int position = data.getIntExtra("position",-1);
            if (position != -1){
                types.set(position,typeBean);
                adapter.notifyDataSetChanged();
            }
        }else if (requestCode == 1000 && resultCode == 1002){
            int position = data.getIntExtra("position",-1);
            if (position != -1){
                types.remove(position);
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("收支类型管理");
        setContentView(R.layout.activity_financial_type);

        initViews();
        loadTypes();
    }

    @Override
    public void onMenuItemSelected(int mode) {

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    class PaymentTypeAdapter extends BaseAdapter {
        class ViewHolder {
            TextView label;
        }

        private ArrayList<PaymentTypeBean> items = new ArrayList<>();
        private LayoutInflater inflater;

        /**
         * Keeps the caller's list reference, replacing the empty list from the field initializer,
         * so changes the activity makes to types appear here.
         */
        public PaymentTypeAdapter(Context context,
                                  ArrayList<PaymentTypeBean> arrayList) {
            items = arrayList;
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
            // Row ids are just positions, so they shift when a row is removed.
            return position;
        }

        /**
         * Reuses a recycled row and its ViewHolder when one is given, and inflates costom_textview
         * only for new rows. Mode 2 is labelled as payment ("支出") and every other mode as income
         * ("收入").
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.costom_textview, null);
                holder.label = (TextView) convertView
                        .findViewById(R.id.costom_content_textview);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            PaymentTypeBean item = (PaymentTypeBean) getItem(position);
            String mode = "收入";
            if (item.getMode() == 2) {
                mode = "支出";
            }
            holder.label.setText(item.getName() + "，" + mode);
            return convertView;
        }

    }
}
