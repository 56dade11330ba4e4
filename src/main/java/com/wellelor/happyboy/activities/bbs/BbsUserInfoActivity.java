/*
 * Shows the logged-in forum user's name, gender and phone, and lets the user change the name or
 * gender or open the phone and password screens. Profile data first comes from the intent extra
 * data and is reloaded from the server on every resume. An edit sends a PUT of a copied profile
 * and, on success, triggers a reload. The single field loadTask holds whichever request is
 * running, so starting any load or update cancels the one before it.
 */
package com.wellelor.happyboy.activities.bbs;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.wellelor.boyinfo.R;
import com.wellelor.happyboy.activities.bbs.beans.BbsUserInfoBean;
import com.wellelor.happyboy.activities.user.ChangePhoneActivity;
import com.wellelor.happyboy.activities.user.UserPasswordModifyActivity;
import com.wellelor.lib.activity.BaseActivity;

import app.calendar.ToastUtils;
import app.dialog.InputDialog;
import app.util.DialogHelper;
import app.util.JsonUtils2;

public class BbsUserInfoActivity extends BaseActivity implements View.OnClickListener {

	private TextView basicInfoView;
	private BbsUserInfoBean userInfo;
	/**
	 * Only the latest request is kept here; onDestroy cancels it.
	 */
	private BbsRequestTask loadTask;

	private String buildInfoText(BbsUserInfoBean bean) {
		// Gender 2 is shown as female; any other value, including 0, is shown as male.
		return "名称：" + bean.name + ",\n" + "性别：" + (bean.gender == 2 ? "女" : "男") + ",\n"
				+ "手机号：" + bean.mobile;
	}

	private void loadUserInfo() {
		if (this.loadTask != null) {
			this.loadTask.cancel(true);
			this.loadTask = null;
		}

		this.loadTask = new BbsRequestTask(BbsUserInfoActivity.this, new BbsRequestTask.ResultCallback() {
			@Override
			public void onSuccess(Object data, String msg) {
				// data arrives as a generic parsed object, so it is serialized back to JSON and
				// read into BbsUserInfoBean. A null result leaves the screen unchanged.
				BbsUserInfoBean bean = JsonUtils2.fromJson(JsonUtils2.toJson(data), BbsUserInfoBean.class);
				if (bean != null) {
					userInfo = bean;
					basicInfoView.setText(buildInfoText(userInfo));
				}
			}

			@Override
			public void onError(int statusCode, String msg) {
				// On -100 (not logged in) this screen closes, while BbsRequestTask opens the login
				// screen.
				if (statusCode == -100) {
					finish();
				}
				ToastUtils.showLongToast(getApplicationContext(), msg);
			}
		});

		this.loadTask.execute("/user?fetchExt=true");
	}

	public void updateUserInfo(BbsUserInfoBean bean) {
		if (this.loadTask != null) {
			this.loadTask.cancel(true);
			this.loadTask = null;
		}
		this.loadTask = new BbsRequestTask(getActivity(), new BbsRequestTask.ResultCallback() {
			@Override
			public void onSuccess(Object data, String msg) {
				ToastUtils.showLongToast(getApplicationContext(), "修改成功");
				// Reloading after success shows the values the server stored, not the local copy
				// that was sent.
				loadUserInfo();
			}

			@Override
			public void onError(int statusCode, String msg) {
				ToastUtils.showLongToast(getApplicationContext(), msg);
			}
		});

		this.loadTask.execute("/user", JsonUtils2.toJson(bean), "PUT");
	}

	public void showNameDialog() {
		InputDialog dialog = new InputDialog(this);
		dialog.setHint("请输入新昵称");
		dialog.setText(this.userInfo.name);
		dialog.setListener(new InputDialog.InputDialogListener() {
			@Override
			public void onPositiveClick(View view, EditText editText) {
				if (editText.length() == 0) {
					ToastUtils.showLongToast(getApplicationContext(), "请输入昵称");
					return;
				}
				// The JSON round trip makes a separate copy, so userInfo keeps its old name if the
				// update fails.
				BbsUserInfoBean bean = JsonUtils2.fromJson(JsonUtils2.toJson(userInfo), BbsUserInfoBean.class);
				bean.name = editText.getText().toString();
				updateUserInfo(bean);
			}

			@Override
			public void onNegativeClick(View view, EditText editText) {

			}
		});
		dialog.show();
	}


	public void showGenderDialog() {

		// The checked index is gender - 1, and the chosen index maps back as which + 1. For
		// example, gender 2 checks 女 at index 1, and choosing 男 at index 0 sends gender 1.
		DialogHelper.createSingleChoiceDialog(this, "选择性别", new String[]{"男", "女"}, this.userInfo.gender - 1, "关闭",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						BbsUserInfoBean bean = JsonUtils2.fromJson(JsonUtils2.toJson(userInfo), BbsUserInfoBean.class);

						bean.gender = which + 1;
						updateUserInfo(bean);

					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.bt_update_name:
				showNameDialog();
				break;
			case R.id.bt_update_phone:
				Intent intent = new Intent(this, ChangePhoneActivity.class);
				startActivity(intent);
				break;
			case R.id.bt_update_pw:
				Intent passwordIntent = new Intent(this, UserPasswordModifyActivity.class);
				startActivity(passwordIntent);
				break;
			case R.id.bt_update_sex:
				showGenderDialog();
				break;
			default:
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTitle("我的资料");

		setContentView(R.layout.activity_bbs_user_info);
		this.basicInfoView = findViewById(R.id.tv_basic_info);
		// The data extra is required, because buildInfoText and both dialogs dereference userInfo.
		this.userInfo = (BbsUserInfoBean) this.getIntent().getSerializableExtra("data");
		this.basicInfoView.setText(buildInfoText(this.userInfo));
		findViewById(R.id.bt_update_name).setOnClickListener(this);
		findViewById(R.id.bt_update_sex).setOnClickListener(this);
		findViewById(R.id.bt_update_phone).setOnClickListener(this);
		findViewById(R.id.bt_update_pw).setOnClickListener(this);
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (this.loadTask != null) {
			this.loadTask.cancel(true);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Loading on resume also refreshes the screen after the user returns from the phone or
		// password screens.
		loadUserInfo();
	}


}
