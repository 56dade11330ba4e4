package prose;

import android.content.Context;

import app.notification.ContentNavigator;
import app.remote.SoapCallback;
import app.remote.SoapRetryTask;

import app.notification.PagedLoader;

import org.ksoap2.serialization.SoapObject;

/** 散文精选: the prose categories (with ids). */
public class ProseTypeTask extends PagedLoader {
	private Context context;
	private SoapCallback callback;
	private SoapRetryTask task;

	public ProseTypeTask(Context context, SoapCallback callback) {
		super();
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
		task = new SoapRetryTask(context, callback);
		SoapObject request = task.fetch("GetSanWenJingXuanType");
		request.addProperty("License", "YOUR_LICENSE_KEY");
		task.execute(request);
	}
	
	@Override
	public void search(String keyword) {
		// Only hands the keyword to ContentNavigator with the search operation name; this task
		// sends no request for it.
		ContentNavigator.openSearch("SearchSanWenJingXuan", keyword, context);
	}
	@Override
	public boolean isReady() {
		// Unlike the title and search tasks, this one reports not ready but able to load next.
		return false;
	}
	@Override
	public boolean canLoadNext() {
		return true;
	}
}
