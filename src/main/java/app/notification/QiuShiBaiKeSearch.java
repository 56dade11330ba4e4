/*
 * Runs paged keyword searches against one SOAP operation through SoapRetryTask, and the reply goes
 * to the listener. setQuery only stores the page, page size and keyword, so search must be called
 * to send them. previousPage and next step currentPage by one and search again; next stops at the
 * bound given to setLastPage.
 */
package app.notification;

import android.content.Context;

import org.ksoap2.serialization.SoapObject;

import app.remote.Cancelable;
import app.remote.SoapCallback;
import app.remote.SoapRetryTask;

public class QiuShiBaiKeSearch implements Cancelable {

	private Context context;

	private SoapRetryTask task;

	private SoapCallback listener;

	/**
	 * Null here, and -1 in the int fields below, mean unset; search returns early while any of
	 * them is unset.
	 */
	private String keyword = null;

	private int pageSize = -1;

	private int currentPage = -1;

	private int lastPage = -1;

	public QiuShiBaiKeSearch(Context context, SoapCallback listener) {
		this.context = context;
		this.listener = listener;
	}

	@Override
	public void search() {
		if (keyword == null || currentPage == -1 || pageSize == -1)
			return;

		// The field holds only the newest task, so cancel stops only the most recent request.
		task = new SoapRetryTask(context, listener);
		SoapObject request = task.newRequest("GetQiuShiBaiKeTitle");
		request.addProperty("License", "YOUR_LICENSE_KEY");
		request.addProperty("Content", keyword);
		request.addProperty("CurrPage", currentPage);
		request.addProperty("PageSize", pageSize);
		task.execute(request);
	}

	@Override
	public void cancel() {
		if (task != null)
			task.cancel(true);

	}

	@Override
	public void previousPage() {
		if (keyword == null)
			return;

		if (currentPage <= 1)
			return;

		currentPage--;
		search();
	}

	@Override
	public void setQuery(int currentPage, int pageSize, String query) {
		this.currentPage = currentPage;
		this.pageSize = pageSize;
		this.keyword = query;
	}

	@Override
	public void next() {
		if (keyword == null)
			return;

		// Without a lastPage, next never advances. With lastPage 5, page 4 becomes 5 and is
		// fetched, and page 5 does nothing.
		if (lastPage == -1)
			return;

		if (currentPage >= lastPage)
			return;

		currentPage++;
		search();
	}

	@Override
	public int getCurrentPage() {
		return currentPage;
	}

	@Override
	public void setLastPage(int lastPage) {
		this.lastPage = lastPage;
	}

	@Override
	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
	}
}
