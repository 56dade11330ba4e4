/*
 * Sends a keyword search for 个性测试 as a single SOAP request with no paging, and the SoapCallback
 * supplied at construction receives the result. It implements the same Cancelable interface as the
 * paged loaders, but only setQuery, search and cancel have any effect. setQuery must be called
 * first, or search sends nothing.
 */
package app.notification;

import android.content.Context;

import org.ksoap2.serialization.SoapObject;

import app.remote.Cancelable;
import app.remote.SoapCallback;
import app.remote.SoapRetryTask;

/**
 * 个性测试的搜索器，只有搜索功能，没有分页
 */
public class GeXingCeShiSearchLoader implements Cancelable{

    /**
     * The latest request started by search, kept so that cancel can stop it.
     */
    private SoapRetryTask task;
    private String keyword=null;
    private Context context;
    private SoapCallback listener;

    public GeXingCeShiSearchLoader(Context context,SoapCallback listener) {
        this.context=context;
        this.listener=listener;
    }

    @Override
    public void search() {
        if (keyword==null){
            return;
        }
        task=new SoapRetryTask(context,listener);
        SoapObject request=task.newRequest("SearchGeXingCeShi");
        request.addProperty("License","YOUR_SOAP_LICENSE");
        request.addProperty("Content",keyword);
        task.execute(request);
    }

    @Override
    public void cancel() {
        if (task!=null){
            task.cancel(true);
        }
    }

    @Override
    public int getCurrentPage() {
        // This loader has no paging, so it always reports page 0, and the page setters and movers
        // below do nothing.
        return 0;
    }

    @Override
    public void setCurrentPage(int currentPage) {
    }

    @Override
    public void setLastPage(int totalPages) {

    }

    @Override
    public void previousPage() {

    }

    @Override
    public void setQuery(int currentPage, int pageSize,String keyword) {
        // Only the keyword is kept; the page and page size arguments are ignored.
        this.keyword=keyword;
    }

    @Override
    public void next() {

    }
}
