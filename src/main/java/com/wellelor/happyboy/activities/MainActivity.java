/*
 * Builds the launcher list by filtering the SCREENS table down to the classes that load at
 * runtime, and collects the matching menu labels in step. A tapped position is turned back into an
 * explicit Intent from the same filtered rows. The shown list and the adapter's labels share
 * positions, and intentFor relies on that to map a click to its screen. onCreate also asks for the
 * stored user's info and starts UserIntegralService each time the activity is created.
 */
package com.wellelor.happyboy.activities;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.wellelor.boyinfo.R;
import com.wellelor.happyboy.activities.user.UserIntegralService;
import com.wellelor.happyboy.activities.user.UserSettings;
import com.wellelor.lib.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import app.data.MainMenuAdapter;

/**
 * The launcher: a list of the top-level screens that nothing else starts (R.array.main_menu, in
 * the order of SCREENS). A row starts its screen with the extras that screen reads. Screens are
 * named by class, so a row shows only when its screen is in the build.
 */
public class MainActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    /**
     * Package prefix shared by most SCREENS rows; the upgrade screen lives outside it and is
     * written out in full.
     */
    private static final String P = "com.wellelor.happyboy.";
    /** Per row of main_menu: the screen's class, then extra names and values. */
    static final Object[][] SCREENS = {
            {P + "activities.OtherActivity", "Type", 11},
            {P + "activities.OtherActivity", "Type", 12},
            {P + "activities.OtherActivity", "Type", 13},
            {P + "activities.OtherActivity", "Type", 14},
            {P + "activities.BlindStoreActivity", "source", 0},
            {P + "activities.BlindStoreActivity", "source", 1},
            {P + "activities.BlindStoreActivity", "source", 2},
            {P + "activities.BaiduSearchActivity"},
            {P + "activities.news.NewsSourceActivity"},
            {P + "activities.news.NewsMainActivity"},
            {P + "activities.news.NewsTitleListActivity", "title", "新闻资讯", "tid", "xw", "site", "xwzx", "position", "0"},
            {P + "activities.bookstore.BookStoreActivity"},
            {P + "activities.bookstore.BookrackActivity"},
            {P + "activities.bookstore.RecommendBookActivity"},
            {P + "activities.bookstore.localbook.LocalBookMainActivity"},
            {P + "activities.music.online.VoiceWorldActivity"},
            {P + "activities.radio.RadioManActivity"},
            {P + "activities.radio.RadioCollectionActivity2"},
            {P + "activities.radio.RadioTypeActivity2", "type", 1},
            {P + "activities.filmword.FilmWordActivity"},
            {P + "activities.filmword.SubWordActivity"},
            {P + "activities.housekeeper.HouseKeeperActivity"},
            {P + "activities.cloud.MemoActivity"},
            {P + "activities.bbs.BbsSectionListActivity"},
            {P + "activities.bbs.BbsWebViewActivity", "title", "论坛", "url", "http://bbs.forum.example/m/post/1"},
            {P + "activities.notice.NoticeListActivity"},
            {P + "activities.notice.NoticeDetailActivity", "index", 3},
            {P + "activities.user.UserCentreActivity"},
            {P + "activities.user.UserFeedbackActivity"},
            {P + "activities.user.UserIntegralActivity"},
            {P + "location.LocationActivity", "type", "location"},
            {"com.wellelor.lib.activity.UpgradeActivity"},
            {P + "activities.PermissionActivity", "permissions", new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE},
                    "permissions_des", new String[]{"保存下载的书籍和音乐", "来电时暂停朗读"}},
            {P + "activities.DownloadManagerActivity"},
            {P + "activities.BaoyiApp_About"},
    };
    /**
     * Holds only the SCREENS rows whose class loaded, in SCREENS order, so its index is the list
     * position, not the SCREENS index. Example: if BaiduSearchActivity were absent, position 7
     * would open NewsSourceActivity.
     */
    private final List<Object[]> shown = new ArrayList<Object[]>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.app_name);
        setContentView(R.layout.include_list);
        // Labels are picked by SCREENS index, so main_menu must have at least SCREENS.length
        // entries in the same order, or the loop below reads past its end.
        String[] names = getResources().getStringArray(R.array.main_menu);
        List<String> labels = new ArrayList<String>();
        for (int i = 0; i < SCREENS.length; i++) {
            // A row and its label are added together, which keeps shown and labels the same length
            // and aligned for the adapter.
            if (isBuilt((String) SCREENS[i][0])) {
                shown.add(SCREENS[i]);
                labels.add(names[i]);
            }
        }
        ListView list = (ListView) findViewById(R.id.include_listview);
        // The adapter gets only the filtered labels, so a click position can be looked up directly
        // in shown.
        list.setAdapter(new MainMenuAdapter(this, labels.toArray(new String[0]), true));
        list.setOnItemClickListener(this);
        // The stored user, if any, is checked with the server in the background.
        UserSettings.getUserInfo(this);
        // Runs on every onCreate, including when the activity is recreated, so the service
        // receives a fresh start request each time.
        startService(new Intent(this, UserIntegralService.class));
    }

    /**
     * Only checks that the class is on the classpath, not that it is declared as an activity.
     * Class.forName also runs the class's static initialisers on first load.
     */
    static boolean isBuilt(String className) {
        try {
            Class.forName(className);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    /** The intent that row position starts. */
    public Intent intentFor(int position) {
        Object[] screen = shown.get(position);
        // The class name is used with this app's package, so the target must be an activity of
        // this app declared in its manifest.
        Intent intent = new Intent().setClassName(this, (String) screen[0]);
        // Reads name/value pairs from index 1; a trailing unpaired element would be skipped.
        // Example: the news title row has nine elements, giving four extras.
        for (int i = 1; i + 1 < screen.length; i += 2) {
            Object value = screen[i + 1];
            // Values must be Integer, String[] or String; any other type fails the String cast
            // below. "position" is stored as the String "0", so its reader must read a string
            // extra, not an int.
            if (value instanceof Integer) {
                intent.putExtra((String) screen[i], (Integer) value);
            } else if (value instanceof String[]) {
                intent.putExtra((String) screen[i], (String[]) value);
            } else {
                intent.putExtra((String) screen[i], (String) value);
            }
        }
        return intent;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position is an index into shown, not into SCREENS, because the adapter was built from
        // the filtered labels.
        startActivity(intentFor(position));
    }
}
