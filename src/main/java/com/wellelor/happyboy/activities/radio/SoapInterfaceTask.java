/*
 * Runs one request to a SOAP web service off the UI thread. The two string arguments, a mode name
 * and its parameter, are wrapped in a JSON object and sent as the JsonStr property of an
 * "Interface" call. The InterfaceResult text of the reply is parsed into a UrlResultBean.
 * onPreExecute cancels the task when there is no network and otherwise shows the optional loading
 * dialog; onPostExecute or onCancelled dismisses the dialog and reports through ResultCallback,
 * with onSuccess getting the bean's data and message and the other outcomes getting an error
 * string.
 */
package com.wellelor.happyboy.activities.radio;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.wellelor.boyinfo.R;
import com.wellelor.happyboy.beans.UrlResultBean;

import app.dialog.LoadingDialog;
import app.util.AppUtils2;
import app.util.JsonUtils2;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpResponseException;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

@SuppressWarnings("deprecation")
public class SoapInterfaceTask extends AsyncTask<String, Void, SoapObject> {
	// 接口类型
	private String mode = ("Api");

	/**
	 * 请求结果回调
	 */
	public interface ResultCallback {
		/**
		 * Receives the bean's data and msg only when its state is true; onError gets either the
		 * server's msg or a localized fallback string.
		 */
		public abstract void onSuccess(String data, String msg);

		public abstract void onError(String error);
	}

	private Context context;
	private ResultCallback callback;
	/**
	 * Built only when showLoading is true and null otherwise, which is why every use checks for
	 * null first.
	 */
	private LoadingDialog loadingDialog;
	private boolean showLoading;

	public SoapInterfaceTask(Context context, ResultCallback callback, boolean showLoading) {
		super();
		this.context = context;
		this.callback = callback;
		this.showLoading = showLoading;
		if (this.showLoading) {
			loadingDialog = new LoadingDialog(this.context, this.context.getString(R.string.loading));
		}
	}

	/**
	 * 构造请求的JSON字符串
	 *
	 * @param params
	 *            params[0]为服务器mode，params[1]为对应的参数
	 * @return JSON字符串，params为null或出错时返回null
	 */
	private String buildRequestJson(String... params) {

		// With fewer than two params the result is null and JsonStr goes out empty. Param is put
		// as a String, so ("GetX", "{\"a\":1}") yields {"Mode":"GetX","Param":"{\"a\":1}"} with
		// the parameter quoted, not nested.
		String requestJsonStr = null;
		if (params != null && params.length > 1) {
			JSONObject jsObject = new JSONObject();
			try {
				jsObject.put("Mode", params[0]);// 服务器mode
				jsObject.put("Param", params[1]);// 服务参数（根据服务器mode对应的参数）
				requestJsonStr = jsObject.toString();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return requestJsonStr;
	}

	/////////////////////////////////////////////////////////////////////
	/**
	 * 重写异步类中的方法
	 *
	 * @param params
	 *            String数组类型的参数，params[0]为服务器mode，params[1]为对应的参数
	 * @return 返回SoapObject类
	 */
	@Override
	protected SoapObject doInBackground(String... params) {

		SoapObject resSo = null;

		try {
			// More than two arguments returns null with no network call, which onPostExecute then
			// reports as no content.
			if (params.length > 2) {
				return null;
			}

			// 初始化soap客户端
			String nameSpace = "http://tempuri.org/";
			String serviceNmae = "Interface";
			SoapObject soObject = new SoapObject(nameSpace, serviceNmae);
			String soapAction = nameSpace + "IService/" + serviceNmae;

			// 构造请求的JSON字符串
			String requestJsonStr = buildRequestJson(params);

			// 配置请求参数
			soObject.addProperty("JsonStr", requestJsonStr);
			SoapSerializationEnvelope soEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER10);

			soEnvelope.bodyOut = soObject;
			soEnvelope.dotNet = true;
			soEnvelope.setOutputSoapObject(soObject);

			// 服务器地址
			String urlStr = "http://soap-service.example:9003";
			// 10000 ms timeout for the HTTP call.
			HttpTransportSE ht = new HttpTransportSE(urlStr, 10000);

			// 调用服务
			ht.call(soapAction, soEnvelope);

			// 获取服务器返回的数据
			Object res = soEnvelope.bodyIn;

			// Any reply body that is not a SoapObject leaves resSo null.
			if (res instanceof SoapObject) {
				resSo = (SoapObject) res;
				return resSo;
			}
		} catch (HttpResponseException e) {
			// Transport and XML errors are only logged; the null result reaches onPostExecute and
			// becomes err_no_content.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}

		return resSo;
	}

	@Override
	protected void onPostExecute(SoapObject result) {
		// A cancelled task never calls the callback from here; onCancelled handles that path.
		if (isCancelled()) {
			return;
		}
		if (loadingDialog != null && loadingDialog.isShowing()) {
			try {
				loadingDialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// An empty or missing reply, an empty InterfaceResult, an unparsable bean and a false
		// state with no msg all end in err_no_content.
		if (result != null && result.getPropertyCount() > 0) {
			try {
				// A reply without an InterfaceResult property throws here and is caught below.
				String jsonRes = result.getProperty("InterfaceResult").toString();
				if (TextUtils.isEmpty(jsonRes)) {
					callback.onError(context.getString(R.string.err_no_content));
				} else {
					// 解析数据
					UrlResultBean resultBean = JsonUtils2.fromJson(jsonRes, UrlResultBean.class);
					if (resultBean != null && !TextUtils.isEmpty(resultBean.toString())) {
						if (resultBean.isState()) {
							callback.onSuccess(resultBean.getData(), resultBean.getMsg());
						} else {
							if (TextUtils.isEmpty(resultBean.getMsg())) {
								callback.onError(context.getString(R.string.err_no_content));
							} else {
								callback.onError(resultBean.getMsg());
							}
						}
					} else {
						callback.onError(context.getString(R.string.err_no_content));
					}
				}
			} catch (Exception e) {
				// A parse failure is logged and reported as no content.
				e.printStackTrace();
				callback.onError(context.getString(R.string.err_no_content));
			}
		} else {
			callback.onError(context.getString(R.string.err_no_content));
		}
		super.onPostExecute(result);
	}

	@Override
	protected void onCancelled() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			try {
				loadingDialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Only reports when offline, so a task cancelled while the network is up ends silently.
		if (!AppUtils2.isNetworkConnected(context)) {
			callback.onError(context.getString(R.string.err_no_network));
		}
		super.onCancelled();
	}

	@Override
	protected void onPreExecute() {
		// cancel(true) here routes the task to onCancelled, which reports err_no_network; the
		// request itself never runs.
		if (!AppUtils2.isNetworkConnected(context)) {
			this.cancel(true);
		} else if ((loadingDialog != null) && !loadingDialog.isShowing()) {
			try {
				loadingDialog.show();
			} catch (Exception e) {
				Log.w("WebAsyncTask", "mDialog at close time of Exception : " + e.getMessage());
			}
		}
		super.onPreExecute();
	}
}
