/*
 * Bound service that moves one text value to and from a cloud store over SOAP for clients using
 * the HappyBoy binder. registerNamedCallback uploads content and answers through onStateChanged.
 * registerCallback downloads the stored content and answers through onMessage. Both paths first
 * pass checkLogin, which may load the user from preferences or open the login screen. Each bind
 * returns a new MemoBinder, but all binders share the static UserSettings.userInfo.
 */
package com.wellelor.happyboy.activities.cloud;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.wellelor.happyboy.activities.user.UserLoginActivity;
import com.wellelor.happyboy.activities.user.UserSettings;
import com.wellelor.happyboy.parser.UserParser;

import org.ksoap2.serialization.SoapObject;

import app.aidl.HappyBoy;
import app.aidl.HappyBoyCallback;

import app.remote.SoapCallback;
import app.remote.SoapRetryTask;

/*
 * CloudTransmitService.java
 *
 * Purpose: 云端文本传输服务
 */
public class CloudTransmitService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		// Each bind gets a new binder, but they hold no state of their own, so every one behaves
		// the same.
		return new MemoBinder();
	}

	public class MemoBinder extends HappyBoy.HappyBoyStub {



		@Override
		public void registerNamedCallback(String content, HappyBoyCallback callback) {
			// Empty content or a null callback is dropped without any reply.
			if (TextUtils.isEmpty(content) || callback == null) {
				return;
			}
			pushText(content, callback);
		}

		@Override
		public void registerCallback(HappyBoyCallback callback) {
			if (callback == null) {
				return;
			}
			pullText(callback);
		}

	}

	private void pullText(final HappyBoyCallback callback) {
		SoapRetryTask task = new SoapRetryTask(CloudTransmitService.this,
				new SoapCallback() {
					@Override
					public void onSuccess(SoapObject result) {
						// The reply's Content property goes to the client as text; a failure sends
						// null, so clients must treat null as "no text".
						String content = result.getProperty("Content")
								.toString();
						try {
							callback.onMessage(content);
						} catch (RemoteException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(String message) {
						try {
							callback.onMessage(null);
						} catch (RemoteException e) {
							e.printStackTrace();
						}
					}
				}, false);
		// The task is built first, but when login fails it is never executed, so the client gets
		// no reply.
		if (!checkLogin()) {
			return;
		}
		SoapObject soapObject = task.newRequest("GetCloudTxtTransmit");
		soapObject.addProperty("License", "YOUR_LICENSE_KEY");
		// Credentials are read from the static user info, which checkLogin has just made non-null.
		soapObject.addProperty("UserId", UserSettings.userInfo.getUserId());
		soapObject.addProperty("Passwd", UserSettings.userInfo.getPasswd());
		Log.d("Service", soapObject.getName());
		task.execute(soapObject);
	}

	private void pushText(String content, final HappyBoyCallback callback) {
		SoapRetryTask task = new SoapRetryTask(CloudTransmitService.this,
				new SoapCallback() {

					@Override
					public void onSuccess(SoapObject result) {
						try {
							// Reports true only after the server accepts the upload and false on
							// failure.
							callback.onStateChanged(true);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(String message) {
						try {
							callback.onStateChanged(false);
						} catch (RemoteException e) {
							e.printStackTrace();
						}
					}
				}, false);
		if (!checkLogin()) {
			return;
		}
		SoapObject soapObject = task.newRequest("AlterCloudTxtTransmit");
		soapObject.addProperty("License", "YOUR_LICENSE_KEY");
		soapObject.addProperty("UserId", UserSettings.userInfo.getUserId());
		soapObject.addProperty("Passwd", UserSettings.userInfo.getPasswd());

		soapObject.addProperty("Content", content);
		Log.d("Service", soapObject.getName());

		task.execute(soapObject);
	}

	private boolean checkLogin() {
		// The static user info is loaded only when absent; the "user_info" string from the "user"
		// preferences is parsed by UserParser.
		if (UserSettings.userInfo == null) {
			SharedPreferences preferences = getSharedPreferences("user",
					Context.MODE_PRIVATE);
			String info = preferences.getString("user_info", "");
			UserParser userParser = new UserParser();
			UserSettings.userInfo = userParser.getUserInfo(info);
		}
		if (UserSettings.userInfo == null
				|| TextUtils.isEmpty(UserSettings.userInfo.getUserId())) {
			Intent intent = new Intent(this, UserLoginActivity.class);
			// FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from a Service
			// context, not from an Activity.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			return false;
		}
		return true;
	}

}
