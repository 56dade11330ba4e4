/*
 * Exchanges integral points for coins at 10 points per coin. After the login check, initViews
 * shows the current points. The exchange button validates the typed coin count against points/10,
 * and the "all" button uses that maximum. exchange sends "UserIntegralToMoney" with the point
 * total and records it in pendingIntegral. The activity is its own SoapCallback: on success it
 * updates the local balances, refreshes the label and saves through UserSettings.saveUserInfo.
 */
package com.wellelor.happyboy.activities.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.wellelor.boyinfo.R;
import com.wellelor.happyboy.activities.BaseActivity;

import app.calendar.ToastUtils;
import app.remote.SoapCallback;
import app.remote.SoapRetryTask;

import org.ksoap2.serialization.SoapObject;

public class UserIntegralActivity extends BaseActivity implements
		View.OnClickListener, SoapCallback {

	private TextView currentIntegralView;
	private EditText amountEdit;
	private Button exchangeButton;
	private Button allButton;
	private Button cancelButton;

	private SoapRetryTask request;

	@Override
	public void onMenuItemSelected(int id) {

	}

	private void initViews() {
		currentIntegralView = (TextView) findViewById(R.id.user_integral_current);
		amountEdit = (EditText) findViewById(R.id.user_integreal_edit);
		exchangeButton = (Button) findViewById(R.id.user_integreal_exchange);
		allButton = (Button) findViewById(R.id.user_integreal_all);
		cancelButton = (Button) findViewById(R.id.user_integreal_cancel);

		exchangeButton.setOnClickListener(this);
		allButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);

		currentIntegralView.setText("您当前积分:" + UserSettings.userInfo.getIntegral());
	}

	private void exchange(long amount) {
		request = new SoapRetryTask(this, this);

		SoapObject soapObject = request.newRequest("UserIntegralToMoney");
		soapObject.addProperty("License", "YOUR_LICENSE_KEY");
		soapObject.addProperty("UserId", UserSettings.userInfo.getUserId());
		soapObject.addProperty("Passwd", UserSettings.userInfo.getPasswd());
		// The assignment happens before the request runs, so onSuccess can read the point count.
		// For example, 5 coins sends "50".
		soapObject.addProperty("Integral", String.valueOf(pendingIntegral = amount * 10));

		request.execute(soapObject);

	}

	/**
	 * Points sent by the latest exchange. onSuccess reads it to adjust the local balances.
	 */
	long pendingIntegral;

	/**
	 * An empty server message falls back to a generic retry prompt.
	 */
	@Override
	public void onFailure(String msg) {
		if (TextUtils.isEmpty(msg)) {
			ToastUtils.showShortToast(this, "兑换失败，请重试");
		} else {
			ToastUtils.showShortToast(this, msg);
		}
	}

	@Override
	public void onSuccess(SoapObject result) {
		Log.d("User", result.toString());

		// Example: with 125 points and 3 coins exchanged, pendingIntegral is 30, points become 95
		// and amount grows by 30/10 = 3. The long division is exact because pendingIntegral is
		// always a multiple of 10.
		UserSettings.userInfo.setIntegral(UserSettings.userInfo.getIntegral()
				- pendingIntegral);
		UserSettings.userInfo.setAmount(UserSettings.userInfo.getAmount()
				+ pendingIntegral / 10);

		Log.d("User", UserSettings.userInfo.getIntegral() + " :: "
				+ pendingIntegral);

		currentIntegralView.setText("您当前积分:" + UserSettings.userInfo.getIntegral());

		UserSettings.saveUserInfo(this);

		ToastUtils.showShortToast(this, "兑换成功");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.user_integreal_all:
			// Casting before or after dividing gives the same coin count for a non-negative
			// balance: 125.7 points gives 12 either way.
			if ((long) (UserSettings.userInfo.getIntegral() / 10) <= 0) {
				ToastUtils.showShortToast(this, "帐户积分不足");
				return;
			}

			exchange((long) UserSettings.userInfo.getIntegral() / 10);
			break;
		case R.id.user_integreal_cancel:
			finish();
			break;
		case R.id.user_integreal_exchange:
			if (TextUtils.isEmpty(amountEdit.getText().toString())) {
				ToastUtils.showShortToast(this, "请输入要兑换的金币数");
				return;
			}

			long amount;
			// Non-numeric input, and numbers too large for a long, both end here with the same
			// prompt.
			try {
				amount = Long.parseLong(amountEdit.getText().toString());
			} catch (NumberFormatException e) {
				ToastUtils.showShortToast(this, "请输入要兑换的金币数");
				return;
			}
			long availableAmount = (long) (UserSettings.userInfo.getIntegral() / 10);

			// Checks run in this order: a positive request, then a non-empty balance, then the
			// cap. The cap message reports the maximum, for example 12 for 125 points.
			if (amount <= 0) {
				ToastUtils.showShortToast(this, "兑换的金币数必须大于0");
				return;
			}

			if (availableAmount <= 0) {
				ToastUtils.showShortToast(this, "帐户积分不足");
				return;
			}

			if (amount > availableAmount) {
				ToastUtils.showShortToast(this, "帐户积分不足，最多可兑换" + availableAmount + "个");
				return;
			}

			exchange(amount);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTitle("积分兑换");
		if (UserSettings.getUserInfo(this) == null || TextUtils.isEmpty(UserSettings.userInfo.getUserId())) {
			startActivity(new Intent(this, UserLoginActivity.class));
			finish();
			return;
		}

		setContentView(R.layout.activity_user_integral);

		initViews();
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
