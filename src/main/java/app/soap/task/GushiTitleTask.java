/*
 * Loads the list of story titles for one story type from a SOAP service. load reads the type from
 * the intent's "Type" extra, builds a request for the title method carrying the license and that
 * type, and runs it through a SoapRetryTask that reports to the given callback. isReady and
 * canLoadNext return false, search does nothing, and cancel stops the task that load created.
 */
package app.soap.task;

import android.content.Context;
import android.content.Intent;

import org.ksoap2.serialization.SoapObject;

import app.notification.PagedLoader;
import app.remote.SoapCallback;
import app.remote.SoapRetryTask;

/**** 故事名称列表 **/
public class GushiTitleTask extends PagedLoader {

	private Context context;
	private Intent intent;
	private SoapCallback callback;
	private SoapRetryTask task;

	private final String titleMethod;
	public GushiTitleTask(Context context, SoapCallback callback, Intent intent) {
		this(context, callback, intent, "GetZhongHuaRenWuGuShiTitle");
	}

	/** The same loader for another catalogue: its SOAP method names. */
	protected GushiTitleTask(Context context, SoapCallback callback, Intent intent, String titleMethod) {
		this.titleMethod = titleMethod;
		this.intent = intent;
		this.context = context;
		this.callback = callback;
	}

	@Override
	public boolean isReady() {
		return false;
	}

	@Override
	public void search(String condition) {

	}

	@Override
	public void load() {
		// A missing Type extra gives null, and that value is still added as the property.
		String type = intent.getStringExtra("Type");
		task = new SoapRetryTask(context, callback);
		SoapObject soap = task.newRequest(titleMethod);
		soap.addProperty("License", "YOUR_LICENSE_KEY");
		soap.addProperty("Type", type);
		task.execute(soap);
	}

	@Override
	public boolean canLoadNext() {
		return false;
	}

	@Override
	public void cancel() {
		// Before load has run there is no task, so cancelling does nothing.
		if (task != null) {
			task.cancel(true);
		}
	}

}
