/*
 * Sends paged keyword searches to one SOAP operation via SoapRetryTask and hands replies to the
 * listener. setQuery records the page, page size and keyword without sending anything; search
 * issues the request. previousPage and next shift currentPage by one and search again, next only
 * up to the last page set through setLastPage.
 */
package app.notification;

import android.content.Context;

import org.ksoap2.serialization.SoapObject;

import app.remote.Cancelable;
import app.remote.SoapCallback;
import app.remote.SoapRetryTask;

public class QuanSongCiSearch implements Cancelable {

	private Context context;

	private SoapRetryTask task;

	private SoapCallback listener;

	/**
	 * Null here, and -1 in the int fields below, mark values not yet set. search does nothing
	 * until all three are set.
	 */
	private String keyword = null;

	private int pageSize = -1;

	private int currentPage = -1;

	private int lastPage = -1;

	public QuanSongCiSearch(Context context, SoapCallback listener) {
		this.context = context;
		this.listener = listener;
	}

	@Override
	public void search() {
		if (keyword == null || currentPage == -1 || pageSize == -1)
			return;

		// Each call overwrites this field, so cancel reaches only the latest request.
		task = new SoapRetryTask(context, listener);
		SoapObject request = task.newRequest("GetQuanSongCiTitle");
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

		// No known last page means next never moves. With lastPage 2, page 1 goes to 2, and page 2
		// stays.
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
