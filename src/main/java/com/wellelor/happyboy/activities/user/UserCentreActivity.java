/*
 * Shows the signed-in user's profile and sends the user on to account actions. Each onResume calls
 * loadUserInfo, which sends "GetUserInfo" with the stored user info, keeps the raw response in
 * userData, and fills the nickname and sex labels. onClick opens the edit screen (passing
 * userData), password change, account sync, or phone change for a result. Log-off asks for
 * confirmation, then clears and saves the user and finishes. When the phone change returns result
 * 100 for request 100, this screen opens login and closes itself.
 */
package com.wellelor.happyboy.activities.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.wellelor.boyinfo.R;
import com.wellelor.happyboy.activities.BaseActivity;
import com.wellelor.happyboy.activities.user.bean.UserAccountBean;

import app.util.JsonUtils2;

import app.dialog.BaseDialog;
import app.dialog.LoadingDialog;
import app.dialog.MessageDialog;

import app.ui.ToastUtil;

public class UserCentreActivity extends BaseActivity implements View
	.OnClickListener {

	private TextView       accountView;
	private TextView       sexView;
	private Button         editButton;
	private Button         modifyPwdButton;
	private Button         logOffButton;
	private LoadingDialog  progressDialog;
	/**
	 * Raw JSON of the last successful GetUserInfo response. It is null until then, and the edit
	 * button refuses to open while it is empty.
	 */
	private String userData;

	private void loadUserInfo() {
		progressDialog.setMessageText("正在获取中...");
		progressDialog.show();
		// The request body is the serialized user info that UserSettings.getUserInfo returns for
		// this activity.
		String json = JsonUtils2.toJson(UserSettings.getUserInfo
			(getActivity()));
		new PasswordRequestTask(this, new PasswordRequestTask.ResultCallback
			() {
			@Override
			public void onFailure(String errorMessage) {
				ToastUtil.showMessage(getApplicationContext(), errorMessage);
				progressDialog.dismissIfShowing();
			}

			@Override
			public void onSuccess(String response, String message) {
				userData = response;
				UserAccountBean user = JsonUtils2.fromJson(response,
					UserAccountBean.class);
				// If the response cannot be parsed into a bean, the labels keep their previous
				// text, but userData already holds the raw response.
				if (user != null) {
					accountView.setText("昵称：" + user.getNickName());
					// Only an exact match of the female value shows female; any other value,
					// including null, is shown as male.
					if ("女".equals(user.getSex())) {
						sexView.setText("性别：女");
					} else {
						sexView.setText("性别：男");
					}
				}
				progressDialog.dismissIfShowing();
			}
		}).execute("GetUserInfo", json);

	}

	private void bindViews() {
		accountView = (TextView) findViewById(R.id.account);
		sexView = (TextView) findViewById(R.id.user_sex);
		editButton = (Button) findViewById(R.id.user_centre_edit);
		modifyPwdButton = (Button) findViewById(R.id.user_centre_modify_pwd);
		logOffButton = (Button) findViewById(R.id.user_centre_log_off);
		editButton.setOnClickListener(this);
		modifyPwdButton.setOnClickListener(this);
		logOffButton.setOnClickListener(this);
		findViewById(R.id.import_old_account).setOnClickListener(this);
		findViewById(R.id.user_centre_modify_phone).setOnClickListener(this);
	}

	private void confirmLogOff() {
		MessageDialog messageDialog = new MessageDialog(getActivity(),
			"提示", "是否要注销登陆");
		messageDialog.setConfirmCheckListener(new BaseDialog.ConfirmCheckListener() {
			@Override
			public void onConfirm(View dialog, boolean isChecked) {
				// Clears the in-memory user and then saves with false, the same local logout that
				// ChangePhoneActivity performs after a phone change.
				UserSettings.userInfo = null;
				UserSettings.saveUserInfo(UserCentreActivity.this, false);
				UserCentreActivity.this.finish();
			}
		});
		messageDialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent
		data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both codes must match: only the phone-change launch uses request 100, and
		// ChangePhoneActivity sets result 100 only after a successful change, which has already
		// logged the user out.
		if (resultCode == 100) {
			if (requestCode == 100) {
				startActivity(new Intent(this, UserLoginActivity.class));
				finish();
			}
		}
	}

	@Override
	public void onClick(View v) {
		// intent stays null for log-off and phone change, because those cases handle their own
		// navigation.
		Intent intent = null;
		switch (v.getId()) {
			case R.id.user_centre_edit:
				if (TextUtils.isEmpty(userData)) {
					ToastUtil.showMessage(getApplicationContext(), "用户信息为空，无法编辑");
					return;
				}
				intent = new Intent(this, UserEditInfoActivity.class);
				intent.putExtra("data", userData);
				break;
			case R.id.user_centre_modify_pwd:
				intent = new Intent(this, UserPasswordModifyActivity.class);
				break;
			case R.id.user_centre_log_off:
				confirmLogOff();
				break;
			case R.id.import_old_account:
				intent = new Intent(this, AccountSyncActivity.class);
				break;
			case R.id.user_centre_modify_phone:
				// Started for a result so that onActivityResult can see code 100 and move to the
				// login screen.
				startActivityForResult(new Intent(this, ChangePhoneActivity
					.class), 100);
				break;
		}
		if (intent != null) {
			startActivity(intent);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("用户中心");
		setContentView(R.layout.activity_user_centre);
		progressDialog = new LoadingDialog(getActivity());
		bindViews();
	}

	@Override
	protected void onResume() {
		// Reloading on every resume refreshes the labels and userData each time the screen returns
		// to the foreground.
		loadUserInfo();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onMenuItemSelected(int id) {

	}

	@Override
	protected void onPause() {
		super.onPause();
	}
}
