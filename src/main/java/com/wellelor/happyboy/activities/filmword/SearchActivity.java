/*
 * Shows search results for the "title" and "Source" extras from the intent and opens the one the
 * user taps. onCreate builds a nested JSON request and passes it to loadData, which sends it
 * through a SoapJsonTask that has this activity as its callback. onSuccess fills resultList, which
 * the SimpleAdapter shows by its "subTitle" key, and onFailure logs the error and shows a toast. A
 * tap opens either a web player page or LineActivity, chosen by the "play_withweb" flag in the
 * "film_play_setting" preferences. resultList, adapter and source are set in onCreate, and the
 * callbacks and the listener rely on that.
 */
package com.wellelor.happyboy.activities.filmword;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

public class SearchActivity extends BaseActivity implements JsonCallback {

    private final String tag = getClass().getName();
    private SimpleAdapter adapter;
    private String source;
    private List<Map<String, String>> resultList;
    private SoapJsonTask soapRequester;


    /**
     * Wraps content as the "JsonStr" property of an "Interface" request and executes it. The reply
     * comes back through this class's onSuccess or onFailure, because this activity is the
     * callback given to SoapJsonTask in onCreate.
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

    /**
     * "Data" holds a JSON array encoded as a string, so it is parsed a second time. Each element
     * must have both "Title" and "Url". A missing key throws JSONException, and only the rows
     * read before it are shown.
     */
    @Override
    public void onSuccess(JSONObject responseJSON) {
        AppUtils2.logWarning(tag, "返回:" + responseJSON);
        try {
            String content = responseJSON.getString("Data");
            JSONArray resultArray = new JSONArray(content);
            // The list is cleared before it is refilled, so a later response replaces the earlier
            // rows instead of being appended to them.
            if (resultList.size() != 0) {
                resultList.clear();
            }
            for (int i = 0; i < resultArray.length(); i++) {
                JSONObject searchResult = resultArray.getJSONObject(i);
                String subTitle = searchResult.getString("Title");
                String url = searchResult.getString("Url");
                Map<String, String> data = new HashMap<>();
                data.put("subTitle", subTitle);
                data.put("Url", url);
                resultList.add(data);

            }
            adapter.notifyDataSetChanged();

        } catch (JSONException e) {
            e.printStackTrace();
            adapter.notifyDataSetChanged();

        }

    }

    /**
     * JSONObject.quote wraps the value in double quotes and escapes characters such as quotes and
     * backslashes, and the substring drops the two outer quotes. For example, a"b becomes a\"b.
     */
    private static String escape(String value) {
        String quoted = JSONObject.quote(value);
        return quoted.substring(1, quoted.length() - 1);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_film_word);
        Intent intent = getIntent();
        String title = intent.getStringExtra("title");
        source = intent.getStringExtra("Source");
        setTitle(title);

        ListView listView = (ListView) findViewById(R.id.common_list_view);
        resultList = new ArrayList<>();
        adapter = new SimpleAdapter(this, resultList,
                R.layout.costom_textview, new String[]{"subTitle"},
                new int[]{R.id.costom_content_textview});
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);

        soapRequester = new SoapJsonTask(this, this);
        // The request is nested three levels deep. The outer Param is a string holding an object
        // whose Param is a string holding {Source, Content}. Each value must therefore survive
        // three JSON parses, so it is escaped three times. a"b becomes a\"b, then a\\\"b, then
        // a\\\\\\\"b.
        String content = "{\"Mode\":\"电视直播\",\"Param\":\"{\\\"Mode\\\":\\\"搜索\\\",\\\"Param\\\":\\\"{\\\\\\\"Source\\\\\\\":\\\\\\\"" + escape(escape(escape(source))) + "\\\\\\\",\\\\\\\"Content\\\\\\\":\\\\\\\"" + escape(escape(escape(title))) + "\\\\\\\"}\\\"}\"}";
        loadData(content);


    }

    /**
     * The listener is created when the object is constructed, before onCreate, but it only runs
     * after onCreate has registered it and filled resultList and source.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Map<String, String> item = resultList.get(position);
            SharedPreferences preferences = getSharedPreferences("film_play_setting", Context.MODE_PRIVATE);
            // When the flag has never been saved it defaults to false, so the tap goes to
            // LineActivity.
            boolean playWithWeb = preferences.getBoolean("play_withweb", false);
            if (playWithWeb) {

                try {
                    // Both query values are URL-encoded here. UTF-8 is a charset every Java platform must
                    // support, so the catch is not expected to run.
                    String Url = "http://player.example:9009/TV/Play?Url=" + URLEncoder.encode(item.get("Url"), "UTF-8") + "&Title=" + URLEncoder.encode(source, "UTF-8");
                    Intent playIntent = new Intent(SearchActivity.this, WebPlayerActivty.class);
                    playIntent.putExtra("url", Url);
                    startActivity(playIntent);

                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            } else {
                // The row's title and Url are passed on, together with the Source this search was
                // made with.
                Intent intent = new Intent(SearchActivity.this, LineActivity.class);
                intent.putExtra("title", item.get("subTitle"));
                intent.putExtra("Url", item.get("Url"));
                intent.putExtra("Source", source);
                startActivity(intent);
            }


        }
    };
}
