/*
 * Lets the signed-in user link an older account by sending that account's id and password together
 * with the current account's stored credentials. onCreate sets the layout, creates the loading
 * dialog and binds the views. The confirm button's click first checks that both old-account fields
 * are non-blank. startSync then shows the dialog and sends a "SynchroUser" request built by
 * buildSyncParams. Success shows the server message and closes the screen; failure shows the error
 * and leaves the form open for another try.
 */
package com.wellelor.happyboy.activities.user;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.wellelor.boyinfo.R;
import com.wellelor.happyboy.activities.BaseActivity;
import com.wellelor.happyboy.util.JsonUtils;

import java.util.HashMap;
import java.util.Map;

import app.dialog.LoadingDialog;

import app.ui.ToastUtil;

public class AccountSyncActivity extends BaseActivity implements View
	.OnClickListener {
	private EditText oldIdEdit;
	private EditText oldPasswdEdit;
	private Button   confirmButton;

	private LoadingDialog progressDialog;


	/**
	 * Builds the JSON request body. The old id is trimmed but the old password is sent exactly as
	 * typed, so spaces around it are kept. UserSettings.userInfo must be non-null here, because
	 * its getters are called on it directly.
	 */
	private String buildSyncParams() {
		Map<String, Object> params = new HashMap<>();
		params.put("OldUserId", oldIdEdit.getText().toString().trim());
		params.put("OldPasswd", oldPasswdEdit.getText().toString());
		params.put("NewUserId", UserSettings.userInfo.getUserId());
		params.put("NewPasswd", UserSettings.userInfo.getPasswd());
		String paramsJson = JsonUtils.toJson(params);
		return paramsJson;
	}

	private void bindViews() {
		oldIdEdit = (EditText) findViewById(R.id.user_asyc_old_id);
		oldPasswdEdit = (EditText) findViewById(R.id.user_asyc_old_pw);
		confirmButton = (Button) findViewById(R.id.user_bottom_confirm);
		confirmButton.setOnClickListener(this);
	}

	/**
	 * Both callbacks dismiss the dialog, but only success finishes the activity; after a failure
	 * the user can correct the fields and press confirm again.
	 */
	private void startSync() {
		progressDialog.setMessageText("正在同步中..");
		progressDialog.show();
		new PasswordRequestTask(this, new PasswordRequestTask.ResultCallback() {
			@Override
			public void onFailure(String errorMessage) {
				ToastUtil.showMessage(getApplicationContext(), errorMessage);
				progressDialog.dismissIfShowing();
			}

			@Override
			public void onSuccess(String response, String message) {
				ToastUtil.showMessage(getApplicationContext(), message);
				progressDialog.dismissIfShowing();
				finish();
			}
		}).execute("SynchroUser", buildSyncParams());
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.user_bottom_confirm:
				// The password check trims before testing, so a password of only spaces is
				// rejected here, even though buildSyncParams would send it untrimmed.
				if (TextUtils.isEmpty(oldIdEdit.getText().toString().trim())) {
					ToastUtil.showMessage(this, "原帐号不能为空");
					return;
				} else if (TextUtils.isEmpty(oldPasswdEdit.getText().toString
					().trim())) {
					ToastUtil.showMessage(this, "原帐号密码不能为空");
					return;
				} else {
					startSync();
				}
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("同步帐号");
		setContentView(R.layout.activity_user_account_sync);
		progressDialog = new LoadingDialog(getActivity());
		bindViews();
	}

	@Override
	public void onMenuItemSelected(int id) {

	}
}
