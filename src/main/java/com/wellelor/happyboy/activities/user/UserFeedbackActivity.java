/*
 * Shows the logged-in user's feedback thread and lets them post new feedback. onCreate sends
 * anyone without a stored user id to UserLoginActivity and stops there; otherwise it builds the
 * views and loads the thread. loadFeedback sends "GetUserFeedback", replaces feedbackList with the
 * parsed "Results" JSON, and tells FeedbackAdapter to redraw. sendFeedback posts the typed text
 * with "SendUserFeedback", and on success clears the box and reloads the thread. Both requests
 * ignore failure callbacks, so a failed call leaves the screen unchanged.
 */
package com.wellelor.happyboy.activities.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.wellelor.boyinfo.R;
import com.wellelor.happyboy.activities.BaseActivity;
import com.wellelor.happyboy.util.JsonUtils;

import app.calendar.DateUtils2;
import app.calendar.ToastUtils;
import app.remote.SoapCallback;
import app.remote.SoapRetryTask;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

/**
 * 我要反馈
 */
public class UserFeedbackActivity extends BaseActivity implements
		View.OnClickListener {

	private ListView feedbackListView;
	private Button refreshButton;
	private Button sendButton;
	private EditText contentEdit;

	private FeedbackAdapter adapter;
	/**
	 * Shared between loadFeedback, which rewrites it, and FeedbackAdapter, which reads it
	 * directly; every change must be followed by notifyDataSetChanged.
	 */
	private List<Map<String, String>> feedbackList;

	private void initViews() {
		feedbackListView = (ListView) findViewById(R.id.user_feedback_list);
		refreshButton = (Button) findViewById(R.id.user_feedback_refresh);
		sendButton = (Button) findViewById(R.id.user_feedback_send);
		contentEdit = (EditText) findViewById(R.id.user_feedback_edit);

		refreshButton.setOnClickListener(this);
		sendButton.setOnClickListener(this);

		feedbackList = new ArrayList<Map<String, String>>();

		adapter = new FeedbackAdapter();

		feedbackListView.setAdapter(adapter);
	}

	private void loadFeedback() {

		SoapRetryTask task = new SoapRetryTask(this, new SoapCallback() {

			@Override
			public void onSuccess(SoapObject result) {

				try {
					// Clearing first makes a refresh replace rows rather than append them. If
					// reading or parsing "Results" throws, the list is already empty, so the catch
					// still notifies the adapter to drop stale rows before showing "no records".
					feedbackList.clear();
					feedbackList.addAll(JsonUtils.jsonToListMap(result
							.getProperty("Results").toString()));
					adapter.notifyDataSetChanged();
				} catch (Exception e) {
					adapter.notifyDataSetChanged();
					ToastUtils.showLongToast(getApplicationContext(), "暂无相关记录");
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(String msg) {
			}
		});

		SoapObject request = task.newRequest("GetUserFeedback");
		request.addProperty("License", "YOUR_LICENSE_KEY");
		request.addProperty("UserId", UserSettings.userInfo.getUserId());
		request.addProperty("Passwd", UserSettings.userInfo.getPasswd());
		request.addProperty("GetType", 1);

		// only the method name is logged, the request carries the password
		Log.d("Service", request.getName());

		task.execute(request);
	}

	private void sendFeedback() {

		SoapRetryTask task = new SoapRetryTask(this, new SoapCallback() {

			@Override
			public void onSuccess(SoapObject result) {

				ToastUtils.showLongToast(getApplicationContext(), "反馈成功，加载内容");
				contentEdit.setText("");

				// Reloading after a successful send is what makes the new message appear in the
				// list.
				loadFeedback();
			}

			@Override
			public void onFailure(String msg) {
			}
		});

		SoapObject request = task.newRequest("SendUserFeedback");
		request.addProperty("License", "YOUR_LICENSE_KEY");
		request.addProperty("UserId", UserSettings.userInfo.getUserId());
		request.addProperty("Passwd", UserSettings.userInfo.getPasswd());
		request.addProperty("Content", contentEdit.getText().toString());

		// only the method name is logged, the request carries the password
		Log.d("Service", request.getName());

		task.execute(request);
	}

	@Override
	public void onMenuItemSelected(int id) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.user_feedback_refresh:
			loadFeedback();
			break;
		case R.id.user_feedback_send:
			// isEmpty does not trim, so text made only of spaces passes this check and is sent.
			if (TextUtils.isEmpty(contentEdit.getText().toString())) {
				ToastUtils.showShortToast(this, "请输入您想反馈的内容");
			} else {
				sendFeedback();
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTitle("我要反馈");
		// Returns before setContentView, so initViews and loadFeedback never run without a user
		// id.
		if (UserSettings.getUserInfo(this) == null || TextUtils.isEmpty(UserSettings.userInfo.getUserId())) {
			startActivity(new Intent(this, UserLoginActivity.class));
			finish();
			return;
		}

		setContentView(R.layout.activity_user_feedback);

		initViews();
		loadFeedback();
	}

	/**
	 * Renders each feedback map as one TextView. The user's message comes as
	 * "UserId:time:\nSendMsg". A reply block ";\nRecName:time:\nReceiveMsg" follows only when
	 * RecName is non-empty. For example, UserId "138" and SendMsg "hi" with no reply give
	 * "138:<formatted SendTime>:\nhi".
	 */
	private class FeedbackAdapter extends BaseAdapter {

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View view = convertView;

			// Recycles convertView when given. The cast below assumes the root of include_textview
			// is a TextView.
			if (view == null) {
				view = LayoutInflater.from(getApplicationContext()).inflate(
						R.layout.include_textview, null);
			}

			TextView textView = (TextView) view;

			Map<String, String> map = feedbackList.get(position);

			StringBuilder builder = new StringBuilder();

			builder.append(map.get("UserId") + ":"
					+ DateUtils2.formatJsonDate(map.get("SendTime")));
			builder.append(":\n");
			builder.append(map.get("SendMsg"));

			if (!TextUtils.isEmpty(map.get("RecName"))) {
				builder.append(";\n");
				builder.append(map.get("RecName") + ":"
						+ DateUtils2.formatJsonDate(map.get("RecTime")));
				builder.append(":\n");
				builder.append(map.get("ReceiveMsg"));
			}

			textView.setText(builder.toString());

			return view;
		}

		@Override
		public int getCount() {
			return feedbackList.size();
		}

		@Override
		public Object getItem(int position) {
			return feedbackList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0, so ids cannot tell rows apart.
			return 0;
		}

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
		super.onDestroy();
	}
}
