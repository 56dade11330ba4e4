/*
 * Checks in the background whether the stored login is still valid, by sending "LoginDetection"
 * with the saved user id and password. It does nothing when background data is off or there is no
 * active network, and stops itself when no user is stored. Both callbacks are empty, so the reply
 * has no effect here.
 */
package com.wellelor.happyboy.activities.user;

import android.app.IntentService;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.text.TextUtils;

import app.remote.SoapCallback;
import app.remote.SoapRetryTask;

import org.ksoap2.serialization.SoapObject;

public class UserIntegralService extends IntentService implements SoapCallback {

	private SoapRetryTask request;

	public UserIntegralService() {
		super("UserIntegralService");
	}

	private void checkLogin() {

		request = new SoapRetryTask(this, this);

		SoapObject soapObject = request.newRequest("LoginDetection");
		soapObject.addProperty("License", "YOUR_LICENSE_KEY");
		soapObject.addProperty("UserId", UserSettings.userInfo.getUserId());
		soapObject.addProperty("Passwd", UserSettings.userInfo.getPasswd());

		request.execute(soapObject);

	}

	@Override
	protected void onHandleIntent(Intent intent) {

		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		// Both background data and an active network are required; with either missing the intent
		// is dropped without a request.
		boolean enable = connectivityManager.getBackgroundDataSetting()
				&& connectivityManager.getActiveNetworkInfo() != null;

		if (!enable) {
			return;
		}

		if (UserSettings.userInfo == null
				|| TextUtils.isEmpty(UserSettings.userInfo.getUserId())) {
			stopSelf();
		} else {
			checkLogin();
		}
	}

	@Override
	public void onFailure(String msg) {

	}

	@Override
	public void onSuccess(SoapObject result) {

	}

}
