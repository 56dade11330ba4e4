/*
 * Edit screen for one cloud memo. It serves both creating and changing a memo, decided by whether
 * a CloudMemoBean arrived under "keyContent". onCreate picks the SOAP action and fills the fields.
 * onClick checks that the title and contents are not empty. submitMemo writes the fields and the
 * user's password into the bean and sends it as JSON. On success the activity finishes, and
 * MemoActivity reloads in onResume.
 */
package com.wellelor.happyboy.activities.cloud;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.wellelor.boyinfo.R;
import com.wellelor.happyboy.activities.BaseActivity;
import com.wellelor.happyboy.activities.user.UserSettings;
import com.wellelor.happyboy.util.JsonUtils;

import app.calendar.ToastUtils;

import org.ksoap2.serialization.SoapObject;

import app.remote.SoapCallback;
import app.remote.SoapRetryTask;

/*
 * MemoEditActivity.java
 *
 * Purpose: 便签编辑界面
 */
public class MemoEditActivity extends BaseActivity implements
		View.OnClickListener {

	private EditText titleEdit;
	private EditText contentsEdit;
	private Button saveButton;
	private Button cancelButton;

	private final String addAction = "AddCloudNote";
	private final String alterAction = "AlterCloudNote";

	/**
	 * 要编辑的便签
	 */
	private CloudMemoBean memo;

	/**
	 * 是新增还是编辑
	 */
	private String submitAction;

	/**
	 * 去除标题最后两个以空格分隔的部分
	 */
	private String stripLastWords(String title) {
		// Splits on single spaces and keeps all but the last two words, each followed by a space.
		// "a b c d" gives "a b ", and a title of two words or fewer gives "".
		String[] words = title.split(" ");
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < words.length - 2; i++) {
			builder.append(words[i]).append(" ");
		}
		return builder.toString();
	}

	private void submitMemo() {
		SoapRetryTask task = new SoapRetryTask(this, new SoapCallback() {

			@Override
			public void onSuccess(SoapObject result) {
				ToastUtils.showShortToast(getApplicationContext(), "操作成功");
				finish();
			}

			@Override
			public void onFailure(String message) {
				ToastUtils.showShortToast(getApplicationContext(), message);
			}
		});
		// The edit fields overwrite the bean's title and contents right before sending, so a
		// failed submit leaves the bean changed in memory.
		memo.setTitle(titleEdit.getText().toString());
		memo.setContents(contentsEdit.getText().toString());
		// Reads the static user info directly, so it has to be loaded before this screen is used.
		memo.setPasswd(UserSettings.userInfo.getPasswd());
		SoapObject soapObject = task.newRequest(submitAction);
		soapObject.addProperty("License", "YOUR_LICENSE_KEY");
		soapObject.addProperty("StrJson", JsonUtils.toJson(memo));
		Log.d("Service", soapObject.getName());
		task.execute(soapObject);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 取消按钮
		case R.id.memo_cancel_button:
			finish();
			break;
		// 保存按钮
		case R.id.memo_save_button:
			// Empty fields stop the save with a toast before any request is built.
			if (TextUtils.isEmpty(titleEdit.getText().toString())) {
				ToastUtils.showLongToast(this, "标题不能为空");
				return;
			}
			if (TextUtils.isEmpty(contentsEdit.getText().toString())) {
				ToastUtils.showLongToast(this, "内容不能为空");
				return;
			}
			submitMemo();

			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cloud_memo_edit);
		setTitle("云便签编辑");
		titleEdit = (EditText) findViewById(R.id.memo_title_edit);
		contentsEdit = (EditText) findViewById(R.id.memo_contents_edit);
		saveButton = (Button) findViewById(R.id.memo_save_button);
		cancelButton = (Button) findViewById(R.id.memo_cancel_button);
		saveButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		Intent intent = getIntent();
		memo = (CloudMemoBean) intent.getSerializableExtra("keyContent");
		// 如果没有传Extra，表示新增
		if (memo == null) {
			submitAction = addAction;
			memo = new CloudMemoBean();
			memo.setUserId(UserSettings.userInfo.getUserId());
		} else {
			submitAction = alterAction;
			// Prefills the title with its last two space-separated words removed.
			titleEdit.setText(stripLastWords(memo.getTitle()));
			contentsEdit.setText(memo.getContents());
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onMenuItemSelected(int index) {

	}

}
