/*
 * Fetches reading content for a TTSBookView from several remote channels and applies the user's
 * display preferences to that view. readIntent must run first. It picks the channel type from the
 * intent's source_flag and fills the fields and item lists that requestContent and openItem later
 * read. requestContent builds one SOAP request per channel and runs it through a SoapRetryTask,
 * whose results come back through onSuccess and onFailure. openItem instead fetches one entry of
 * the ZHRS or BYHD list with its own task. Results reach the caller's ResultListener, and book
 * results are also recorded in the LibraryDatabase history and bookrack tables.
 */
package com.wellelor.happyboy.view.bookview;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.text.Html;
import android.text.TextUtils;
import android.util.Base64;
import android.view.WindowManager;

import com.wellelor.boyinfo.R;
import com.wellelor.happyboy.activities.bookstore.zhrsbookstore.NbsRequestTask;
import com.wellelor.happyboy.activities.music.bean.MusicAlbumBean;
import com.wellelor.happyboy.beans.NewsDetailBean;
import com.wellelor.happyboy.beans.NewsItemBean;
import com.wellelor.happyboy.parser.SourceXmlPullParser;
import com.wellelor.happyboy.util.JsonUtils;
import com.wellelor.jni.BaoyiLibUtils;
import com.google.gson.reflect.TypeToken;

import app.calendar.ToastUtils;

import app.util.AppConstants;
import app.util.JsonUtils2;

import crypto.CipherUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

import app.remote.HttpJsonTask;
import app.remote.SoapCallback;
import app.remote.SoapRetryTask;

import app.data.BrowseRecordManager;

import app.database2.LibraryDatabase;

/**
 * Acts as its own SoapCallback for requestContent and as a listener on the boyinfo_setting
 * preferences, so display settings changed elsewhere are pushed to bookView as they change.
 */
public abstract class BookSourceBase implements SoapCallback,
        SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Entries for the ZHRS_NEWS channel, appended from the intent's Data extra in readIntent;
     * openItem indexes into it by position.
     */
    public ArrayList<MusicAlbumBean> musicAlbums = new ArrayList<MusicAlbumBean>();

    /**
     * Entries for the BYHD_NEWS channel, appended from the intent's Data extra in readIntent;
     * openItem reads the Id of the chosen entry.
     */
    public ArrayList<NewsItemBean> newsItems = new ArrayList<NewsItemBean>();

    public LibraryDatabase database;

    /**
     * Index of the current item. It is set from the intent's position extra (default 0), moved by
     * openItem only after the bounds checks pass, and stored with the history row for books.
     */
    public int position;

    /**
     * fromSource is the intent_from extra for flag 3 and selects which property a SEARCH_PUBLIC
     * request carries; itemId and bookName are also copied from the intent.
     */
    public String fromSource, itemId, bookName;
    /** 内容来源渠道 */
    public String bookSource;
    private Context context;
    private TTSBookView bookView;
    private ResultListener resultListener = null;
    private SoapRetryTask soapTask;
    private NbsRequestTask zhrsTask;
    private HttpJsonTask byhdTask;
    private SharedPreferences preferences;
    /**
     * Stays UNKNOW when readIntent sees an unlisted source_flag; requestContent, saveResult,
     * onSuccess and openItem all branch on it.
     */
    private AppConstants.ChannelType sourceType = AppConstants.ChannelType.UNKNOW;
    /** 内容url */
    private String bookAddress;
    /**
     * Chapter from the intent's BookChapter extra; it is written only into an existing bookrack
     * row.
     */
    private String bookChapter;
    private SoapObject soapRequest;
    private List<String> newsSources = new ArrayList<String>();

    /**
     * Request parameters for ZHRS_NEWS, parsed from the intent's params JSON. openItem overwrites
     * the tid and time entries for each item and reads the class entry.
     */
    private HashMap<String, Object> params;

    /**
     * Opens the BoyDb database and subscribes to preference changes before sizing the text.
     * setupDisplay needs bookView to be assigned already, and closeDatabase releases the database
     * later.
     */
    public BookSourceBase(Context context, TTSBookView bookView,
                          ResultListener listener) {
        this.context = context;
        this.bookView = bookView;
        this.resultListener = listener;
        database = new LibraryDatabase(this.context, "BoyDb");
        preferences = context.getSharedPreferences("boyinfo_setting",
                Context.MODE_PRIVATE);
        preferences.registerOnSharedPreferenceChangeListener(this);
        setupDisplay();
    }

    /**
     * Scales 18 by the longer screen side over 320, with a floor of 18. A 480x800 screen gives
     * (int)(18*800/320) = 45, and a 240x320 screen gives exactly 18.
     */
    public static int computeTextSize(int screenWidth, int screenHeight) {
        int longerSide = screenWidth > screenHeight ? screenWidth : screenHeight;
        int textSize = (int) (18.0f * longerSide / 320f);
        return textSize < 18 ? 18 : textSize;

    }

    /**
     * Writes the shared base, large and small text sizes that setFontSize later picks from, then
     * applies the base size to bookView.
     */
    private void setupDisplay() {
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        int textSize = computeTextSize(wm.getDefaultDisplay().getWidth(),
                wm.getDefaultDisplay().getHeight());
        AppConstants.baseTextSize = textSize;
        // With textSize 72, largeTextSize is 86 and smallTextSize 57, because the casts truncate.
        AppConstants.largeTextSize = (int) (1.2 * textSize);
        AppConstants.smallTextSize = (int) (0.8 * textSize);
        bookView.setTextSize(textSize);
    }

    /**
     * 保存阅读记录到数据库
     */
    private void saveBookRecord() {
        // Updates or inserts the history row keyed on name and source, using the current address
        // and position. The bookrack row is only updated if it exists, so a book not already on
        // the rack is never added here.
        if (database.hasMatchingRow("history",
                "name", bookName,
                "source", bookSource)) {
            database.updateHistory(
                    bookName,
                    bookAddress,
                    bookSource, position);
        } else {
            database.insertHistory(
                    bookName,
                    bookAddress,
                    bookSource, position);
        }
        if (database.hasMatchingRow("bookrack",
                "name", bookName,
                "source", bookSource)) {
            database.updateBookrack(bookName,
                    bookAddress, bookSource,
                    bookChapter);
        }
    }

    /**
     * Only the BOOKS channel records anything, by saving the reading record to the database.
     */
    private void saveResult(String value) {
        switch (sourceType) {
            case BOOKS:
                saveBookRecord();
                break;
        }

    }

    @Override
    public void onSuccess(SoapObject result) {
        // The List property holds the payload. ksoap2 renders an empty element as anyType{}, which
        // is treated as no content and sent to onFailure with the err_no_content string.
        String value = result.getProperty("List").toString();
        if ("anyType{}".equals(value)) {
            onFailure(context.getResources().getString(R.string.err_no_content));
            return;
        }
        // Dictionary responses are XML and are turned into display text by SourceXmlPullParser
        // before delivery; other channels pass the raw string on.
        if (AppConstants.ChannelType.XINHUAZIDIAN.equals(sourceType)) {
            SourceXmlPullParser parser = new SourceXmlPullParser(context);
            value = parser.dictionaryParse(value);
        }
        // The listener is told first and the record is saved after, so the history row uses the
        // source and address that the requesting requestContent call stored.
        resultListener.onResult(value);
        saveResult(value);
    }

    /**
     * Each field holds the task most recently started for its channel by requestContent or
     * openItem; a null field means that kind of task was never started.
     */
    public void cancelTasks() {
        if (null != soapTask)
            soapTask.cancel(true);
        if (null != zhrsTask)
            zhrsTask.cancel(true);
        if (null != byhdTask)
            byhdTask.cancel(true);
    }

    public void closeDatabase() {
        if (null != database) {
            database.close();
        }
    }

    /**
     * Negative positions are rejected with a toast for every channel, and the upper bound is
     * checked against the channel's own list. this.position moves only once the index is valid, so
     * a rejected call leaves the current item unchanged. Channels other than ZHRS_NEWS and
     * BYHD_NEWS do nothing here.
     */
    public void openItem(final int position) {
        if (position < 0) {
            ToastUtils.showLongToast(context, "已经到第一条了");
        } else if (getSourceType() == AppConstants.ChannelType.ZHRS_NEWS) {
            if (position >= musicAlbums.size()) {
                ToastUtils.showLongToast(context, "已经是最后一条了");
                return;
            }
            this.position = position;
            MusicAlbumBean albumBean = musicAlbums.get(position);
            // tid is URL-encoded and time refreshed on each call because the same params map is
            // reused for every item.
            params.put("tid", NbsRequestTask.urlEncode(String.valueOf(albumBean.getTid())));
            params.put("time", NbsRequestTask.nowSeconds());
            zhrsTask = new NbsRequestTask(context,
                    new NbsRequestTask.NbsRequestCallback() {
                        @Override
                        public void onSuccess(String result, String url) {
                            // The anonymous callback reaches the private listener through the
                            // static getListener helper. The HTML text is flattened to plain text
                            // before delivery, and a null parse result is dropped without notice.
                            NewsDetailBean newsDetail = JsonUtils2.fromJson(result, NewsDetailBean.class);
                            if (null != newsDetail && null != getListener(BookSourceBase.this)) {
                                getListener(BookSourceBase.this).onResult(Html.fromHtml(newsDetail.text).toString());
                            }
                        }

                        @Override
                        public void onFailure(int errorCode, String info) {
                            ToastUtils.showLongToast(getContext(BookSourceBase.this), info);
                        }
                    }, true, false);
            // Arguments are the built query string, the class entry from params, and the whole
            // params map as JSON.
            zhrsTask.execute(
                    NbsRequestTask.buildQuery(params),
                    params.get("class").toString(),
                    JsonUtils2.toJson(params)
            );
        } else if (getSourceType() == AppConstants.ChannelType.BYHD_NEWS) {
            if (position >= newsItems.size()) {
                ToastUtils.showLongToast(context, "已经是最后一条了");
                return;
            }
            this.position = position;
            HashMap<String, Object> contentParams = new HashMap<String, Object>();
            contentParams.put("Id", newsItems.get(position).Id);
            byhdTask = new HttpJsonTask(context, new HttpJsonTask.HttpJsonListener() {
                @Override
                public void onSuccess(String result, String url) {
                    try {
                        if (!TextUtils.isEmpty(result)) {
                            // The body is Base64 of ciphertext. It is decoded, decrypted with the
                            // key from BaoyiLibUtils, turned into a String with the default
                            // charset, then stripped of HTML. An empty body delivers nothing, and
                            // any exception is only printed.
                            byte[] encrypted = Base64.decode(result, Base64.DEFAULT);
                            String news = new String(CipherUtils.decrypt(encrypted, BaoyiLibUtils.getLibKey()).toByteArray());
                            getListener(BookSourceBase.this).onResult(Html.fromHtml(news).toString());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(int errorCode, String info) {
                    ToastUtils.showLongToast(getContext(BookSourceBase.this), info);
                }
            }, true, 1);
            // The first argument is empty; the method name and the Id query string are joined into
            // the second.
            byhdTask.execute("", "GetJHNewsContent" + HttpJsonTask.buildQuery(contentParams));
        }
    }

    /**
     * doTaskApp is read by index for each channel. NEWS needs a source and a URI, BOOKS a source
     * and an address, LAWS and XINHUAZIDIAN one value, and SEARCH_PUBLIC a method name followed by
     * a key. A new SoapRetryTask replaces soapTask on every call.
     */
    public void requestContent(String... doTaskApp) {
        soapTask = new SoapRetryTask(context, this);
        switch (sourceType) {
            case NEWS:
                soapRequest = soapTask.newRequest("GetNewsContentV1");
                soapRequest.addProperty("License",
                        "YOUR_LICENSE_KEY");
                soapRequest
                        .addProperty("NewsSource", doTaskApp[0]);
                soapRequest.addProperty("Uri", doTaskApp[1]);
                break;
            case BOOKS:
                // BOOKS keeps the source and address so that a later successful response can be
                // saved with them.
                bookSource = doTaskApp[0];
                bookAddress = doTaskApp[1];
                soapRequest = soapTask.newRequest("GetNetworkBookV1");
                soapRequest.addProperty("License",
                        "YOUR_LICENSE_KEY");
                soapRequest.addProperty("Source", doTaskApp[0]);
                soapRequest.addProperty("Address", doTaskApp[1]);
                break;
            case LAWS:
                soapRequest = soapTask.newRequest("GetFaLvFaGuiContent");
                soapRequest.addProperty("License",
                        "YOUR_LICENSE_KEY");
                soapRequest.addProperty("Id", doTaskApp[0]);
                break;
            case XINHUAZIDIAN:
                soapRequest = soapTask.newRequest("XinHuaZiDian");
                soapRequest.addProperty("License",
                        "YOUR_LICENSE_KEY");
                soapRequest.addProperty("Content", doTaskApp[0]);
                break;
            case SEARCH_PUBLIC:
                // For SEARCH_PUBLIC the first argument is the SOAP method name itself. fromSource
                // decides whether the second is sent as Name, Title, TypeId or Id; a fromSource
                // matching none of them, null included, sends it as Id.
                soapRequest = soapTask.newRequest(doTaskApp[0]);
                soapRequest.addProperty("License", "YOUR_LICENSE_KEY");
                if ("GetFangJiDaQuanContent".equals(fromSource))
                    soapRequest.addProperty("Name", doTaskApp[1]);
                else if ("GetGeXingCeShiContent".equals(fromSource)
                        || "GetZhouGongJieMengContent".equals(fromSource)
                        || "GetZhongHuaRenWuGuShiContent".equals(fromSource)
                        || "GetQuanGuoJingDianContent".equals(fromSource)
                        || "GetSanWenJingXuanContent".equals(fromSource)
                        )
                    soapRequest.addProperty("Title", doTaskApp[1]);
                else if ("GetWuWanXiaoHuaContent".equals(fromSource))
                    soapRequest.addProperty("TypeId", doTaskApp[1]);
                else
                    soapRequest.addProperty("Id", doTaskApp[1]);
                break;
        }

        soapTask.execute(soapRequest);
    }

    @Override
    public void onFailure(String error) {
        // Both the empty-content case in onSuccess and failures reported by the SOAP task reach
        // the listener's onError.
        resultListener.onError(error);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
                                          String key) {
        // The change key can be null, and then there is nothing to match.
        if (key == null) {
            return;
        }
        if ("set_font_size".equals(key)) {
            // These preference values are stored as strings and parsed as ints, so a non-numeric
            // value throws NumberFormatException. The defaults are size level 1, text colour 2 and
            // background 1.
            setFontSize(Integer.parseInt(sharedPreferences.getString(
                    "set_font_size", "1")));
        } else if ("set_font_color".equals(key)) {
            applyTextColor(Integer.parseInt(sharedPreferences.getString(
                    "set_font_color", "2")));
        } else if ("set_background_color".equals(key)) {
            applyBackgroundColor(Integer.parseInt(sharedPreferences.getString(
                    "set_background_color", "1")));
        } else if ("zoom_on_off".equals(key)) {
            bookView.setZoom(sharedPreferences.getBoolean(
                    "zoom_on_off", false));
        } else if ("continues_on_off".equals(key)) {
            bookView.setContinuousRead(sharedPreferences.getBoolean(
                    "continues_on_off", false));
        }
    }

    /**
     * Picks one of the sizes setupDisplay computed; the level comes from the set_font_size
     * preference.
     */
    public void setFontSize(int fontSize) {
        int size = AppConstants.baseTextSize;
        // Level 2 is the smaller size and level 3 the larger. Any other level keeps the base size.
        switch (fontSize) {
            case 1:
                size = AppConstants.baseTextSize;
                break;
            case 2:
                size = AppConstants.smallTextSize;
                break;
            case 3:
                size = AppConstants.largeTextSize;
                break;
        }
        bookView.setTextSize(size);
    }

    /**
     * Level 1 is black, 2 white and 3 gray; any other value keeps the white default, so the
     * default level 1 gives a black background.
     */
    public void applyBackgroundColor(int backgroundColor) {
        int color = Color.WHITE;
        switch (backgroundColor) {
            case 1:
                color = Color.BLACK;
                break;
            case 2:
                color = Color.WHITE;
                break;
            case 3:
                color = Color.GRAY;
                break;
        }
        bookView.setBackgroundColor(color);
    }

    /**
     * Level 1 is black, 2 white and 3 blue; any other value keeps white, so the default level 2
     * gives white text.
     */
    public void applyTextColor(int textColor) {
        int color = Color.WHITE;
        switch (textColor) {
            case 1:
                color = Color.BLACK;
                break;
            case 2:
                color = Color.WHITE;
                break;
            case 3:
                color = Color.BLUE;
                break;
        }
        bookView.setTextColor(color);
    }

    /**
     * position defaults to 0 and source_flag to -1. An unlisted flag such as -1 or 6 leaves
     * sourceType unchanged. Flags 3 and 5 both select SEARCH_PUBLIC, but only 3 reads intent_from.
     * Flags 8 and 9 append to the existing lists rather than replacing them.
     */
    public void readIntent(Intent intent) {
        position = intent.getIntExtra("position", 0);
        int flag = intent.getIntExtra("source_flag", -1);
        switch (flag) {
            case 0:
                sourceType = AppConstants.ChannelType.NEWS;
                newsSources = BrowseRecordManager.getInstance(context).getSourceList();
                break;
            case 1:
                sourceType = AppConstants.ChannelType.BOOKS;
                bookName = intent.getStringExtra("BookName");
                bookChapter = intent.getStringExtra("BookChapter");
                break;
            case 2:
                sourceType = AppConstants.ChannelType.LAWS;
                itemId = intent.getStringExtra("intent_id");
                break;
            case 3:
                sourceType = AppConstants.ChannelType.SEARCH_PUBLIC;
                itemId = intent.getStringExtra("intent_id");
                fromSource = intent.getStringExtra("intent_from");
                break;
            case 4:
                sourceType = AppConstants.ChannelType.XINHUAZIDIAN;
                itemId = intent.getStringExtra("intent_id");
                break;
            case 5:
                sourceType = AppConstants.ChannelType.SEARCH_PUBLIC;
                itemId = intent.getStringExtra("intent_id");
                break;
            case 7:
                sourceType = AppConstants.ChannelType.ZHYD;
                bookName = intent.getStringExtra("BookName");
                bookChapter = intent.getStringExtra("BookChapter");
                break;
            case 8:
                sourceType = AppConstants.ChannelType.ZHRS_NEWS;
                // The ZHRS params are kept for openItem, which adds tid and time for each item.
                params = JsonUtils.jsonToHashMap(intent.getStringExtra("params"));
                musicAlbums.addAll(JsonUtils2.fromJson(intent.getStringExtra("Data"), new TypeToken<ArrayList<MusicAlbumBean>>() {
                }));
                break;
            case 9:
                sourceType = AppConstants.ChannelType.BYHD_NEWS;
                newsItems.addAll(JsonUtils2.fromJson(intent.getStringExtra("Data"), new TypeToken<ArrayList<NewsItemBean>>() {
                }));
                break;

        }
    }

    public String getFrom() {
        return fromSource;
    }

    public int getPosition() {
        return position;
    }

    public AppConstants.ChannelType getSourceType() {
        return sourceType;
    }

    /**
     * Receives content as a single string on success and an error message otherwise; it is called
     * from the task callbacks and from onFailure.
     */
    public interface ResultListener {
        public void onResult(String result);

        public void onError(String error);
    }

    /**
     * Static accessors that let the anonymous callbacks in openItem reach the private listener and
     * context.
     */
    static ResultListener getListener(BookSourceBase value) {
        return value.resultListener;
    }

    static Context getContext(BookSourceBase value) {
        return value.context;
    }

}
