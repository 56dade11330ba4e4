package dream;

import android.content.Context;

import app.notification.ContentNavigator;
import app.notification.PagedLoader;
import app.remote.SoapCallback;
import app.remote.SoapRetryTask;

import org.ksoap2.serialization.SoapObject;

/** 周公解梦: the dream categories. */
public class ZhouGongTypePresenter extends PagedLoader {

	private Context context;
	private SoapCallback callback;
	private SoapRetryTask task;

	public ZhouGongTypePresenter(Context context, SoapCallback callback) {
		this.context = context;
		this.callback = callback;
	}

	@Override
	public boolean isReady() {
		return false;
	}

	@Override
	public void search(String condition) {
		// Searching from the category list opens the search screen for the search method of the
		// same service.
		ContentNavigator.openSearch("SearchZhouGongJieMeng", condition, context);
	}

	@Override
	public void load() {
		task = new SoapRetryTask(context, callback);
		SoapObject soap = task.fetch("GetZhouGongJieMengType");
		soap.addProperty("License", "YOUR_LICENSE_KEY");
		task.execute(soap);
	}

	@Override
	public boolean canLoadNext() {
		// Unlike the title and search tasks, this loader reports that a next page can be loaded.
		return true;
	}

	@Override
	public void cancel() {
		if (task != null) {
			task.cancel(true);
		}
	}

}
