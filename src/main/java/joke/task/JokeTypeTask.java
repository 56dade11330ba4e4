/*
 * SOAP loader for the type list: load sends only the license to the type method through a new
 * SoapRetryTask that reports to the callback. search passes any keyword straight to
 * ContentNavigator.openSearch with the search method name.
 */
package joke.task;

import android.content.Context;

import app.notification.ContentNavigator;
import app.remote.SoapCallback;
import app.remote.SoapRetryTask;

import app.notification.PagedLoader;

import org.ksoap2.serialization.SoapObject;

public class JokeTypeTask extends PagedLoader {
	private Context context;
	private SoapCallback callback;
	private SoapRetryTask task;

    private String keyword2 = null;
	private final String typeMethod;
	private final String searchMethod;
	public JokeTypeTask(Context context, SoapCallback callback) {
		// Default method names; the protected constructor lets a subclass point both calls
		// elsewhere.
		this(context, callback, "GetWuWanXiaoHuaType", "SearchWuWanXiaoHua");
	}

	/** The same loader for another catalogue: its SOAP method names. */
	protected JokeTypeTask(Context context, SoapCallback callback, String typeMethod, String searchMethod) {
		super();
		this.typeMethod = typeMethod;
		this.searchMethod = searchMethod;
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
		// The request carries no keyword or paging properties.
		SoapObject request = task.newRequest(typeMethod);
		request.addProperty("License", "YOUR_LICENSE_KEY");
		task.execute(request);
	}
	
	@Override
	public void search(String keyword) {
		ContentNavigator.openSearch(searchMethod, keyword, context);
	}
	@Override
	public boolean isReady() {
		// Reports the opposite of the two paged loaders: not ready, and more can be loaded.
		return false;
	}
	@Override
	public boolean canLoadNext() {
		return true;
	}
}
