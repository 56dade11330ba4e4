/*
 * Shows the radio section's entry menu of three rows and opens the matching screen when one is
 * tapped. Row 0 opens the category list with no check, while rows 1 and 2 first look at the
 * logged-in user in UserSettings.userInfo and open either their own screen or, after a toast, the
 * login screen.
 */
package com.wellelor.happyboy.activities.radio;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.wellelor.boyinfo.R;
import com.wellelor.happyboy.activities.BaseActivity;
import com.wellelor.happyboy.activities.user.UserInfoBean;
import com.wellelor.happyboy.activities.user.UserLoginActivity;
import com.wellelor.happyboy.activities.user.UserSettings;

import app.ui.ToastUtil;

import app.data.MainMenuAdapter;

public class RadioManActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private ListView listView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.voice_world_layout);
        initTitle();
        listView = (ListView) findViewById(R.id.include_listview);
        // onItemClick's switch positions follow this array's order, so reordering the labels
        // changes which screen each row opens.
        listView.setAdapter(new MainMenuAdapter(this,new String[]{"直播","直播2","收藏"}));
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent =null;
        switch (position){
            case 0:
                intent = new Intent(this, RadioTypeActivity.class);
                break;
            case 1:
                //判断是否已登录
                UserInfoBean live2User = UserSettings.userInfo;
                // A user counts as logged in only when userInfo is set and its user ID is
                // non-empty; otherwise the login screen opens instead of the target.
                if (live2User != null && !TextUtils.isEmpty(live2User.getUserId())) {//已登录
                    intent = new Intent(this, RadioTypeActivity3.class);
                } else {
                    ToastUtil.showMessage(getApplication(), "该功能必须帐号登录后使用。");
                    intent = new Intent(this, UserLoginActivity.class);
                }
                break;
            case 2:
                //判断是否已登录
                UserInfoBean collectionUser = UserSettings.userInfo;
                // The favourites row applies the same login check as row 1.
                if (collectionUser != null && !TextUtils.isEmpty(collectionUser.getUserId())) {//已登录
                    intent = new Intent(this, RadioCollectionActivity.class);
                } else {
                    ToastUtil.showMessage(getApplication(), "该功能必须帐号登录后使用。");
                    intent = new Intent(this, UserLoginActivity.class);
                }
                break;
        }
        // intent stays null only for a position outside 0 to 2.
        if(intent!=null){
            startActivity(intent);
        }
    }

    @Override
    public void onMenuItemSelected(int itemId) {

    }
    private void initTitle() {
        setTitle(R.string.radio);
    }

}
