/*
 * Menu screen that lists the voice_world string array and opens a screen chosen by the tapped
 * row's position. Rows 0 and 1 open the section and local music screens directly. Rows 2 to 4 open
 * CollectActivity with type "history", "album" or "single", but only when UserSettings.userInfo
 * holds a non-empty user ID; otherwise isLoggedIn opens the login screen instead and nothing else
 * starts.
 */
package com.wellelor.happyboy.activities.music.online;

import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.wellelor.boyinfo.R;
import com.wellelor.happyboy.activities.BaseActivity;
import com.wellelor.happyboy.activities.music.local.LocalMusicActivity;
import com.wellelor.happyboy.activities.user.UserInfoBean;
import com.wellelor.happyboy.activities.user.UserLoginActivity;
import com.wellelor.happyboy.activities.user.UserSettings;

import app.data.MainMenuAdapter;

public class VoiceWorldActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private MainMenuAdapter adapter;

    /**
     * Has a side effect: when it returns false it has already started the login screen. It returns
     * false when the user info is null or its user ID is empty.
     */
    private boolean isLoggedIn() {
        UserInfoBean info = UserSettings.userInfo;

        if (info == null || TextUtils.isEmpty(info.getUserId())) {
            Intent intent = new Intent(this, UserLoginActivity.class);
            startActivity(intent);
            return false;
        }
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is added, so this comes before
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        super.onCreate(savedInstanceState);
        this.setTitle(R.string.str_boy_voice_world);
        // Makes the volume keys adjust the music stream on this screen.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        setContentView(R.layout.voice_world_layout);
        adapter = new MainMenuAdapter(this, this.getResources().getStringArray(
                R.array.voice_world));
        ListView listView = (ListView) this.findViewById(R.id.include_listview);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onMenuItemSelected(int featureId) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Stays null when the login check fails or the position matches no case, and then nothing
        // is started.
        Class<?> targetCls = null;
        Intent intent = new Intent();
        // history and collections require a logged-in user
        switch (position) {
            case 0:
                targetCls = MusicSectionActivity.class;
                break;
            case 1:
                targetCls = LocalMusicActivity.class;
                break;
            case 2:
                if (isLoggedIn()) {
                    targetCls = CollectActivity.class;
                    intent.putExtra("type", "history");
                }
                break;
            case 3:
                if(isLoggedIn()){
                    targetCls = CollectActivity.class;
                    intent.putExtra("type", "album");
                }
                break;
            case 4:
                if(isLoggedIn()){
                    targetCls = CollectActivity.class;
                    intent.putExtra("type", "single");
                }
            default:
                break;
        }
        // The extras put in earlier stay on this intent, because setClass reuses it.
        if(targetCls != null){
            intent.setClass(this, targetCls);
            startActivity(intent);
        }
    }

}
