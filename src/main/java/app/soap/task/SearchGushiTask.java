/*
 * Runs a story search against a SOAP service, taking the query text from the intent's "Content"
 * extra when load is called. The request for the search method carries the license and that text.
 * A SoapRetryTask sends it and reports to the given callback. isReady and canLoadNext return
 * false, search(String) does nothing, and cancel stops the task once load has created it.
 */
package app.soap.task;

import android.content.Context;
import android.content.Intent;

import org.ksoap2.serialization.SoapObject;

import app.notification.PagedLoader;
import app.remote.SoapCallback;
import app.remote.SoapRetryTask;

/***
 * 搜索故事
 */
public class SearchGushiTask extends PagedLoader {

	private Context context;
	private Intent intent;
	private SoapCallback callback;
	private SoapRetryTask task;

	private final String searchMethod;
	public SearchGushiTask(Context context, SoapCallback callback, Intent intent) {
		this(context, callback, intent, "SearchZhongHuaRenWuGuShi");
	}

	/** The same loader for another catalogue: its SOAP method names. */
	protected SearchGushiTask(Context context, SoapCallback callback, Intent intent, String searchMethod) {
		this.searchMethod = searchMethod;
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
		String content = intent.getStringExtra("Content");
		// Each load replaces the stored task, so cancel reaches only the latest one.
		task = new SoapRetryTask(context, callback);
		SoapObject soap = task.newRequest(searchMethod);
		soap.addProperty("License", "YOUR_LICENSE_KEY");
		soap.addProperty("Content", content);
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
