/*
 * Changes the signed-in user's phone number after checking a verification code. One onClick serves
 * two buttons. The get-code button starts the CountDownHelper and sends a "VerificationCode"
 * request for the typed phone; the helper's onTick and onFinish callbacks lock and then unlock
 * that button. The change button checks the password and code, then sends "ReplacePhone" with the
 * current user id. On success the stored user is cleared and saved, result code 100 is set and the
 * screen closes, so the caller can react to it. countDownTimer is created in onCreate and
 * cancelled in onDestroy.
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

import countdown.CountDownHelper;
import countdown.CountDownListener;

import app.util.JsonUtils2;
import app.util.StringUtils2;

import app.dialog.LoadingDialog;

import app.ui.ToastUtil;

import java.util.HashMap;
import java.util.Map;

public class ChangePhoneActivity extends BaseActivity implements View
	.OnClickListener, CountDownListener {


	private EditText       msgCodeEdit;
	private EditText       newPhoneEdit;
	private EditText       passwordEdit;
	private Button         getCodeButton;
	private LoadingDialog  progressDialog;
	CountDownHelper countDownTimer;

	/**
	 * Reacts only to messages with what == 0, whose obj must be an Integer count. A count of 0
	 * restores the button label and enables it; any other count disables the button and shows the
	 * count in its label.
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
		getCodeButton = (Button) findViewById(R.id.user_change_phone_get_code);
		getCodeButton.setOnClickListener(this);
		findViewById(R.id.user_change_phone_btn).setOnClickListener(this);
		progressDialog = new LoadingDialog(this);
		msgCodeEdit = (EditText) findViewById(R.id.user_change_phone_msg_code);
		newPhoneEdit = (EditText) findViewById(R.id.user_change_phone_new_phone);
		passwordEdit = (EditText) findViewById(R.id.user_change_phone_pw);
	}

	/**
	 * Receives the seconds still left from CountDownHelper. It keeps the get-code button disabled,
	 * so no second code request can be clicked until onFinish enables it again.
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
		// The phone is checked before the switch, so both buttons need a digits-only phone. Only
		// isDigits is applied here; no length check is made in this method.
		String phone = newPhoneEdit.getText().toString();
		if (!StringUtils2.isDigits(phone)) {
			ToastUtil.showMessage(getActivity(), "请输入正确的手机号");
			return;
		}
		switch (view.getId()) {
			case R.id.user_change_phone_btn://立即更换

				String password = passwordEdit.getText().toString();
				// The empty check runs before isValidPassword, so a blank field gets its own
				// message rather than the format message.
				if (TextUtils.isEmpty(password)) {
					ToastUtil.showMessage(getActivity(), "密码不可为空");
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

				// Mode is sent as the integer 1. The user id comes from UserSettings.userInfo,
				// which must be non-null when this button is pressed.
				Map<String, Object> params = new HashMap<>();
				params.put("UserId", UserSettings.userInfo.getUserId());
				params.put("Passwd", password);
				params.put("NewPhone", phone);
				params.put("Code", msgCode);
				params.put("Mode", 1);
				progressDialog.setMessageText("正在更换中...");
				progressDialog.show();
				new PasswordRequestTask(this, new PasswordRequestTask
					.ResultCallback() {
					@Override
					public void onFailure(String errorMessage) {
						ToastUtil.showMessage(getApplicationContext(),
							errorMessage);
						progressDialog.dismissIfShowing();
					}

					@Override
					public void onSuccess(String response, String message) {
						// Setting userInfo to null and saving with false logs the user out
						// locally. Result 100 is what UserCentreActivity, which starts this screen
						// with request code 100, checks before opening the login screen.
						UserSettings.userInfo = null;
						UserSettings.saveUserInfo(getActivity(), false);
						progressDialog.dismissIfShowing();
						setResult(100);
						finish();
					}
				}).execute("ReplacePhone", JsonUtils2.toJson(params));
			break;
			case R.id.user_change_phone_get_code:
				// The countdown starts before the request is sent, so the button stays locked for
				// the full countdown even when the request fails.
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
		super.setContentView(R.layout.activity_user_change_phone);
		countDownTimer = new CountDownHelper(this);
		bindViews();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling stops further onTick and onFinish calls from reaching views of a destroyed
		// activity.
		countDownTimer.cancel();
	}

	private void setupTitle() {
		setTitleWithBack("更换手机", true);
	}
}
