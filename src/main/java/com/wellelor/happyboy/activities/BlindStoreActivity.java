/*
 * Shows a two-level list of blind news loaded over a SOAP call, with the same activity used for
 * both levels. The "source" Intent extra is read in readIntentArguments and stored in mode, which
 * picks the request: sources 0 to 2 ask GetNewsType with that mode, and source 3 asks GetNewsList
 * for the "typeid" extra. onSuccess parses the "Results" JSON into items and sets a fresh
 * NewsAdapter, which reads items and mode to build each row. Tapping a type row reopens this
 * activity with source 3 and the row's Id, and tapping a news row opens ReaderActivity with the
 * news text.
 */
package com.wellelor.happyboy.activities;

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
import com.wellelor.happyboy.activities.user.UserSettings;
import com.wellelor.happyboy.model.BlindNewsList;
import com.wellelor.happyboy.model.BlindNewsType;
import com.wellelor.happyboy.util.JsonUtils;

import app.remote.SoapAudioTask;
import app.util.AppHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

public class BlindStoreActivity extends BaseActivity implements
        SoapAudioTask.SoapAudioListener, AdapterView.OnItemClickListener {
    private ListView listView;
    private List<Map<String, String>> items = new ArrayList<Map<String, String>>();
    /**
     * Holds the source extra and stays -1 when the Intent has no extras. It also decides the row
     * text in NewsAdapter and the branch taken in onItemClick.
     */
    private int mode = -1;
    private static final int BLIND_NEWS_SECRETARY = 0;
    private static final int BLIND_NEWS_MASSEUR = 1;
    private static final int BLIND_NEWS_EDUCATION = 2;
    private static final int BLIND_NEWS_CONTENT = 3;

    /**
     * 加载盲人新闻数据
     *
     * @param method 方法名称
     * @param type   数据类型
     */
    private void requestData(final String method, final int type) {
        // Stays null when method matches neither name, and the task still runs with that null
        // parameter.
        String param = null;
        if ("GetNewsType".equals(method)) {
            BlindNewsType blindNewsType = new BlindNewsType();
            // Without a logged-in user, empty strings are sent as the credentials.
            blindNewsType.setUserId(UserSettings.userInfo == null ? "" : UserSettings.userInfo.getUserId());
            blindNewsType.setPasswd(UserSettings.userInfo == null ? "" : UserSettings.userInfo.getPasswd());
            // For GetNewsType the type is the source value itself: 0, 1 or 2.
            blindNewsType.setMode(type);
            param = JsonUtils.toJson(blindNewsType);
        } else if ("GetNewsList".equals(method)) {
            BlindNewsList blindNewsList = new BlindNewsList();
            blindNewsList.setUserId(UserSettings.userInfo == null ? "" : UserSettings.userInfo.getUserId());
            blindNewsList.setPasswd(UserSettings.userInfo == null ? "" : UserSettings.userInfo.getPasswd());
            // For GetNewsList the type is the typeid extra, which is -1 when absent.
            blindNewsList.setTypeId(type);
            param = JsonUtils.toJson(blindNewsList);
        }

        // This activity is passed as the listener, so the reply comes back through onSuccess or
        // onFailure.
        SoapAudioTask task = new SoapAudioTask(
                this, this, true);
        task.execute(method, param, "");
    }

    /**
     * 得到Intent传的参数
     */
    private void readIntentArguments() {
        Bundle extras = this.getIntent().getExtras();
        if (extras != null) {
            String method = null;
            int type = 0;
            // An absent source reads as -1 and falls to the default branch.
            int source = extras.getInt("source", -1);
            // For example, source 1 gives GetNewsType with type 1, and source 3 gives GetNewsList
            // with the typeid carried by the Intent.
            switch (source) {
                case BLIND_NEWS_SECRETARY:
                    method = "GetNewsType";
                    type = 0;
                    break;
                case BLIND_NEWS_MASSEUR:
                    method = "GetNewsType";
                    type = 1;
                    break;
                case BLIND_NEWS_EDUCATION:
                    method = "GetNewsType";
                    type = 2;
                    break;
                case BLIND_NEWS_CONTENT:
                    method = "GetNewsList";
                    type = extras.getInt("typeid", -1);
                    break;
                default:
                    break;
            }
            // Set before the request starts. For an unknown source the mode is still stored, and
            // requestData gets a null method with type 0.
            setMode(source);
            requestData(method, type);
        }
    }

    @Override
    public void onMenuItemSelected(int itemId) {
    }

    @Override
    public void onFailure(final String message) {
        // 请求失败
    }

    @Override
    public void onSuccess(final SoapObject result) {
        // 请求成功
        String data = result.getProperty("Results").toString();
        if (data != null) {
            if (items != null)
                items.clear();
            // Each map parsed from the JSON becomes one row. The old rows are dropped first, so a
            // repeated reply replaces the list instead of appending to it.
            items.addAll(JsonUtils.jsonToListMap(data));
            // A new adapter is set for each reply, and since it reads items directly it shows the
            // current list.
            listView.setAdapter(new NewsAdapter());
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setTitle("盲友地盘");
        this.setContentView(R.layout.include_list);
        listView = (ListView) findViewById(R.id.include_listview);
        readIntentArguments();
        listView.setOnItemClickListener(this);
        // Only the news-list level gets the loading text for accessibility.
        if (this.getMode() == BLIND_NEWS_CONTENT)
            AppHelper.setAccessibilityText(listView, "加载中");
    }

    /**
     * 内嵌适配器
     */
    private class NewsAdapter extends BaseAdapter {
        // 设置信息框布局适配器
        private LayoutInflater inflater;

        public NewsAdapter() {
            inflater = LayoutInflater.from(getActivity());
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Map<String, String> getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // 优化获得view

            ViewHolder holder = null;
            // Stays null in the content mode, where Title and Creater are used instead.
            String nameKey = null;

            if (convertView == null) {
                // findViewById会消耗较多系统资源，故首先实例化一个ViewHolder对象，并将此值保留返回给convertView
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.costom_textview, null);

                holder.textView = (TextView) convertView
                        .findViewById(R.id.costom_content_textview);
                convertView.setTag(holder);
            } else {
                // 取出ViewHolder对象
                holder = (ViewHolder) convertView.getTag();
            }
            // The three type modes show the TypeName column.
            switch (getMode()) {
                case BLIND_NEWS_SECRETARY:
                case BLIND_NEWS_MASSEUR:
                case BLIND_NEWS_EDUCATION:
                    nameKey = "TypeName";
                    break;
                default:
                    break;
            }
            StringBuffer text = new StringBuffer();

            // A news row shows two lines: Title "A" and Creater "B" give "A" on the first line and
            // the author label followed by "B" on the second.
            if (getMode() == BLIND_NEWS_CONTENT) {
                text.append(getItem(position).get("Title"));
                text.append("\n作者:");
                text.append(getItem(position).get("Creater"));
            } else
                text.append(getItem(position).get(nameKey));
            holder.textView.setText(text.toString());

            return convertView;
        }

        class ViewHolder {
            TextView textView;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Drilling down reuses this activity, so the next level is another instance of it.
        Intent intent = new Intent(BlindStoreActivity.this,
                BlindStoreActivity.class);
        switch (getMode()) {
            case BLIND_NEWS_SECRETARY:
            case BLIND_NEWS_MASSEUR:
            case BLIND_NEWS_EDUCATION:
                intent.putExtra("source", BLIND_NEWS_CONTENT);
                // The type's Id is parsed as an int, and a non-numeric Id makes parseInt throw.
                intent.putExtra("typeid",
                        Integer.parseInt(items.get(position).get("Id")));
                startActivity(intent);
                break;
            case BLIND_NEWS_CONTENT:
                Intent read = new Intent(BlindStoreActivity.this,
                        ReaderActivity.class);
                // The reader gets the news body under Msg, with Type set to 1.
                read.putExtra("Msg",
                        items.get(position).get("NewsContent"));
                read.putExtra("Type", 1);
                startActivity(read);
                break;
            default:
                // Any other mode forwards the row position as source, so positions 0 to 3 map onto
                // the four modes.
                intent.putExtra("source", position);
                startActivity(intent);
                break;
        }
    }

    /**
     * @return the mode
     */
    public int getMode() {
        return mode;
    }

    /**
     * @param mode the mode to set
     */
    public void setMode(final int mode) {
        this.mode = mode;
    }
}
