/*
 * Pages through keyword search results from a SOAP service operation. setQuery stores the page,
 * page size and keyword, and search builds one SoapRetryTask request from them; the listener gets
 * the reply. previousPage and next move currentPage by one and search again. next also needs the
 * last page number from setLastPage.
 */
package app.notification;

import android.content.Context;

import org.ksoap2.serialization.SoapObject;

import app.remote.Cancelable;
import app.remote.SoapCallback;
import app.remote.SoapRetryTask;

public class ChinaEncyclopediaSearch implements Cancelable {

	private Context context;

	private SoapRetryTask task;

	private SoapCallback listener;

	/**
	 * Null here, and -1 in the int fields below, mean not set yet. search sends nothing until the
	 * keyword, page and page size are all set.
	 */
	private String keyword = null;

	private int pageSize = -1;

	private int currentPage = -1;

	private int lastPage = -1;

	public ChinaEncyclopediaSearch(Context context, SoapCallback listener) {
		this.context = context;
		this.listener = listener;
	}

	@Override
	public void search() {
		if (keyword == null || currentPage == -1 || pageSize == -1)
			return;

		// Only the latest task is remembered, so any earlier one is cancelled first.
		cancel();
		task = new SoapRetryTask(context, listener);
		SoapObject request = task.newRequest("GetChinaEncyclopediaTitle");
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

		// Until setLastPage is called the bound is unknown, so next does nothing. With lastPage 3,
		// page 2 moves to 3, and page 3 stays put.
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
