/*
 * A paged loader that builds a SOAP request for the "MingYanDaQuan" operation with license,
 * content, current page and page size, then runs it through a SoapRetryTask made with the given
 * callback. search sends its keyword argument, and load sends the keyword held in the
 * PagedLoader's state.
 */
package app.search;

import android.content.Context;
import android.content.Intent;

import app.notification.PagedLoader;
import app.remote.SoapCallback;
import app.remote.SoapRetryTask;

import org.ksoap2.serialization.SoapObject;

public class DictionarySearchTask extends PagedLoader {

	private Context context;
	private SoapCallback listener;
	private Intent intent;
	private SoapRetryTask soapTask;

	public DictionarySearchTask(Context context, SoapCallback listener,
			Intent intent) {
		this.intent = intent;
		this.context = context;
		this.listener = listener;
	}

	@Override
	public void search(String keyword) {
		// Each call creates a new task and replaces the field, so cancel reaches only the most
		// recent request.
		soapTask = new SoapRetryTask(context, listener);
		SoapObject request = soapTask
				.newRequest("MingYanDaQuan");
		request.addProperty("License", "YOUR_LICENSE_KEY");
		request.addProperty("Content", keyword);
		request.addProperty("CurrPage", currentPage);
		request.addProperty("PageSize", pageSize);
		soapTask.execute(request);
	}

	@Override
	public void load() {
		soapTask = new SoapRetryTask(context, listener);
		SoapObject request = soapTask.newRequest("MingYanDaQuan");
		request.addProperty("License", "YOUR_LICENSE_KEY");
		request.addProperty("Content", keyword);
		request.addProperty("CurrPage", currentPage);
		request.addProperty("PageSize", pageSize);
		soapTask.execute(request);
	}

	@Override
	public void cancel() {
		// soapTask is null until search or load has run, and then cancel does nothing.
		if (soapTask != null) {
			soapTask.cancel(true);
		}
	}

	@Override
	public boolean isReady() {
		// isReady and canLoadNext both return true, so this loader never reports that it is busy
		// or out of pages.
		return true;
	}

	@Override
	public boolean canLoadNext() {
		return true;
	}
}
