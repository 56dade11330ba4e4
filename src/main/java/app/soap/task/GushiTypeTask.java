/*
 * Loads the list of story types from a SOAP service and opens searches over the same catalogue.
 * load builds a request for the type method carrying only the license and runs it through a
 * SoapRetryTask that reports to the given callback. search does not use the task: it hands the
 * search method name and the condition to ContentNavigator. Unlike the title and search loaders,
 * canLoadNext returns true.
 */
package app.soap.task;

import android.content.Context;

import app.notification.ContentNavigator;
import app.notification.PagedLoader;
import app.remote.SoapCallback;
import app.remote.SoapRetryTask;

import org.ksoap2.serialization.SoapObject;

/**** 故事类别 **/
public class GushiTypeTask extends PagedLoader {

	private Context context;
	private SoapCallback callback;
	private SoapRetryTask task;

	private final String typeMethod;
	private final String searchMethod;
	public GushiTypeTask(Context context, SoapCallback callback) {
		this(context, callback, "GetZhongHuaRenWuGuShiType", "SearchZhongHuaRenWuGuShi");
	}

	/** The same loader for another catalogue: its SOAP method names. */
	protected GushiTypeTask(Context context, SoapCallback callback, String typeMethod, String searchMethod) {
		this.typeMethod = typeMethod;
		this.searchMethod = searchMethod;
		this.context = context;
		this.callback = callback;
	}

	@Override
	public boolean isReady() {
		return false;
	}

	@Override
	public void search(String condition) {
		ContentNavigator.openSearch(searchMethod, condition, context);
	}

	@Override
	public void load() {
		// Each load creates a new task, so cancel reaches only the most recent one.
		task = new SoapRetryTask(context, callback);
		SoapObject soap = task.newRequest(typeMethod);
		soap.addProperty("License", "YOUR_LICENSE_KEY");
		task.execute(soap);
	}

	@Override
	public boolean canLoadNext() {
		return true;
	}

	@Override
	public void cancel() {
		if (task != null) {
			task.cancel(true);
		}
	}

}
