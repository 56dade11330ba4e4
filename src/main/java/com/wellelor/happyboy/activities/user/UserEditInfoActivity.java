/*
 * Lets the signed-in user change their nickname and sex. onCreate sets the layout and calls
 * initViews. initViews wires the confirm button and fills the form from the JSON "data" extra
 * through fillInfo. Confirming calls submitInfo, which shows a loading dialog and sends
 * "AlterUserInfo" with the JSON that buildUpdateParams builds from the stored credentials and the
 * form. The screen closes only when the request succeeds; on failure it stays open and shows the
 * message.
 */
package com.wellelor.happyboy.activities.user;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.wellelor.boyinfo.R;
import com.wellelor.happyboy.activities.BaseActivity;
import com.wellelor.happyboy.activities.user.bean.UserAccountBean;

import app.dialog.LoadingDialog;
import app.ui.ToastUtil;
import app.util.JsonUtils2;

import java.util.HashMap;
import java.util.Map;

public class UserEditInfoActivity extends BaseActivity implements View.OnClickListener {

	private EditText nickNameEdit;
	private RadioGroup sexGroup;
	private Button confirmButton;
	private LoadingDialog progressDialog;

	/**
	 * Credentials are read from UserSettings.userInfo, so that must be set before this runs. The
	 * nickname is trimmed, so "  Tom " is sent as "Tom". Sex is added only when one of the two
	 * radio buttons is checked; with neither checked the JSON has no Sex key at all.
	 */
	private String buildUpdateParams() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("UserId", UserSettings.userInfo.getUserId());
		params.put("Passwd", UserSettings.userInfo.getPasswd());
		params.put("Mode", "1");
		params.put("NickName", nickNameEdit.getText().toString().trim());

		if (sexGroup.getCheckedRadioButtonId() == R.id.user_sex_boy) {
			params.put("Sex", "男");
		} else if (sexGroup.getCheckedRadioButtonId() == R.id.user_sex_woman) {
			params.put("Sex", "女");
		}

		return JsonUtils2.toJson(params);
	}

	@Override
	public void onMenuItemSelected(int id) {

	}

	private void initViews() {

		progressDialog = new LoadingDialog(getActivity());

		nickNameEdit = (EditText) findViewById(R.id.user_edit_name);
		sexGroup = (RadioGroup) findViewById(R.id.user_edit_sex);

		confirmButton = (Button) findViewById(R.id.user_bottom_confirm);

		confirmButton.setOnClickListener(this);

		// Runs last because fillInfo writes into the views that were just looked up.
		fillInfo();
	}

	/**
	 * Both callbacks dismiss the dialog, but only onSuccess finishes the activity, so a failed
	 * save keeps the user's edits on screen.
	 */
	private void submitInfo() {
		progressDialog.setMessageText("正在保存中...");
		progressDialog.show();
		PasswordRequestTask task = new PasswordRequestTask(this,
				new PasswordRequestTask.ResultCallback() {

					@Override
					public void onFailure(String msg) {
						ToastUtil.showMessage(getApplicationContext(), msg);
						progressDialog.dismissIfShowing();
					}

					@Override
					public void onSuccess(String tag, String msg) {
						ToastUtil.showMessage(getApplicationContext(), msg);
						progressDialog.dismissIfShowing();

						finish();
					}
				});
		task.execute("AlterUserInfo", buildUpdateParams());
	}

	/**
	 * Expects a "data" extra holding UserAccountBean JSON. Empty fields leave their views
	 * untouched. Any non-empty sex other than "女" checks the boy button, so an unexpected value
	 * such as "x" shows as boy.
	 */
	private void fillInfo() {
		String data = getIntent().getStringExtra("data");
		UserAccountBean accountBean = JsonUtils2.fromJson(data,
				UserAccountBean.class);

		if (!TextUtils.isEmpty(accountBean.getNickName())) {
			nickNameEdit.setText(accountBean.getNickName());
		}

		if (!TextUtils.isEmpty(accountBean.getSex())) {
			if (!accountBean.getSex().equals("女")) {
				RadioButton sex = (RadioButton) findViewById(R.id.user_sex_boy);
				sex.setChecked(true);
			} else {
				RadioButton sex = (RadioButton) findViewById(R.id.user_sex_woman);
				sex.setChecked(true);
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.user_bottom_confirm) {
			submitInfo();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTitle("编辑资料");

		setContentView(R.layout.activity_user_edit_info);

		initViews();
	}
}
