package com.wellelor.happyboy.activities.bbs;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.wellelor.boyinfo.R;
import com.wellelor.happyboy.activities.bbs.beans.BbsUserAssetsBean;
import com.wellelor.happyboy.activities.bbs.beans.BbsUserInfoBean;
import com.wellelor.happyboy.activities.user.UserSettings;
import com.wellelor.lib.activity.BaseActivity;
import com.wellelor.lib.beans.MenuBean;

import app.calendar.ToastUtils;

import menu.ActionMenuHelper;

import app.util.JsonUtils2;

import app.dialog.MessageDialog;

/**
 * 个人中心
 * 
 */
public class BbsUserCenterActivity extends BaseActivity implements View.OnClickListener {
	private BbsRequestTask userTask;
	
	private TextView basicInfoView;
	private Button messageButton;
	
	private BbsUserInfoBean userInfo;
	
	/**
	 * Cancels whatever request userTask holds, including a pending user-info load, because both
	 * requests share this field.
	 */
	private void showAssets(){
		if(userTask != null){
			userTask.cancel(true);
		}
		userTask = new BbsRequestTask(this, new BbsRequestTask.ResultCallback() {
			
			@Override
			public void onSuccess(Object json, String message) {
				String content = JsonUtils2.toJson(json);
				BbsUserAssetsBean assets = JsonUtils2.fromJson(content, BbsUserAssetsBean.class);
				
				MessageDialog dialog = new MessageDialog(getContext(), "账户余额："+assets.balance+",\n悦听币余额："+assets.yueting+",\n钻石余额："+assets.zuanshi+",\n积分："+assets.point);
				dialog.hideTitle();
				dialog.hideButton(1);
				dialog.setConfirmText("知道了");
				dialog.show();
			}
			
			@Override
			public void onError(int code, String error) {
				ToastUtils.showLongToast(getApplicationContext(), error);
			}
		});
		userTask.execute("/user/property");
	}
	
	/**
	 * Needs loadUserInfo to have succeeded at least once. Otherwise the user only sees a toast.
	 */
	private void openUserInfo(){
		if(userInfo==null){
			ToastUtils.showLongToast(getApplicationContext(), "获取用户信息失败");
			return;
		}
		Intent intent = new Intent(this, BbsUserInfoActivity.class);
		intent.putExtra("data", userInfo);
		startActivity(intent);
	}
	
	private void loadUnreadMessages(){
		BbsRequestTask unreadTask = new BbsRequestTask(this, new BbsRequestTask.ResultCallback() {
			
			@Override
			public void onSuccess(Object json, String message) {
				String content = JsonUtils2.toJson(json);
				Integer count = JsonUtils2.fromJson(content, Integer.class);
				// The label changes only for a count above zero. Zero or null leaves the layout's
				// text.
				if(count!=null && count>0){
					messageButton.setText("我的消息("+count+"条未读)");
				}
			}
			
			@Override
			public void onError(int code, String error) {
				ToastUtils.showLongToast(getApplicationContext(), error);
			}
		});
		unreadTask.execute("/msg/count");
	}

	/**
	 * Runs on every resume, so edits made on the info screen show up on return. A null bean keeps
	 * the previous userInfo and text.
	 */
	private void loadUserInfo(){
		userTask = new BbsRequestTask(this, new BbsRequestTask.ResultCallback() {
			
			@Override
			public void onSuccess(Object json, String message) {
				String content = JsonUtils2.toJson(json);
				BbsUserInfoBean bean = JsonUtils2.fromJson(content, BbsUserInfoBean.class);
				if(bean != null){
					userInfo = bean;
					String info = "会员名称："+userInfo.name+"\n会员等级："+(userInfo.level==null?"无":userInfo.level)+"\n发帖数："+userInfo.postCount+"  回帖数："+userInfo.replyCount;
					basicInfoView.setText(info);
				}
			}
			
			@Override
			public void onError(int code, String error) {
				// Code -100 closes this screen. The toast uses the application context, so it
				// still shows after finish.
				if(code==-100){
					BbsUserCenterActivity.this.finish();
				}
				ToastUtils.showLongToast(getApplicationContext(), error);
			}
		});
		userTask.execute("/user?fetchExt=true");
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		bindBackButton();
		setTitle("我的");
		setContentView(R.layout.activity_bbs_user);
		
		basicInfoView = (TextView) findViewById(R.id.tv_basic_info);
		
		findViewById(R.id.bt_assets).setOnClickListener(this);
		findViewById(R.id.bt_user_info).setOnClickListener(this);
		findViewById(R.id.bt_post).setOnClickListener(this);
		findViewById(R.id.bt_special_care).setOnClickListener(this);
		findViewById(R.id.bt_setting).setOnClickListener(this);
		messageButton = (Button) findViewById(R.id.bt_message);
		messageButton.setOnClickListener(this);
		MenuBean item = new MenuBean();
		item.setTitle("退出登录");
		setMenuItems(item);
		getTitleBar().setOnMenuItemClickListener(new ActionMenuHelper.MenuItemClickListener() {
			
			@Override
			public void onMenuItemClick(View view, int position) {
				// Logout stores an empty token. BbsSectionListActivity treats an empty token as
				// logged out on its next resume.
				UserSettings.setBbsUserToken(getApplicationContext(), "");
				finish();
			}
		});
		loadUnreadMessages();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(userTask!=null){
			userTask.cancel(true);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		loadUserInfo();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_assets://我的资产
			showAssets();
			break;
		case R.id.bt_user_info://个人资料
			openUserInfo();
			break;
		case R.id.bt_post://我的帖子
			startActivity(new Intent(this, BbsMyPostActivity.class));
			break;
		case R.id.bt_special_care://特别关心
			startActivity(new Intent(this,BbsSpecialCareActivity.class));
			break;
		case R.id.bt_setting://设置
			startActivity(new Intent(this, BbsMoreSettingActivity.class));
			break;
		case R.id.bt_message:
			startActivity(new Intent(this, BbsMyMessageActivity.class));
			break;
		}
	}
}
