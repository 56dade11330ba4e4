/*
 * Upgrade prompt screen that shows a title and a button opening the shop app through an explicit
 * component. On creation it stores the MinVersion online config value as an int under
 * userVersionInfo/version. It finishes itself on every pause.
 */
package com.wellelor.lib.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.umeng.onlineconfig.OnlineConfigAgent;

import res.LayoutIds;
import res.MenuIds;

public class UpgradeActivity extends BaseActivity {

	private Button updateButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutIds.upgradeActivity);
        setTitle("温馨提示");
        updateButton=(Button)findViewById(MenuIds.updateButton);
        updateButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openShopApp(UpgradeActivity.this);
			}
		});
        String minVersion=OnlineConfigAgent.getInstance().getConfigParams(getActivity(), "MinVersion");
        // Integer.valueOf throws on a null or non-numeric value; the exception is caught, so
        // nothing is stored and the screen still opens.
        try {
        	SharedPreferences sp=getSharedPreferences("userVersionInfo", Context.MODE_PRIVATE);
        	sp.edit().putInt("version", Integer.valueOf(minVersion)).apply();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onPause() {
		// Finishing on pause means any departure, including starting the shop app, closes this
		// screen.
		finish();
		super.onPause();
	}

	public void openShopApp(Context context){
        try {
            Intent intent = new Intent();
            ComponentName componentName = new ComponentName(  
                    "com.wellelor.shop", "com.wellelor.shop.BaoYiShopActivity");  
            intent.setComponent(componentName);
            intent.setAction("android.intent.action.MAIN");
            context.startActivity(intent);  
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, "无法打开商城应用，请先安装或更新商城应用", Toast.LENGTH_LONG).show();
        }finally{
        	// Runs on success and on failure, so the prompt closes even when only the toast is
        	// shown.
        	finish();
        }
    }
}
