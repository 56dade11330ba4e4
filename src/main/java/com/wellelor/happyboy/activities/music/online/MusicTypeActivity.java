/*
 * Shows one page at a time of audio listings fetched from a remote paged service, in one of three
 * modes picked by the intent's "type" extra: search results, a saved collection, or plain
 * browsing. onCreate wires the views and calls reload, which sends loadSearchResults or loadPage.
 * Their callbacks replace the shared albums list, update page state and controls, and refresh the
 * adapter. Tapping an item either opens a nested listing in a new instance of this screen or hands
 * the current page to PlaybackController. A long press offers favorites and downloads. The page,
 * albumPage, isPaging and requestJson fields carry state between loads, page buttons and playback.
 */
package com.wellelor.happyboy.activities.music.online;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.NumberKeyListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.wellelor.boyinfo.R;
import com.wellelor.happyboy.activities.BaseActivity;
import com.wellelor.happyboy.activities.bookstore.zhrsbookstore.NbsRequestTask;
import com.wellelor.happyboy.activities.music.AudioPlayerActivity;
import com.wellelor.happyboy.activities.music.bean.MusicAlbumBaseBean;
import com.wellelor.happyboy.activities.music.bean.MusicAlbumBean;
import com.wellelor.happyboy.activities.music.bean.MusicCollectionBean;
import com.wellelor.happyboy.activities.user.UserLoginActivity;
import com.wellelor.happyboy.activities.user.UserSettings;
import com.wellelor.happyboy.util.ChannelSubItem;
import com.wellelor.happyboy.util.JsonUtils;
import com.wellelor.lib.utils.AppUtils;

import app.calendar.NumberUtils;
import app.calendar.ToastUtils;
import app.music.MusicDownloadHelper;
import app.remote.HttpJsonTask;
import app.util.DialogHelper;
import app.util.JsonUtils2;
import app.util.PlaybackController;
import app.util.StringUtils2;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Listens to its own list taps, long presses and page buttons. Each listener reads the same page
 * state that the load callbacks write.
 */
public class MusicTypeActivity extends BaseActivity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, View.OnClickListener {

    /**
     * Built in onCreate and used only from the long-press menu for single and batch downloads.
     */
    private MusicDownloadHelper downloadManager;
    /**
     * Backs AlbumAdapter and holds only the current page. Each successful load clears it and
     * refills it from the response, so list indexes are always page-relative.
     */
    private ArrayList<MusicAlbumBean> albums = new ArrayList<>();
    private ListView listView;
    private MusicCollectionBean collection;
    /**
     * Last parsed response, null until the first load succeeds. onClick ignores the page controls
     * while it is null.
     */
    private MusicAlbumBaseBean albumPage;
    private Button upPageButton, nextPageButton;
    private TextView pageInfoView;
    private AlbumAdapter adapter;
    /**
     * requestJson is the JSON of the map last sent by loadPage. It is saved into collections so a
     * favorite can re-issue the same request later. position starts from the intent, and a search
     * response replaces it.
     */
    private String title, type, source, position, requestJson;
    /**
     * page is 1-based and is overwritten by the page number each response reports. interaction
     * defaults to 1 and goes up by one for each nested listing opened from here.
     */
    private int interaction, page = 1;
    /**
     * isPaging is only ever set to true in this class, by the step buttons. Once true, a
     * collection keeps the page the user chose and no longer auto-resumes playback.
     */
    private boolean isSearch, isCollect, isPaging;
    private NbsRequestTask currentRequest;
    private HttpJsonTask favoriteTask;

    /**
     * Saves one track as a mode-2 favorite, storing its list index and the current request JSON so
     * the exact page and item can be found again. The sign joins the site extra, site2, the site
     * extra with "3" appended, and tid. For example, site "a", site2 "b" and tid "7" give "aba37".
     */
    private void collectTrack(MusicAlbumBean musicAlbumBean, int index) {
        String site = getIntent().getStringExtra("site");
        String site2 = getIntent().getStringExtra("site2");
        String siteWith3 = getIntent().getStringExtra("site") + "3";
        String sign = site + site2 + siteWith3 + getIntent().getStringExtra("tid");
        MusicCollectionBean musicCollectionBean = new MusicCollectionBean();
        musicCollectionBean.userid = UserSettings.userInfo.getUserId();
        musicCollectionBean.passwd = UserSettings.userInfo.getPasswd();
        musicCollectionBean.mode = 2;
        musicCollectionBean.title = musicAlbumBean.getTitle();
        musicCollectionBean.seek = 0;
        // The description prefers datas, then falls back to data, and is empty when both are
        // empty. AlbumAdapter uses the same order for its row text.
        if (TextUtils.isEmpty(musicAlbumBean.getDatas()) && TextUtils.isEmpty(musicAlbumBean.getData())) {
            musicCollectionBean.desc = "";
        } else if (!TextUtils.isEmpty(musicAlbumBean.getDatas())) {
            musicCollectionBean.desc = musicAlbumBean.getDatas();
        } else {
            musicCollectionBean.desc = musicAlbumBean.getData();
        }
        musicCollectionBean.position = index;
        musicCollectionBean.source = source;
        // Only loadPage sets requestJson, so this holds whatever listing request was sent last.
        musicCollectionBean.data = requestJson;
        musicCollectionBean.sign = sign;
        musicCollectionBean.name = title;
        this.favoriteTask = new HttpJsonTask(this, new HttpJsonTask.HttpJsonListener() {
            @Override
            public void onError(int status, String msg) {
                ToastUtils.showLongToast(MusicTypeActivity.this.getApplicationContext(), msg);
            }

            @Override
            public void onSuccess(String data, String msg) {
                ToastUtils.showLongToast(MusicTypeActivity.this.getApplicationContext(), msg);
            }
        });
        // The server's message is shown whether the request succeeds or fails. Nothing else in
        // this screen changes.
        this.favoriteTask.execute(JsonUtils2.toJson(musicCollectionBean), "AddZhrsAudioFavorite");
    }

    /**
     * Saves the item as a mode-1 favorite. Unlike collectTrack, it stores the item's own JSON and
     * uses its tid as the sign rather than the request and index.
     */
    private void collectAlbum(MusicAlbumBean musicAlbumBean) {
        MusicCollectionBean musicCollectionBean = new MusicCollectionBean();
        musicCollectionBean.userid = UserSettings.userInfo.getUserId();
        musicCollectionBean.passwd = UserSettings.userInfo.getPasswd();
        musicCollectionBean.mode = 1;
        musicCollectionBean.source = source;
        musicCollectionBean.title = musicAlbumBean.getTitle();
        musicCollectionBean.seek = 0;
        if (TextUtils.isEmpty(musicAlbumBean.getDatas()) && TextUtils.isEmpty(musicAlbumBean.getData())) {
            musicCollectionBean.desc = "";
        } else if (!TextUtils.isEmpty(musicAlbumBean.getDatas())) {
            musicCollectionBean.desc = musicAlbumBean.getDatas();
        } else {
            musicCollectionBean.desc = musicAlbumBean.getData();
        }
        musicCollectionBean.data = JsonUtils2.toJson(musicAlbumBean);
        musicCollectionBean.sign = StringUtils2.toPlainString(musicAlbumBean.getTid());
        musicCollectionBean.name = musicAlbumBean.getTitle();
        this.favoriteTask = new HttpJsonTask(this, new HttpJsonTask.HttpJsonListener() {
            @Override
            public void onError(int status, String msg) {
                ToastUtils.showLongToast(MusicTypeActivity.this.getApplicationContext(), msg);
            }

            @Override
            public void onSuccess(String data, String msg) {
                ToastUtils.showLongToast(MusicTypeActivity.this.getApplicationContext(), msg);
            }
        });
        this.favoriteTask.execute(JsonUtils2.toJson(musicCollectionBean), "AddZhrsAudioFavorite");
    }

    /**
     * Returns false and shows a "not supported" toast for three named sources, and true for every
     * other source, including an empty or null one. Both download actions in the long-press menu
     * check it first.
     */
    private boolean canDownload() {
        if (!TextUtils.isEmpty(source) && (source.equals("悦听世界") || source.equals("虾米音乐") || source.equals("网易云音乐"))) {
            ToastUtils.showLongToast(getApplicationContext(), "当前不支持下载");
            return false;
        }
        return true;
    }

    /**
     * The playlist is built from the current page only, so index points into albums, not into the
     * full result set.
     */
    private void playList(int index) {
        ArrayList<ChannelSubItem> items = new ArrayList<>();
        for (int i = 0; i < this.albums.size(); i++) {
            MusicAlbumBean musicAlbumBean = this.albums.get(i);
            // This sets the site extra on each shared album bean, so later long-press downloads
            // that read getSite see the same value.
            musicAlbumBean.setSite(getIntent().getStringExtra("site"));
            ChannelSubItem channelSubItem = new ChannelSubItem();
            // Each playlist entry is keyed by the item's tid and carries the whole item as JSON in
            // its category, so the player can rebuild the item.
            channelSubItem.setLink(StringUtils2.toPlainString(musicAlbumBean.getTid()));
            channelSubItem.setLocked(true);
            channelSubItem.setSource(source);
            channelSubItem.setTitle(musicAlbumBean.getTitle());
            channelSubItem.setCategory(JsonUtils2.toJson(musicAlbumBean));
            items.add(channelSubItem);
        }
        // In a collection, the list index and the current request are written back into the
        // collection before it becomes the collection JSON. The JSON then carries the resume point,
        // and playback starts at the stored seek.
        if (this.isCollect) {
            this.collection.position = index;
            this.collection.data = this.requestJson;
            PlaybackController.getInstance().setCollectionJson(JsonUtils2.toJson(this.collection));
            PlaybackController.getInstance().playList(getApplicationContext(), items, index, this.collection.seek);
            return;
        }
        // Outside collections, playback starts from zero and the collection JSON is cleared. No
        // earlier collection's resume data stays attached.
        PlaybackController.getInstance().seek(0L);
        PlaybackController.getInstance().setCollectionJson(null);
        PlaybackController.getInstance().playListAt(getApplicationContext(), items, index);
    }

    /**
     * Builds the listing request and sends it. In collect mode it reuses the saved request map;
     * otherwise it builds a fresh one from intent extras. It stores the map as requestJson before
     * sending. The callback fills the page and, when a collection is first opened, resumes
     * playback.
     */
    public void loadPage() {
        HashMap hashMap;
        if (this.isCollect) {
            // A collection needs a "collection_data" extra whose data is a request map holding
            // "page" as a string. Integer.parseInt throws if that value is missing or not a
            // number.
            this.collection = (MusicCollectionBean) getIntent().getSerializableExtra("collection_data");
            hashMap = JsonUtils.jsonToHashMap(this.collection.data);
            // Only the timestamp is refreshed, so every other saved parameter goes out unchanged.
            hashMap.put("time", NbsRequestTask.nowSeconds());
            // On first open, the page comes from the saved request. After a page button, the page
            // the user chose wins. The page-jump dialog does not set isPaging.
            if (!this.isPaging) {
                this.page = Integer.parseInt((String) hashMap.get("page"));
            }
            hashMap.put("page", Integer.valueOf(this.page));
        } else {
            hashMap = new HashMap();
            String requestClass = getIntent().getStringExtra("class");
            // If the class extra is missing, it becomes "data". A nested listing opened from
            // search passes "search" here, which adds post_typeid1 below.
            if (TextUtils.isEmpty(requestClass)) {
                requestClass = "data";
            }
            hashMap.put("application", "klby");
            hashMap.put("version", AppUtils.getVerName(this));
            hashMap.put("position", NbsRequestTask.urlEncode(this.position));
            hashMap.put("interaction", Integer.valueOf(this.interaction));
            if (!TextUtils.isEmpty(requestClass) && requestClass.equals("search")) {
                hashMap.put("post_typeid1", getIntent().getStringExtra("post_typeid1"));
            }
            hashMap.put("window", "yssj");
            hashMap.put("tid", NbsRequestTask.urlEncode(getIntent().getStringExtra("tid")));
            hashMap.put("device", "android");
            hashMap.put("time", NbsRequestTask.nowSeconds());
            hashMap.put("page", Integer.valueOf(this.page));
            hashMap.put("class", requestClass);
            hashMap.put("site", getIntent().getStringExtra("site"));
            hashMap.put("site2", getIntent().getStringExtra("site2"));
            hashMap.put("site3", getIntent().getStringExtra("site3"));
            hashMap.put("selected", 0);
        }
        // Added in both branches, so saved and fresh requests alike carry it.
        hashMap.put("interface_class", 2);
        this.currentRequest = new NbsRequestTask(this, new NbsRequestTask.NbsRequestCallback() {
            @Override
            public void onSuccess(String json, String msg) {
                MusicTypeActivity.this.albumPage = JsonUtils2.fromJson(json, MusicAlbumBaseBean.class);
                // If the response cannot be parsed, the list, page and controls keep their
                // previous state.
                if (MusicTypeActivity.this.getAlbumPage() == null) {
                    return;
                }
                MusicTypeActivity.this.page = MusicTypeActivity.this.getAlbumPage().getPage();
                // The step buttons and page label only show when there is more than one page. For
                // example, max_page 1 hides all three.
                MusicTypeActivity.this.pageInfoView.setVisibility(MusicTypeActivity.this.getAlbumPage().getMax_page() > 1 ? View.VISIBLE : View.GONE);
                MusicTypeActivity.this.getNextPageButton().setVisibility(MusicTypeActivity.this.getAlbumPage().getMax_page() > 1 ? View.VISIBLE : View.GONE);
                MusicTypeActivity.this.getUpPageButton().setVisibility(MusicTypeActivity.this.getAlbumPage().getMax_page() > 1 ? View.VISIBLE : View.GONE);
                MusicTypeActivity.this.pageInfoView.setVisibility(MusicTypeActivity.this.getAlbumPage().getMax_page() > 1 ? View.VISIBLE : View.GONE);
                MusicTypeActivity.this.pageInfoView.setText(MusicTypeActivity.this.getString(R.string.page_show, MusicTypeActivity.this.getCurrentPage(), MusicTypeActivity.this.getAlbumPage().getMax_page()));
                // The list is cleared and refilled before notifying the adapter, so the list never
                // mixes rows from two pages.
                MusicTypeActivity.this.albums.clear();
                MusicTypeActivity.this.albums.addAll(MusicTypeActivity.this.getAlbumPage().getList());
                MusicTypeActivity.this.adapter.notifyDataSetChanged();
                if (MusicTypeActivity.this.isCollect) {
                    // For a collection, the source saved with the favorite replaces the one from
                    // the intent, and canDownload and the download paths then use it.
                    MusicTypeActivity.this.source = MusicTypeActivity.this.collection.source;
                    // Opening a saved collection resumes playback at its stored item and seek position.
                    if (!MusicTypeActivity.this.isPaging()) {
                        // The selection is only moved when the stored index fits the page, but
                        // playList is called either way with the stored position.
                        if (MusicTypeActivity.this.collection.position < MusicTypeActivity.this.albums.size()) {
                            MusicTypeActivity.this.listView.setSelection(MusicTypeActivity.this.collection.position);
                        }
                        MusicTypeActivity.this.playList(MusicTypeActivity.this.collection.position);
                        PlaybackController.getInstance().seek(MusicTypeActivity.this.collection.seek);
                        // This runs after playList, so it replaces the collection JSON set there
                        // with the collection as passed in the intent.
                        PlaybackController.getInstance().setCollectionJson(JsonUtils2.toJson(MusicTypeActivity.this.getIntent().getSerializableExtra("collection_data")));
                        return;
                    } else if (MusicTypeActivity.this.albums.size() > 0) {
                        MusicTypeActivity.this.listView.setSelection(0);
                        return;
                    } else {
                        return;
                    }
                }
                // In browse and search-opened listings, the source comes from the "Source" extra
                // and is passed on to nested screens.
                MusicTypeActivity.this.source = MusicTypeActivity.this.getIntent().getStringExtra("Source");
                if (MusicTypeActivity.this.albums.size() > 0) {
                    MusicTypeActivity.this.listView.setSelection(0);
                }
            }

            @Override
            public void onFailure(int status, String msg) {
                ToastUtils.showLongToast(MusicTypeActivity.this.getActivity(), msg);
            }
        }, true, false);
        // Saved before the request runs, with the page in effect for this call, so favorites made
        // from this page record the request that produced it.
        this.requestJson = JsonUtils2.toJson(hashMap);
        // The request receives the query string built from the map, the class value, and the same
        // map as JSON.
        this.currentRequest.execute(NbsRequestTask.buildQuery(hashMap), hashMap.get("class").toString(), JsonUtils2.toJson(hashMap));
    }

    /**
     * Sends a keyword search, using the tid extra as post_typeid1 and the URL-encoded key extra as
     * the keyword. It does not set requestJson and does not move the list selection.
     */
    public void loadSearchResults() {
        HashMap hashMap = new HashMap();
        hashMap.put("application", "klby");
        hashMap.put("version", AppUtils.getVerName(this));
        hashMap.put("interaction", Integer.valueOf(this.interaction));
        hashMap.put("window", "yssj");
        hashMap.put("device", "android");
        hashMap.put("class", "search");
        hashMap.put("page", Integer.valueOf(this.page));
        hashMap.put("post_typeid1", getIntent().getStringExtra("tid"));
        hashMap.put("keyword", NbsRequestTask.urlEncode(getIntent().getStringExtra("key")));
        hashMap.put("site", getIntent().getStringExtra("site"));
        hashMap.put("time", NbsRequestTask.nowSeconds());
        hashMap.put("interface_class", 2);
        this.currentRequest = new NbsRequestTask(this, new NbsRequestTask.NbsRequestCallback() {
            @Override
            public void onSuccess(String json, String msg) {
                MusicTypeActivity.this.albumPage = JsonUtils2.fromJson(json, MusicAlbumBaseBean.class);
                if (MusicTypeActivity.this.getAlbumPage() == null) {
                    return;
                }
                // The response's position replaces the field, so nested listings opened from the
                // results carry it in their "position" extra.
                MusicTypeActivity.this.position = MusicTypeActivity.this.getAlbumPage().getPosition();
                MusicTypeActivity.this.page = MusicTypeActivity.this.getAlbumPage().getPage();
                // Only the page label's visibility is updated here. The step buttons keep whatever
                // visibility their layout gives them.
                MusicTypeActivity.this.pageInfoView.setVisibility(MusicTypeActivity.this.getAlbumPage().getMax_page() > 1 ? View.VISIBLE : View.GONE);
                MusicTypeActivity.this.pageInfoView.setText(MusicTypeActivity.this.getString(R.string.page_show, MusicTypeActivity.this.getCurrentPage(), MusicTypeActivity.this.getAlbumPage().getMax_page()));
                MusicTypeActivity.this.albums.clear();
                MusicTypeActivity.this.albums.addAll(MusicTypeActivity.this.getAlbumPage().getList());
                MusicTypeActivity.this.adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(int status, String msg) {
                ToastUtils.showLongToast(MusicTypeActivity.this.getActivity(), msg);
            }
        }, true, false);
        this.currentRequest.execute(NbsRequestTask.buildQuery(hashMap), hashMap.get("class").toString(), JsonUtils2.toJson(hashMap));
    }

    /**
     * Shows the albums page as two-line text rows. Row ids are just their indexes.
     */
    private class AlbumAdapter extends BaseAdapter {
        private LayoutInflater inflater = LayoutInflater.from(MusicTypeActivity.this.getActivity());

        public AlbumAdapter() {
        }

        @Override
        public int getCount() {
            return MusicTypeActivity.this.albums.size();
        }

        @Override
        public MusicAlbumBean getItem(int index) {
            return MusicTypeActivity.this.albums.get(index);
        }

        @Override
        public long getItemId(int index) {
            return (long) index;
        }

        @Override
        public View getView(int index, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            // Rows are inflated once and then reused through the ViewHolder tag, so each call only
            // sets text.
            if (view == null) {
                viewHolder = new ViewHolder();
                view = this.inflater.inflate(R.layout.costom_textview, null);
                viewHolder.textView = (TextView) view.findViewById(R.id.costom_content_textview);
                viewHolder.textView.setLines(2);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            String data = getItem(index).getData();
            String datas = getItem(index).getDatas();
            // Each row shows the title with HTML stripped, plus datas if it is present, otherwise
            // data, separated by one space.
            if (TextUtils.isEmpty(datas) && TextUtils.isEmpty(data)) {
                viewHolder.textView.setText(StringUtils2.stripHtml(getItem(index).getTitle()));
            } else if (!TextUtils.isEmpty(datas)) {
                viewHolder.textView.setText(StringUtils2.stripHtml(getItem(index).getTitle()) + " " + StringUtils2.stripHtml(datas));
            } else {
                viewHolder.textView.setText(StringUtils2.stripHtml(getItem(index).getTitle()) + " " + StringUtils2.stripHtml(data));
            }
            return view;
        }

        class ViewHolder {
            TextView textView;

            ViewHolder() {
            }
        }
    }

    /**
     * Picks the request that matches the mode set in onCreate. The page buttons and the page-jump
     * dialog call it after changing page.
     */
    public void reload() {
        if (this.isSearch) {
            loadSearchResults();
        } else {
            loadPage();
        }
    }

    /**
     * Needs albumPage to be non-null for the hint and range check. It is only opened from onClick,
     * which checks that first.
     */
    public void showPageJumpDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final EditText editText = new EditText(this);
        editText.setKeyListener(new NumberKeyListener() {
            @Override
            protected char[] getAcceptedChars() {
                // Limits typing to the ten digits, so signs and separators cannot be entered.
                return new char[]{'1', '2', '3', '4', '5', '6', '7', '8', '9', '0'};
            }

            @Override
            public int getInputType() {
                // InputType.TYPE_CLASS_PHONE brings up a numeric keypad.
                // getAcceptedChars still limits the text to digits.
                return InputType.TYPE_CLASS_PHONE;
            }
        });
        editText.setHint("请输入页码不大于" + this.albumPage.getMax_page());
        builder.setView(editText).setPositiveButton(R.string.dialog_commit, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                // The number must be between 1 and max_page inclusive. For example, with max_page
                // 5, entering 7 is rejected with a toast, and entering 3 sets page to 3 and
                // reloads.
                int target = NumberUtils.parseIntOrZero(editText.getText().toString().trim());
                if (target < 1 || target > MusicTypeActivity.this.getAlbumPage().getMax_page()) {
                    ToastUtils.showShortToast(MusicTypeActivity.this.getActivity(), "请输入正确页码");
                    return;
                }
                // isPaging is left as it is here. loadPage reads the page from saved collection
                // data whenever isPaging is false.
                MusicTypeActivity.this.page = target;
                MusicTypeActivity.this.reload();
            }
        }).setNegativeButton(R.string.dialog_cancle, (DialogInterface.OnClickListener) null);
        builder.create().show();
    }

    @Override
    public void onClick(View view) {
        // All three controls do nothing until a page has loaded.
        if (this.albumPage != null) {
            switch (view.getId()) {
                case R.id.bt_next_page:
                    // Next stops at the last page. For example, page 3 of max_page 3 returns
                    // without a request. From page 2 it moves to 3 and reloads.
                    if (this.page >= this.albumPage.getMax_page()) {
                        return;
                    }
                    this.isPaging = true;
                    this.page++;
                    reload();
                    return;
                case R.id.bt_page_info:
                    showPageJumpDialog();
                    return;
                case R.id.bt_up_page:
                    // Previous does nothing on page 1.
                    if (this.page > 1) {
                        this.isPaging = true;
                        this.page--;
                        reload();
                        return;
                    }
                    return;
                default:
                    return;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // SOFT_INPUT_STATE_HIDDEN keeps the keyboard closed when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // The views and the adapter are set up before reload, because the load callbacks write to
        // pageInfoView, the adapter and listView.
        setContentView(R.layout.activity_music_album);
        this.downloadManager = new MusicDownloadHelper(this);
        this.position = getIntent().getStringExtra("position");
        this.listView = (ListView) findViewById(R.id.include_listview);
        this.upPageButton = (Button) findViewById(R.id.bt_up_page);
        this.upPageButton.setOnClickListener(this);
        this.nextPageButton = (Button) findViewById(R.id.bt_next_page);
        this.nextPageButton.setOnClickListener(this);
        this.pageInfoView = (TextView) findViewById(R.id.bt_page_info);
        this.pageInfoView.setOnClickListener(this);
        this.listView.setOnItemClickListener(this);
        this.listView.setOnItemLongClickListener(this);
        this.adapter = new AlbumAdapter();
        this.listView.setAdapter(this.adapter);
        this.interaction = getIntent().getIntExtra("interaction", 1);
        this.type = getIntent().getStringExtra("type");
        // A type other than "search" or "collect", or no type at all, leaves both flags false,
        // which means plain browsing through loadPage.
        this.isSearch = !TextUtils.isEmpty(this.type) && this.type.equals("search");
        this.isCollect = !TextUtils.isEmpty(this.type) && this.type.equals("collect");
        this.title = getIntent().getStringExtra("title");
        // Search results get a fixed title. Other modes show the title extra with HTML stripped.
        setTitle(this.isSearch ? "搜索结果" : StringUtils2.stripHtml(this.title));
        reload();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the listing request, and the favorite request if one was made, when the screen
        // is destroyed.
        this.currentRequest.cancel(true);
        if (this.favoriteTask != null) {
            this.favoriteTask.cancel(true);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int index, long id) {
        MusicAlbumBean musicAlbumBean = this.albums.get(index);
        // Value 0 opens a nested listing; 93 to 95 are playable audio items.
        switch (musicAlbumBean.getValue()) {
            case 0:
                Intent intent = new Intent(this, MusicTypeActivity.class);
                // The tid is passed as plain text with ".0" removed, so a tid shown as "12.0"
                // becomes "12".
                intent.putExtra("tid", StringUtils2.toPlainString(musicAlbumBean.getTid()).replace(".0", ""));
                if (this.isSearch) {
                    // In search mode, the child listing gets this screen's tid as post_typeid1,
                    // which its loadPage sends because its class is "search".
                    intent.putExtra("post_typeid1", getIntent().getStringExtra("tid"));
                }
                intent.putExtra("title", musicAlbumBean.getTitle());
                intent.putExtra("position", this.position);
                // Each nested level raises interaction by one, and loadPage sends it in its
                // request.
                intent.putExtra("interaction", this.interaction + 1);
                intent.putExtra("site", getIntent().getStringExtra("site"));
                intent.putExtra("class", this.isSearch ? "search" : "data");
                intent.putExtra("Source", getIntent().getStringExtra("Source"));
                intent.putExtra("site2", getIntent().getStringExtra("site2"));
                intent.putExtra("site3", getIntent().getStringExtra("site3"));
                startActivity(intent);
                return;
            case 93:
            case 94:
            case 95:
                // Resetting the seek makes a collection replay start the tapped item from the
                // beginning instead of the saved offset.
                if (this.collection != null) {
                    this.collection.seek = 0;
                }
                // The player screen is started before the playlist is handed to
                // PlaybackController.
                startActivity(new Intent(this, AudioPlayerActivity.class));
                playList(index);
                return;
            default:
                // Any other value shows a parse-error toast and does nothing else.
                ToastUtils.showLongToast(getApplicationContext(), "解析错误");
                return;
        }
    }

    /**
     * Only items with values 93 to 95 get a menu. It returns true for every item, so the long
     * press never also counts as a tap.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int index, long id) {
        final MusicAlbumBean musicAlbumBean = this.albums.get(index);
        switch (musicAlbumBean.getValue()) {
            case 93:
            case 94:
            case 95:
                // When type is set and the screen is not a collection, the menu has two entries;
                // otherwise it has four.
                DialogHelper.createListDialog(this, (String) null, !TextUtils.isEmpty(this.type) && !this.isCollect ? new String[]{"收藏歌曲", "单曲下载"} : new String[]{"收藏专辑", "收藏歌曲", "批量下载", "单曲下载"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // Every menu action needs a signed-in user; otherwise the login screen
                        // opens and the action is dropped.
                        if (UserSettings.userInfo == null || TextUtils.isEmpty(UserSettings.userInfo.getUserId())) {
                            MusicTypeActivity.this.startActivity(new Intent(MusicTypeActivity.this.getActivity(), UserLoginActivity.class));
                            return;
                        }
                        // This is the same condition that chose the menu above. Here which indexes the
                        // four-item list, and in the else branch it indexes the two-item list.
                        if (TextUtils.isEmpty(MusicTypeActivity.this.type) || MusicTypeActivity.this.isCollect) {
                            switch (which) {
                                case 0:
                                    // In the four-entry menu, index 0 calls collectTrack with the
                                    // row index and index 1 calls collectAlbum.
                                    MusicTypeActivity.this.collectTrack(musicAlbumBean, index);
                                    return;
                                case 1:
                                    MusicTypeActivity.this.collectAlbum(musicAlbumBean);
                                    return;
                                case 2:
                                    if (MusicTypeActivity.this.canDownload()) {
                                        // A batch download gets the whole current page and a
                                        // folder path built from the fixed prefix, the current
                                        // source and the screen title.
                                        MusicTypeActivity.this.downloadManager.openDownloadSelect(MusicTypeActivity.this.albums, "/有声世界批量下载/" + MusicTypeActivity.this.source + "/" + MusicTypeActivity.this.title);
                                        return;
                                    }
                                    return;
                                case 3:
                                    if (MusicTypeActivity.this.canDownload()) {
                                        // A single download passes the tid, the title with HTML
                                        // stripped, the site that playList may have set on the
                                        // bean, and the value.
                                        MusicTypeActivity.this.downloadManager.handleDownloadAction(musicAlbumBean.getTid(), StringUtils2.stripHtml(musicAlbumBean.getTitle()), musicAlbumBean.getSite(), musicAlbumBean.getValue());
                                        return;
                                    }
                                    return;
                                default:
                                    return;
                            }
                        } else {
                            switch (which) {
                                case 0:
                                    // In the two-entry menu, index 0 calls collectAlbum and index
                                    // 1 downloads the single item.
                                    MusicTypeActivity.this.collectAlbum(musicAlbumBean);
                                    return;
                                case 1:
                                    if (MusicTypeActivity.this.canDownload()) {
                                        MusicTypeActivity.this.downloadManager.handleDownloadAction(musicAlbumBean.getTid(), StringUtils2.stripHtml(musicAlbumBean.getTitle()), musicAlbumBean.getSite(), musicAlbumBean.getValue());
                                        return;
                                    }
                                    return;
                                default:
                                    return;
                            }
                        }
                    }
                });
                break;
        }
        return true;
    }

    /**
     * Does nothing.
     */
    @Override
    public void onMenuItemSelected(int i) {
    }

    /**
     * This accessor and the ones below it are read from the anonymous load and dialog callbacks.
     */
    int getCurrentPage() {
        return this.page;
    }

    MusicAlbumBaseBean getAlbumPage() {
        return this.albumPage;
    }

    Button getNextPageButton() {
        return this.nextPageButton;
    }

    Button getUpPageButton() {
        return this.upPageButton;
    }

    /**
     * True once a page button has been used. The load callback reads it to decide whether a
     * collection resumes playback or just selects the top row.
     */
    boolean isPaging() {
        return this.isPaging;
    }
}
