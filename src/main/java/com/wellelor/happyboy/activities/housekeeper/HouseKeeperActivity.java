/*
 * Menu screen that opens the statistics home or the financial manager on tap, and sends the user
 * to the login screen and closes itself when no user is signed in.
 */
package com.wellelor.happyboy.activities.housekeeper;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.wellelor.boyinfo.R;
import com.wellelor.happyboy.activities.BaseActivity;
import com.wellelor.happyboy.activities.user.UserLoginActivity;
import com.wellelor.happyboy.activities.user.UserSettings;

public class HouseKeeperActivity extends BaseActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.gold_keeper);
        initBackButton();
        setContentView(R.layout.activity_house_keeper);
        findViewById(R.id.massage_stat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), StatisticalHomeActivity.class));
            }
        });
        findViewById(R.id.financial_manager).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), FinancialManagerActivity.class));
            }
        });

        // The login check runs after the listeners are set. It first tests the value returned by
        // getUserInfo for null, then tests the static userInfo field for an empty user id; either
        // case starts UserLoginActivity and finishes this screen.
        if (UserSettings.getUserInfo(getActivity()) == null || TextUtils.isEmpty(UserSettings.userInfo.getUserId())) {
            startActivity(new Intent(this, UserLoginActivity.class));
            finish();
        }


    }

    @Override
    public void onMenuItemSelected(int menuItemId) {

    }
}
