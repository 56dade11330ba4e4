/*
 * Logs the user in by phone number and password. login sends "Check" through PasswordRequestTask.
 * On success it saves the auto-login flag and the credential JSON under the "user" preferences,
 * then chains a forum login through BbsRequestTask using the same credentials. The screen finishes
 * whether the forum login succeeds or fails, and stores the forum token only on success.
 * Registration opens RegisterActivity for result 100, and a returned result code 100 closes this
 * screen as well.
 */
package com.wellelor.happyboy.activities.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.wellelor.boyinfo.R;
import com.wellelor.happyboy.activities.BaseActivity;
import com.wellelor.happyboy.activities.bbs.BbsRequestTask;
import com.wellelor.lib.utils.SPUtils;

import app.dialog.LoadingDialog;
import app.ui.ToastUtil;
import app.util.JsonUtils2;
import app.util.StringUtils2;

import java.util.HashMap;
import java.util.Map;

public class UserLoginActivity extends BaseActivity implements View.OnClickListener {

	private EditText nameEdit;
	private EditText passwordEdit;
	private CheckBox autoLoginBox;
	private Button loginButton;
	private Button registerButton;
	private Button forgetButton;

	private LoadingDialog progressDialog;

	/**
	 * Kept as a field so onDestroy can cancel a forum login still in flight.
	 */
	private BbsRequestTask loginTask;

	@Override
	public void onMenuItemSelected(int id) {

	}

	private void initViews() {
		nameEdit = (EditText) findViewById(R.id.user_login_name);
		passwordEdit = (EditText) findViewById(R.id.user_login_password);
		autoLoginBox = (CheckBox) findViewById(R.id.user_login_automatic);
		loginButton = (Button) findViewById(R.id.user_login_login);
		registerButton = (Button) findViewById(R.id.user_login_register);
		forgetButton = (Button) findViewById(R.id.user_login_forget);

		loginButton.setOnClickListener(this);
		registerButton.setOnClickListener(this);
		forgetButton.setOnClickListener(this);
	}

	private void login() {

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("UserId", nameEdit.getText().toString().trim());
		params.put("Passwd", passwordEdit.getText().toString().trim());
		// Mode is the integer 1 here, unlike the string "1" used by the edit screen.
		params.put("Mode", 1);

		progressDialog.setMessageText("正在登录中...");
		progressDialog.show();

		PasswordRequestTask task = new PasswordRequestTask(
				UserLoginActivity.this,
				new PasswordRequestTask.ResultCallback() {

					@Override
					public void onFailure(String msg) {
						ToastUtil.showMessage(getApplicationContext(), msg);
						progressDialog.dismissIfShowing();
					}

					@Override
					public void onSuccess(String tag, String msg) {
						ToastUtil.showMessage(getActivity(), msg);
						progressDialog.dismissIfShowing();

						// Saved before the forum login starts, so these values persist even when
						// the forum login fails.
						SPUtils.put(getActivity(), "user",
								"USER_LOGIN_AUTOMATIC",
								autoLoginBox.isChecked());
						// Stores the same params map sent to "Check", so the trimmed password is
						// kept in the preferences as plain JSON.
						SPUtils.put(getActivity(), "user",
								"user_info", JsonUtils2.toJson(params));

						loginTask = new BbsRequestTask(getActivity(),
								new BbsRequestTask.ResultCallback() {

									@Override
									public void onSuccess(Object token, String msg) {
										UserSettings.setBbsUserToken(
												getApplicationContext(),
												(String) token);

										finish();

									}

									@Override
									public void onError(int errorCode,
											String msg) {
										finish();
									}
								});

						Map<String, Object> map = new HashMap<String, Object>();
						// The forum API takes the same credentials under its own keys: mobile and
						// password.
						map.put("mobile", params.get("UserId"));
						map.put("password", params.get("Passwd"));
						map.put("rememberPassword", true);

						// 发送登录论坛请求
						loginTask.execute("/user/login",
								JsonUtils2.toJson(map));
					}
				});
		task.execute("Check", JsonUtils2.toJson(params));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		// Closes only when both resultCode and requestCode are 100.
		if (resultCode == 100 && resultCode == requestCode) {
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		Intent i = null;
		switch (v.getId()) {
		case R.id.user_login_forget:
			i = new Intent(this, UserPasswordForgetActivity.class);
			break;
		case R.id.user_login_login:
			// Only the all-digits test from StringUtils2 gates login. Trimming means spaces around
			// the number are ignored.
			if (!StringUtils2.isDigits(nameEdit.getText().toString().trim())) {
				ToastUtil.showMessage(this, "请输入正确的手机号码");
			} else {
				login();
			}
			break;
		case R.id.user_login_register:

			i = new Intent(this, RegisterActivity.class);

			// The return skips the shared startActivity below, so registration is not launched a
			// second time without a result request.
			startActivityForResult(i, 100);
			return;
		default:
			break;
		}

		if (i != null) {
			startActivity(i);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTitle("登录");

		setContentView(R.layout.activity_user_login);

		initViews();

		// Must exist before the login button is tapped, since login shows it straight away.
		progressDialog = new LoadingDialog(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Cancels a pending forum login so its callbacks do not run after the activity is gone.
		if (loginTask != null) {
			loginTask.cancel(true);
		}
		super.onDestroy();
	}
}
