/*
 * Fetches a list of source names from the same SOAP "Interface" endpoint and shows one row per
 * name. Tapping a row opens DetailSubActivity with that name as its "title" extra. The request is
 * fixed and built once in onCreate, and nothing is read from the intent.
 */
package com.wellelor.happyboy.activities.filmword;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.wellelor.boyinfo.R;
import com.wellelor.happyboy.activities.BaseActivity;

import app.remote.JsonCallback;
import app.remote.SoapJsonTask;
import app.util.AppUtils2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

public class SubDetailActivity extends BaseActivity implements JsonCallback {

    private final String tag = getClass().getName();
    private SimpleAdapter adapter;
    private List<Map<String, String>> resultList;
    private SoapJsonTask soapRequester;


    /**
     * Sends content as the "JsonStr" property of an "Interface" request. The reply arrives in
     * onSuccess or onFailure, because this activity is the callback passed to SoapJsonTask.
     */
    private void loadData(String content) {

        AppUtils2.logWarning(tag, "获取数据参数：" + content);
        SoapObject request = soapRequester.newRequest("Interface");
        request.addProperty("JsonStr", content);
        soapRequester.execute(request);
    }

    @Override
    public void onMenuItemSelected(int optionID) {

    }

    @Override
    public void onFailure(String errorMsg) {
        AppUtils2.logWarning(tag, "返回错误:" + errorMsg);
        AppUtils2.showToast(this, errorMsg);

    }

    @Override
    public void onSuccess(JSONObject responseJSON) {
        AppUtils2.logWarning(tag, "返回:" + responseJSON);
        try {
            // "Data" is a string holding a JSON array, so it is parsed again. Each element's
            // "Source" value becomes the text of one row.
            String content = responseJSON.getString("Data");
            JSONArray resultArray = new JSONArray(content);
            if (resultList.size() != 0) {
                resultList.clear();
            }
            for (int i = 0; i < resultArray.length(); i++) {
                JSONObject searchResult = resultArray.getJSONObject(i);
                String subTitle = searchResult.getString("Source");
                Map<String, String> data = new HashMap<>();
                data.put("subTitle", subTitle);
                resultList.add(data);

            }
            adapter.notifyDataSetChanged();

        } catch (JSONException e) {
            e.printStackTrace();
            adapter.notifyDataSetChanged();
            onFailure(e.getMessage());

        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_film_word);
        setTitle("在线视频");

        ListView listView = (ListView) findViewById(R.id.common_list_view);
        resultList = new ArrayList<>();
        adapter = new SimpleAdapter(this, resultList,
                R.layout.costom_textview, new String[]{"subTitle"},
                new int[]{R.id.costom_content_textview});
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);
        soapRequester = new SoapJsonTask(this, this);
        // Both values are constants containing no quotes or backslashes, so they are put into the
        // string without escaping. The result is
        // {"Mode":…,"Param":"{\"Mode\":\"<type>\",\"Param\":\"\"}"}.
        String type = "来源", param = "";
        String content = "{\"Mode\":\"电视直播\",\"Param\":\"{\\\"Mode\\\":\\\"" + type + "\\\"" + ",\\\"Param\\\":\\\"" + param + "\\\"}\"}";
        loadData(content);

    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // position indexes resultList directly, because the adapter shows that same list in
            // order.
            Map<String, String> item = resultList.get(position);
            String title = item.get("subTitle");

            Intent intent = new Intent(SubDetailActivity.this,DetailSubActivity.class);
            intent.putExtra("title",title);
            startActivity(intent);

        }
    };
}
