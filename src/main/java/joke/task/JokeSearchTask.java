/*
 * Paged SOAP search loader: load builds a request for the configured method with the license,
 * keyword and inherited paging values, and hands it to a SoapRetryTask that reports to the
 * callback. search instead passes the keyword to ContentNavigator.openSearch.
 */
package joke.task;

import android.content.Context;
import android.content.Intent;

import app.notification.ContentNavigator;
import app.remote.SoapCallback;
import app.remote.SoapRetryTask;

import app.notification.PagedLoader;

import org.ksoap2.serialization.SoapObject;

public class JokeSearchTask extends PagedLoader {
	private Context context;
	private SoapCallback callback;
	/**
	 * Latest request task, kept so cancel can stop it; it stays null until a load passes its
	 * checks.
	 */
	private SoapRetryTask task;
	private Intent intent;

	private final String searchMethod;
	public JokeSearchTask(Context context, SoapCallback callback, Intent intent) {
		this(context, callback, intent, "SearchWuWanXiaoHua");
	}

	/** The same loader for another catalogue: its SOAP method names. */
	protected JokeSearchTask(Context context, SoapCallback callback, Intent intent, String searchMethod) {
		super();
		this.searchMethod = searchMethod;
		this.intent = intent;
		this.context = context;
		this.callback = callback;
	}
	@Override
	public void cancel() {
		if (task != null) {
			task.cancel(true);
		}
		
	}
	@Override
	public void search(String keyword) {
		if (this.keyword != null && currentPage != -1 && pageSize != -1) {
			ContentNavigator.openSearch(searchMethod, keyword, context);
		}
		
	}
	@Override
	public void load() {
		// Nothing is sent unless the inherited keyword is set and neither paging field is -1.
		if (keyword != null && currentPage != -1 && pageSize != -1) {
			// A new task per load replaces the stored one, so cancel reaches only the most recent
			// request.
			task = new SoapRetryTask(context, callback);
			
			SoapObject request = task.newRequest(searchMethod);
			request.addProperty("License", "YOUR_LICENSE_KEY");
	        request.addProperty("Content", keyword);
	        request.addProperty("CurrPage", currentPage);
	        request.addProperty("PageSize", pageSize);
	        task.execute(request);
		}
		
	}
	
	@Override
	public boolean isReady() {
		return true;
	}
	@Override
	public boolean canLoadNext() {
		return false;
	}
}
