/*
 * Shows a paged list of board posts in one of two modes chosen by the "type" extra. Without it,
 * the screen lists the posts of the BbsSectionBean passed as "data"; with it, the screen runs a
 * keyword search. loadPosts builds the request path from the mode, section id and page, and
 * BbsRequestTask calls back onSuccess or onError here. onSuccess appends the parsed page to posts,
 * which PostAdapter displays. Scrolling to the last row requests the next page until totalPages is
 * reached, a new search resets paging, and the title-bar menu, rebuilt on each resume, offers
 * login or publishing.
 */
package com.wellelor.happyboy.activities.bbs;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.wellelor.boyinfo.R;
import com.wellelor.happyboy.activities.bbs.beans.BbsPostListBean;
import com.wellelor.happyboy.activities.bbs.beans.BbsPostPageBean;
import com.wellelor.happyboy.activities.bbs.beans.BbsPostPageListBean;
import com.wellelor.happyboy.activities.bbs.beans.BbsSectionBean;
import com.wellelor.happyboy.activities.user.UserLoginActivity;
import com.wellelor.happyboy.activities.user.UserSettings;
import com.wellelor.lib.activity.BaseActivity;
import com.wellelor.lib.beans.MenuBean;

import app.calendar.ToastUtils;

import app.util.JsonUtils2;

import menu.ActionMenuHelper;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * 帖子列表
 */
public class BbsPostListActivity extends BaseActivity implements BbsRequestTask.ResultCallback,
        AbsListView.OnScrollListener, View.OnClickListener {
    private ListView listView;
    private LinearLayout searchLayout;
    private EditText searchEdit;
    private Button searchButton;

    private BbsSectionBean section;

    private BbsRequestTask requestTask;
    private PostAdapter adapter;

    /**
     * Holds every loaded page in order; only a new search clears it.
     */
    private ArrayList<BbsPostPageListBean> posts = new ArrayList<>();

    /**
     * page is the 1-based number sent as pageNum; totalPages stays 0 until a response arrives,
     * which keeps onScrollStateChanged from paging before the first load.
     */
    private int page = 1;
    private int totalPages = 0;
    /**
     * Last visible row captured when each load starts; it is -1 while the list is empty, and
     * onSuccess sends its delayed hover event only when it was above 0.
     */
    private int lastVisiblePosition = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        bindBackButton();
        setContentView(R.layout.activity_bbs_post_list);

        searchLayout = (LinearLayout)findViewById(R.id.ll_search);
        searchEdit = (EditText)findViewById(R.id.et_search_key);
        searchButton = (Button)findViewById(R.id.bt_search);
        searchButton.setOnClickListener(this);

        listView = (ListView) findViewById(R.id.common_list_view);

        adapter = new PostAdapter(this);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(BbsPostListActivity.this.getActivity(), BbsPostDetailActivity.class);
                // The tapped post object is passed whole as a Serializable extra.
                intent.putExtra("data", (Serializable) posts.get(position));
                startActivity(intent);
            }
        });
        listView.setOnScrollListener(this);

        // section is only assigned in this branch and stays null in search mode. setupMenu returns
        // early for search, and onSuccess checks for null.
        if (TextUtils.isEmpty(getIntent().getStringExtra("type"))) {
            searchLayout.setVisibility(View.GONE);
            section = (BbsSectionBean)getIntent().getSerializableExtra("data");
            // In this mode the "data" extra must be a non-null BbsSectionBean, since its name is
            // read here and its id in loadPosts.
            setTitle(section.name);
            loadPosts();
        } else {
            searchLayout.setVisibility(View.VISIBLE);

            setTitle("搜索");

            //自动弹出键盘
            new Handler(){
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);

                    searchEdit.setFocusable(true);
                    searchEdit.setFocusableInTouchMode(true);
                    searchEdit.requestFocus();
                    InputMethodManager imm = (InputMethodManager)searchEdit.getContext().
                            getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(searchEdit, 0);
                }
            }.sendEmptyMessageDelayed(0, 300);

            searchEdit.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Only the key-up of Enter runs the search, so one press searches once;
                    // returning false lets the field still handle the key.
                    if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction()==KeyEvent.ACTION_UP){
                        onClick(searchButton);
                    }
                    return false;
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Cancels a load that may still be running.
        if (requestTask != null) {
            requestTask.cancel(true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        setupMenu();
    }

    @Override
    public void onClick(View v) {
        // The search button and Enter in the search field. A new search restarts at page 1 and
        // clears the shown results before loading.
        if (requestTask != null) {
            requestTask.cancel(true);
        }
        page = 1;
        totalPages = 0;
        posts.clear();
        adapter.notifyDataSetChanged();
        loadPosts();
    }

    private void loadPosts() {
        // Recorded before the new page is appended, for the check in onSuccess.
        lastVisiblePosition = listView.getLastVisiblePosition();

        String url = null;
        String keyword = searchEdit.getText().toString();
        requestTask = new BbsRequestTask(this, this);
        //不带搜索type
        if (TextUtils.isEmpty(getIntent().getStringExtra("type")) && TextUtils.isEmpty(keyword)) {
            // Negative ids are fixed listings with their own paths, and any other id is a real
            // section; e.g. id 7 on page 3 gives "/section/7?pageSize=20&pageNum=3".
            switch (section.id) {
                case -1: //最新帖子
                    url = "/post/new";
                    break;
                case -2: //最新回复
                    url = "/post/new-reply";
                    break;
                case -3: //精华帖
                    url="/post/essence";
                    break;
                case -4: //热点帖
                    url ="/post/hot";
                    break;
                default:
                    url = "/section/" + section.id;
                    break;
            }
            url += "?pageSize=20&pageNum=" + page;
        } else { //带参搜索
            try {
                String staff = searchEdit.getText().toString();
                // An empty keyword shows a toast and sends nothing; the unexecuted task created
                // above still replaces requestTask.
                if (TextUtils.isEmpty(staff)) {
                    ToastUtils.showLongToast(getActivity(), "请输入搜索关键字");
                    return;
                }
                // The keyword is URL-encoded as UTF-8, so spaces become '+' and non-ASCII
                // characters become percent-escapes.
                url = "/post/search?keyword=" + URLEncoder.encode(staff, "utf-8")
                        + "&pageSize=20&pageNum=" + page;
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        // url stays null only when encoding throws, and then no request is made.
        if (url != null) {
            requestTask.execute(url);
        }
    }

    private void setupMenu() {
        // Search mode gets no menu; section is null there and is read by the menu click below.
        if (!TextUtils.isEmpty(getIntent().getStringExtra("type"))) {
            return;
        }

        MenuBean menu = new MenuBean();
        String token = UserSettings.getBbsUserToken(this);
        // The label reflects the token at resume time, and onResume calls this again, so coming
        // back from login changes it to publishing.
        menu.setTitle(TextUtils.isEmpty(token) ? "登录" : "发帖");
        getTitleBar().clearMenus();
        getTitleBar().addMenu(menu);
        getTitleBar().setOnMenuClickListener(new ActionMenuHelper.MenuItemClickListener() {
            @Override
            public void onMenuClick(View view, int menuType) {
                // The token is read again at click time, so the action follows the current login
                // state even if the label is stale.
                String token = UserSettings.getBbsUserToken(getApplicationContext());
                if (TextUtils.isEmpty(token)) {
                    startActivity(new Intent(BbsPostListActivity.this.getActivity(), UserLoginActivity.class));
                } else {
                    Intent intent = new Intent(BbsPostListActivity.this.getActivity(), BbsPublishPostActivity.class);
                    intent.putExtra("section", section.name);
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    public void onSuccess(Object data, String msg) {
        String json = JsonUtils2.toJson(data);

        // Real sections (id 0 or above) answer with BbsPostListBean, which wraps the page and
        // carries the section name used to retitle the screen; the fixed listings and search,
        // where section is null, answer with a bare BbsPostPageBean.
        if (section != null && section.id >= 0) { //具体板块点击进来
            BbsPostListBean postList = JsonUtils2.fromJson(json, BbsPostListBean.class);
            if (postList != null) {
                totalPages = postList.postPage.pages;
                setTitle(postList.name);

                posts.addAll(postList.postPage.list);
                adapter.notifyDataSetChanged();
            }
        } else { //点击全部、精华、热点进来
            BbsPostPageBean postPage = JsonUtils2.fromJson(json, BbsPostPageBean.class);
            if (postPage != null) {
                totalPages = postPage.pages;

                posts.addAll(postPage.list);
                adapter.notifyDataSetChanged();
            }
        }

        // Tests the accumulated list, so an empty later page after earlier results shows no toast.
        if (posts.size() == 0) {
            ToastUtils.showLongToast(getApplicationContext(), "暂时没有数据");
        } else if (lastVisiblePosition > 0) {
            // After appending to a list that already had rows showing, a hover accessibility event
            // is sent from the first visible child 200 ms later.
            new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);

                    if (listView.getChildAt(0) != null) {
                        listView.getChildAt(0).sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_HOVER_ENTER);
                    }
                }
            }.sendEmptyMessageDelayed(0, 200);
        }
    }

    @Override
    public void onError(int code, String msg) {
        ToastUtils.showLongToast(this, msg);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState==AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
            // Paging fires only when scrolling stops with the last row visible and more pages
            // remain; e.g. with totalPages 3, pages 2 and 3 load on two such stops, then loading
            // stops.
            if (listView.getLastVisiblePosition()==listView.getCount()-1){
                if (page < totalPages) {
                    page++;
                    loadPosts();
                }
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    /**
     * Inner class reading posts directly; rows are recycled and keep their views in a holder
     * stored as the tag.
     */
    public class PostAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        public PostAdapter(Context context) {
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            PostViewHolder holder = null;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_notice, null);
                holder = new PostViewHolder();
                convertView.setTag(holder);

                holder.titleView = (TextView) convertView.findViewById(R.id.item_notice_title);
                holder.timeView = (TextView) convertView.findViewById(R.id.item_notice_time);
            } else {
                holder = (PostViewHolder) convertView.getTag();
            }

            BbsPostPageListBean post = posts.get(position);
            if (post != null) {
                holder.titleView.setText(post.title);
                // Author, publish time, then view and reply counts, each on its own line.
                holder.timeView.setText("作者：" + post.userName + ",\n" + "发表时间：" + post.createTime + ","
                        + "\n" + post.viewCount + " 次阅读  " + post.replyCount + " 条回复  ");
            }

            return convertView;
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
            // The row id is just the position.
            return position;
        }

        class PostViewHolder {
            TextView titleView;
            TextView timeView;
        }
    }
}
