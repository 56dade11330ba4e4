/*
 * Registers a new account keyed by phone number and then signs in with it. Clicking get-code
 * starts the countdown and sends a "VerificationCode" request. Clicking register checks the two
 * password fields, the password format and the code, then sends "Register" with the phone as the
 * user id. When registration succeeds, login sends "Check" with the same phone and password. On
 * that success it passes any message to ControlKeyBroadcaster.speak, stores an automatic-login
 * flag and the login JSON through SPUtils under "user", sets result 100 and finishes. The loading
 * dialog shown for registration stays visible through the login request and is dismissed by
 * login's callbacks.
 */
package com.wellelor.happyboy.activities.user;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.wellelor.boyinfo.R;
import com.wellelor.lib.activity.BaseActivity;
import com.wellelor.lib.utils.SPUtils;

import app.util.ControlKeyBroadcaster;
import app.util.StringUtils2;
import app.util.JsonUtils2;

import countdown.CountDownHelper;
import countdown.CountDownListener;

import app.dialog.LoadingDialog;

import app.ui.ToastUtil;

import java.util.HashMap;
import java.util.Map;

public class RegisterActivity extends BaseActivity implements View
	.OnClickListener, CountDownListener {




	private EditText       phoneEdit;
	private EditText       msgCodeEdit;
	private EditText       passwordEdit;
	private EditText       passwordAgainEdit;
	private Button         getCodeButton;
	private LoadingDialog  progressDialog;
	CountDownHelper countDownTimer;

	/**
	 * Reacts only to messages with what == 0, whose obj must be an Integer count. A count of 0
	 * restores and enables the button; any other count disables it and shows the count in the
	 * label.
	 */
	private Handler countDownHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				Integer value = (Integer) msg.obj;
				if (value == 0) {
					getCodeButton.setText("获取验证码");
					getCodeButton.setEnabled(true);
				} else {
					getCodeButton.setEnabled(false);
					getCodeButton.setText("重新发送(" + value + ")");
				}
			}
			super.handleMessage(msg);
		}
	};

	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			ToastUtil.showMessage(getApplicationContext(), "我艹");
		}
	};

	private void bindViews() {
		getCodeButton = (Button) findViewById(R.id.register_get_code);
		getCodeButton.setOnClickListener(this);
		findViewById(R.id.register_action).setOnClickListener(this);
		progressDialog = new LoadingDialog(this);
		phoneEdit = (EditText) findViewById(R.id.register_phone);
		msgCodeEdit = (EditText) findViewById(R.id.register_msg_code);
		passwordEdit = (EditText) findViewById(R.id.register_password);
		passwordAgainEdit = (EditText) findViewById(R.id.register_password_again);

	}

	/**
	 * Receives the seconds left from CountDownHelper and keeps the get-code button disabled until
	 * onFinish enables it again.
	 */
	@Override
	public void onTick(long secondsLeft) {
		getCodeButton.setEnabled(false);
		getCodeButton.setText((secondsLeft) + "秒");
	}

	@Override
	public void onFinish() {
		getCodeButton.setEnabled(true);
		getCodeButton.setText("重新获取");

	}

	@Override
	public void onClick(View view) {
		// The phone is checked before the switch, so both buttons need a digits-only phone.
		String phone = phoneEdit.getText().toString();
		if (!StringUtils2.isDigits(phone)) {
			ToastUtil.showMessage(getActivity(), "请输入正确的手机号");
			return;
		}
		switch (view.getId()) {
			case R.id.register_action://立即注册
				String password = passwordEdit.getText().toString();
				String passwordAgain = passwordAgainEdit.getText().toString();
				// Checks run in a fixed order: either password empty, then a mismatch, then the
				// format. For example, "abc123" and "abc124" get the mismatch message even if the
				// format check would pass.
				if (TextUtils.isEmpty(password) || TextUtils.isEmpty
					(passwordAgain)) {
					ToastUtil.showMessage(getActivity(), "密码不可为空");
					return;
				} else if (!password.equals(passwordAgain)) {
					ToastUtil.showMessage(getActivity(), "密码不一致，请仔细检查");
					return;
				} else if (!StringUtils2.isValidPassword(password)) {
					ToastUtil.showMessage(getActivity(), "密码为6至12位的数字或者英文字母组成");
					return;
				}

				String msgCode = msgCodeEdit.getText().toString();
				if (TextUtils.isEmpty(msgCode)) {
					ToastUtil.showMessage(getActivity(), "验证码不可为空");
					return;
				}

				Map<String, Object> params = new HashMap<>();
				// The phone number doubles as the account's user id, and login later sends it
				// again as UserId.
				params.put("UserId", phone);
				params.put("Passwd", password);
				params.put("Code", msgCode);
				params.put("Mode", 1);
				progressDialog.setMessageText("正在注册中...");
				progressDialog.show();
				new PasswordRequestTask(this, new PasswordRequestTask
					.ResultCallback() {
					@Override
					public void onFailure(String errorMessage) {
						ToastUtil.showMessage(getApplicationContext(),
							errorMessage);
						progressDialog.dismissIfShowing();
					}

					// The dialog is not dismissed here. login reuses it, changes only its text,
					// and dismisses it in its own callbacks.
					@Override
					public void onSuccess(String response, String message) {
						login();
					}
				}).execute("Register", JsonUtils2.toJson(params));
			break;
			case R.id.register_get_code://获取验证码
				// The countdown starts before the request is sent, so the button stays locked for
				// the whole countdown even when the request fails.
				countDownTimer.start();
				progressDialog.setMessageText("获取验证码中...");
				progressDialog.show();
				Map<String, Object> codeParams = new HashMap<>();
				codeParams.put("Phone", phone);
				new PasswordRequestTask(this, new PasswordRequestTask
					.ResultCallback() {

					@Override
					public void onSuccess(String data, String msg) {
						ToastUtil.showMessage(getActivity(), msg);
						progressDialog.dismissIfShowing();
					}

					@Override
					public void onFailure(String msg) {
						ToastUtil.showMessage(getApplicationContext(), msg);
						progressDialog.dismissIfShowing();
					}
				}).execute("VerificationCode", JsonUtils2.toJson(codeParams));
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setupTitle();
		super.setContentView(R.layout.activity_register);
		countDownTimer = new CountDownHelper(this);
		bindViews();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		countDownTimer.cancel();
	}

	// Logs in with the newly registered account and stores it for automatic login
	public void login() {
		// Reads the phone and password from the fields again instead of taking the checked values
		// from onClick, so the fields must still hold the registered values when registration
		// succeeds.
		Map<String, Object> params = new HashMap<>();
		params.put("UserId", phoneEdit.getText().toString());
		params.put("Passwd", passwordEdit.getText().toString());
		params.put("Mode", 1);
		// Only the text changes and show() is not called, because when login runs from the
		// registration callback the dialog is still showing.
		progressDialog.setMessageText("正在登录中...");
		new PasswordRequestTask(RegisterActivity.this, new
			PasswordRequestTask.ResultCallback() {

			@Override
			public void onFailure(String msg) {
				ToastUtil.showMessage(getApplicationContext(), msg);
				if (progressDialog != null) {
					progressDialog.dismissIfShowing();
				}
			}

			@Override
			public void onSuccess(String data, String msg) {
				// The message is passed to ControlKeyBroadcaster.speak only when the server
				// returns a non-empty one.
				if (!TextUtils.isEmpty(msg)) {
					ControlKeyBroadcaster.speak(getApplicationContext
						(), msg, 0);
				}
				if (progressDialog != null) {
					progressDialog.dismissIfShowing();
				}
				// The stored user_info is the same params JSON sent with the request, so it holds
				// UserId, Passwd and Mode.
				SPUtils.put(getActivity(), "user", "USER_LOGIN_AUTOMATIC",
					true);
				SPUtils.put(getActivity(), "user", "user_info", JsonUtils2.toJson(params));
				// Result 100 tells the caller that registration and login both succeeded.
				getActivity().setResult(100);
				finish();
			}
		}).execute("Check", JsonUtils2.toJson(params));
	}

	private void setupTitle() {
		setTitleResWithBack(R.string.register, true);
	}
}
