/*
 * Paged SOAP loader for a title list: load sends the configured method with the license, the
 * inherited keyword as TypeId and the paging values through a fresh SoapRetryTask that reports to
 * the callback. search does nothing.
 */
package joke.task;

import android.content.Context;
import android.content.Intent;

import app.notification.PagedLoader;
import app.remote.SoapCallback;
import app.remote.SoapRetryTask;

import org.ksoap2.serialization.SoapObject;

public class JokeTitleTask extends PagedLoader {
	private Context context;
	private SoapCallback callback;
	private SoapRetryTask task;
	private Intent intent;
	private final String titleMethod;
	public JokeTitleTask(Context context, SoapCallback callback, Intent intent) {
		this(context, callback, intent, "GetWuWanXiaoHuaTitle");
	}

	/** The same loader for another catalogue: its SOAP method names. */
	protected JokeTitleTask(Context context, SoapCallback callback, Intent intent, String titleMethod) {
		super();
		this.titleMethod = titleMethod;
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
	public void load() {
		// Unlike the search loader there is no guard, so unset fields are sent as they are; each
		// load also replaces the stored task, so cancel stops only the latest one.
		task = new SoapRetryTask(context, callback);
		SoapObject request = task.newRequest(titleMethod);
		request.addProperty("License", "YOUR_LICENSE_KEY");
		request.addProperty("TypeId", keyword);
		request.addProperty("CurrPage", currentPage);
		request.addProperty("PageSize", pageSize);
		task.execute(request);
	}
	@Override
	public void search(String keyword) {
		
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
