/*
 * Issues paged keyword queries to one SOAP operation using SoapRetryTask, and the listener
 * receives the answers. setQuery saves page, page size and keyword without sending. search builds
 * and runs the request from them. previousPage and next move currentPage by one and search again;
 * next stops at the last page passed to setLastPage.
 */
package app.notification;

import android.content.Context;

import org.ksoap2.serialization.SoapObject;

import app.remote.Cancelable;
import app.remote.SoapCallback;
import app.remote.SoapRetryTask;

public class SanWanChengYuSearch implements Cancelable {

	private Context context;

	private SoapRetryTask task;

	private SoapCallback listener;

	/**
	 * Null here, and -1 in the ints below, stand for unset values. search quietly returns while
	 * any of the three is unset.
	 */
	private String keyword = null;

	private int pageSize = -1;

	private int currentPage = -1;

	private int lastPage = -1;

	public SanWanChengYuSearch(Context context, SoapCallback listener) {
		this.context = context;
		this.listener = listener;
	}

	@Override
	public void search() {
		if (keyword == null || currentPage == -1 || pageSize == -1)
			return;

		// A new search replaces the stored task, so cancel only affects the newest one.
		task = new SoapRetryTask(context, listener);
		SoapObject request = task.newRequest("GetSanWanChengYuTitle");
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

		// If no last page is known, next is a no-op. With lastPage 6, page 5 advances to 6, and
		// page 6 stays.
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
